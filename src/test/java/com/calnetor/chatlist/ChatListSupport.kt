/*
 * Builds the chat-list scenarios. newPerson signs a user up and reads their uid and userIntId,
 * sendThroughLink has one person message another by opening a smartchat link from a cold start,
 * and newGroup writes a group document directly. Runners are torn down through close, which
 * reaches the runner's private stack by reflection and destroys every activity, so the listeners
 * of one signed-in user stop before the next user signs in. rows and row force a layout so a
 * RecyclerView's children exist, and await pumps the main looper until a Play Services Task
 * completes.
 */
package com.calnetor.chatlist

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.calnetor.AppRunner
import com.calnetor.Journeys
import com.calnetor.R
import com.calnetor.activities.ChatActivity
import com.calnetor.utils.FirebaseUtils
import com.google.android.gms.tasks.Task
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/** Helpers for the chat-list tests: people made through sign-up, chats made through ChatActivity. */
object ChatListSupport {
    class Person(val account: Journeys.Account, val uid: String, val intId: String)

    fun <T> await(task: Task<T>): T {
        /**
         * Idles the main looper at most 50 times; task.result throws if the task is still
         * incomplete or has failed.
         */
        repeat(50) { if (!task.isComplete) ShadowLooper.idleMainLooper() }
        return task.result
    }

    fun newPerson(name: String): Person {
        val account = Journeys.newAccount(name)
        close(Journeys.signUp(account))
        // The uid comes from the Firebase user that the sign-up left signed in; close only ends
        // the runner's screens.
        val uid = FirebaseUtils.getCurrentUserId()!!
        val intId = await(FirebaseUtils.firestore.collection("users").document(uid).get()).getString("userIntId")!!
        return Person(account, uid, intId)
    }

    /**
     * Reads the AppRunner's private stack field; each entry exposes getActivity and getController.
     */
    private fun entries(app: AppRunner) = AppRunner::class.java.getDeclaredField("stack").apply { isAccessible = true }.get(app) as MutableList<*>

    /** Every activity the runner holds, bottom first. */
    fun activities(app: AppRunner): List<Activity> =
        entries(app).map { e -> e!!.javaClass.getMethod("getActivity").apply { isAccessible = true }.invoke(e) as Activity }

    /** Ends the runner's screens, as leaving the app does, so they stop listening before another user signs in. */
    fun close(app: AppRunner) {
        for (e in entries(app).asReversed()) {
            val controller = e!!.javaClass.getMethod("getController").apply { isAccessible = true }.invoke(e) as ActivityController<*>
            // Works top first; pause and stop are wrapped in runCatching so that an activity in a
            // state they do not accept still reaches destroy.
            if (!controller.get().isDestroyed) runCatching { controller.pause() }.also { runCatching { controller.stop() } }.also { controller.destroy() }
        }
        // Emptying the stack keeps activities and top from returning destroyed screens.
        entries(app).clear()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Throws NoSuchElementException when the runner holds no unfinished activity of type T.
     */
    inline fun <reified T : Activity> top(app: AppRunner): T = activities(app).filterIsInstance<T>().last { !it.isFinishing }

    /** The sender signs in, opens the smartchat://chat/<intId> link from a cold start and sends a text in the chat. */
    fun sendThroughLink(from: Person, to: Person, text: String): ChatActivity {
        // Signs in as the sender, then drops that runner so the link launch below is a cold start.
        close(Journeys.logIn(from.account))
        val app = AppRunner()
        val ctx = RuntimeEnvironment.getApplication()
        app.launch(Intent(Intent.ACTION_VIEW, Uri.parse("smartchat://chat/${to.intId}")).setClassName(ctx, "com.calnetor.activities.AppStartActivity"))
        app.settle(3000)
        val chat = top<ChatActivity>(app)
        Journeys.type(chat, R.id.etMessage, text)
        Journeys.click(chat, R.id.btnSend)
        app.settle(1000)
        // The returned ChatActivity has already been destroyed, so only its state is left to
        // inspect.
        close(app)
        return chat
    }

    fun chatId(a: String, b: String) = if (a < b) "${a}_$b" else "${b}_$a"

    /** The rows a RecyclerView shows, each as its visible texts. */
    fun rows(app: AppRunner, list: RecyclerView): List<List<String>> {
        // Exact 1080 by 4000 pixel specs lay the list out without a window; only rows that fit
        // within 4000 pixels become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { app.visibleTexts(list.getChildAt(it)) }
    }

    fun mainRows(app: AppRunner) = rows(app, top<com.calnetor.MainActivity>(app).findViewById(R.id.recyclerViewMain))

    /** The row of a RecyclerView that shows this text. */
    fun row(app: AppRunner, list: RecyclerView, text: String): View {
        rows(app, list)
        // Matches by substring against any visible text, so the first row containing the text
        // wins.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { v -> app.visibleTexts(v).any { text in it } }
    }

    /** Long-presses the row, then picks an entry of the options list (android.app.AlertDialog). */
    fun rowOption(app: AppRunner, list: RecyclerView, text: String, option: Int) {
        row(app, list, text).performLongClick()
        app.settle(200)
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.AlertDialog
        // option is the item's index in the options list.
        org.robolectric.Shadows.shadowOf(dialog).clickOnItem(option)
        app.settle(500)
    }

    fun positive(app: AppRunner) {
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.Dialog).let { d ->
            when (d) {
                is android.app.AlertDialog -> d.getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                else -> (d as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE)
            }.performClick()
        }
        app.settle(500)
    }

    /** A group written the way CreateGroupActivity writes it. */
    fun newGroup(name: String, creator: Person, vararg others: Person): String {
        val id = java.util.UUID.randomUUID().toString()
        // The creator is added to members after the others.
        val group = com.calnetor.models.Group(groupId = id, groupName = name, adminId = creator.uid, admins = listOf(creator.uid),
            members = others.map { it.uid } + creator.uid, createdAt = java.util.Date(), lastMessage = "Group created",
            lastMessageTime = java.util.Date(), lastMessageSenderId = creator.uid)
        await(FirebaseUtils.firestore.collection("groups").document(id).set(group))
        return id
    }
}
