/*
 * Drives the contacts side of a new chat through the UI under Robolectric. Ui finds and taps views
 * by their visible text, answers dialogs, signs up two accounts and reaches another user's
 * profile, and the test chains these helpers into one long journey. Most helpers end with
 * app.settle, so the next lookup sees the screen the tap led to; tap and find read the top
 * activity's window, so each step acts on whatever screen the step before it opened. The test adds
 * a contact, checks the contact list and its search, walks each menu screen, opens chats, and ends
 * on the call-type choice reached from the calls tab.
 */
package com.calnetor.contacts

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import com.calnetor.AppRunner as Runner
import com.calnetor.auth.click
import com.calnetor.auth.lands
import com.calnetor.auth.type
import com.calnetor.MainActivity
import com.calnetor.Journeys
import com.calnetor.R
import com.calnetor.activities.*
import com.calnetor.utils.FirebaseUtils
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Helpers shared by this area's tests. */
object Ui {
    /** Taps the row (or button) that shows [text] on the screen on top. */
    fun tap(app: Runner, text: String, root: View = app.current.window.decorView): Runner {
        // It looks first among the views already laid out and scrolls lists only if that fails. If
        // the text is still missing it throws, listing every visible text so the error shows what
        // was on screen.
        var view: View? = find(root, text) ?: scrollTo(app, root, text) ?: error("no '$text' on ${app.current}: ${texts(root)}")
        // The matched text is often a TextView inside a row, so the click goes to the nearest
        // view, itself or an ancestor, that has a click listener.
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
        // Gives the main looper a second so any activity or dialog the click opened is current
        // before the next step.
        app.settle(1000)
        return app
    }

    /** Scrolls each list on the screen until a row shows [text]: a list lays out only the rows that fit. */
    private fun scrollTo(app: Runner, root: View, text: String): View? {
        val lists = mutableListOf<androidx.recyclerview.widget.RecyclerView>()
        // A depth-first walk that gathers every RecyclerView under root, nested ones included.
        fun collect(v: View) { if (v is androidx.recyclerview.widget.RecyclerView) lists += v; (v as? ViewGroup)?.let { g -> (0 until g.childCount).forEach { collect(g.getChildAt(it)) } } }
        collect(root)
        // A list with no adapter counts as zero rows. Each position is scrolled to and given 10 ms
        // to lay out before the whole screen is searched again, so the first position that brings
        // the text into view wins.
        for (list in lists) for (i in 0 until (list.adapter?.itemCount ?: 0)) {
            list.scrollToPosition(i)
            app.settle(10)
            find(root, text)?.let { return it }
        }
        return null
    }

    /**
     * Returns the visible text of a subtree in depth-first order. A view that is not VISIBLE hides
     * its whole subtree, and blank texts are dropped.
     */
    fun texts(view: View): List<String> = if (view.visibility != View.VISIBLE) emptyList() else
        listOfNotNull((view as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }) +
            ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } } ?: emptyList())

    fun texts(app: Runner) = texts(app.current.window.decorView)

    /**
     * Matches the whole string exactly: "Bee" does not find a row showing "Bee Other". Invisible
     * subtrees are skipped.
     */
    fun find(view: View, text: String): View? {
        if (view.visibility != View.VISIBLE) return null
        if (view is TextView && view.text?.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        return null
    }

    fun menu(app: Runner, id: Int) {
        // Fires the menu item through the activity's shadow, so the overflow menu never has to be
        // opened.
        shadowOf(app.current).clickMenuItem(id)
        app.settle(1000)
    }

    fun search(app: Runner, query: String) {
        // Sets the query on the toolbar's search action view without submitting it (false), so
        // only the text-change filtering runs; the 300 ms settle lets the filtered list land.
        val item = app.current.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search)
        (item.actionView as SearchView).setQuery(query, false)
        app.settle(300)
    }

    /** Types into the EditText of the latest dialog and presses its positive button. */
    fun answerDialog(app: Runner, text: String? = null) {
        // This is the latest dialog Robolectric has seen, which may be an older one if the last
        // step opened none.
        val dialog = ShadowDialog.getLatestDialog()
        // Only the first EditText found depth-first is filled; a null text leaves the dialog's
        // fields as they are.
        if (text != null) findEdit(dialog.window!!.decorView)!!.setText(text)
        // Handles both the framework and the AppCompat AlertDialog. Any other dialog gets no
        // click, but the looper still settles.
        when (dialog) {
            is AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            is androidx.appcompat.app.AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        app.settle(1000)
    }

    private fun findEdit(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findEdit(view.getChildAt(it)) }
        else -> null
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Signs [other] up, then [me]; returns the runner on my MainActivity and the other user's uid. */
    fun twoUsers(me: Journeys.Account, other: Journeys.Account): Pair<Runner, String> {
        // The order matters. The other user signs up first so their uid can be read before the
        // second sign-up replaces the current user, which leaves "me" signed in for start().
        Journeys.signUp(other)
        val otherId = FirebaseUtils.currentUserId!!
        Journeys.signUp(me)
        return start() to otherId
    }

    /** A cold start of the signed-in app (Journeys' runner opens each screen twice). */
    fun start(): Runner {
        val app = Runner()
        app.launch()
        app.lands<MainActivity>()
        return app
    }

    /** From MainActivity: New chat -> New contact -> find [query] -> the profile it opens. */
    fun findUser(app: Runner, query: String): Runner {
        // From MainActivity the floating button opens New chat, and its "New contact" row leads to
        // the search screen. The smart search then runs on the query.
        Journeys.click(app.current, R.id.fabNewChat)
        app.settle()
        tap(app, "New contact")
        Journeys.type(app.current, R.id.etSearchInput, query)
        Journeys.click(app.current, R.id.btnSmartSearch)
        app.settle()
        return app
    }
}

@RunWith(RobolectricTestRunner::class)
class NewChatJobTest {
    @Test
    fun contactsSearchSelfChatGroupsNearbyStatusAndCallChoice() {
        // This account is created here, but it signs up inside twoUsers; its phone number is used
        // as the search key.
        val bee = Journeys.newAccount("Bee Other")
        val (app, beeId) = Ui.twoUsers(Journeys.newAccount("Ann Me"), bee)
        Ui.findUser(app, bee.phone)
        Journeys.click(app.current, R.id.btnAddContact)
        app.settle()
        // The contact is saved under the name typed into the dialog, and backing out then returns
        // to MainActivity.
        Ui.answerDialog(app, "Bee")
        while (app.current !is MainActivity) app.back()

        Journeys.click(app.current, R.id.fabNewChat)
        app.lands<NewChatActivity>()
        // With one contact added, the New chat list reports "1 contacts" and lists the contact.
        assertTrue(Ui.texts(app).containsAll(listOf("1 contacts", "Contacts on CalneTor", "Bee Other")))
        // Search ignores case and also matches a slice of the phone number: substring(3, 8) takes
        // the five digits starting at index 3, so for 0123456789 the query is "34567".
        Ui.search(app, "bEE")
        assertTrue("Bee Other" in Ui.texts(app))
        Ui.search(app, bee.phone.substring(3, 8))
        assertTrue("Bee Other" in Ui.texts(app))
        Ui.search(app, "zed")
        assertFalse("Bee Other" in Ui.texts(app))
        assertTrue("0 contacts" in Ui.texts(app))
        // An empty query restores the full list for the steps that follow.
        Ui.search(app, "")

        Ui.menu(app, R.id.action_my_groups)
        // The groups entry opens a dialog, not a screen; with no groups yet it shows "0 groups".
        assertTrue("0 groups" in Ui.texts(ShadowDialog.getLatestDialog().window!!.decorView))
        ShadowDialog.getLatestDialog().dismiss()
        // Each of the other menu entries must open its own activity. After each check the loop
        // backs out and, if that lands on MainActivity, reopens New chat so the next item has a
        // menu to come from.
        for ((item, screen) in listOf(R.id.action_nearby to NearbyUsersActivity::class.java,
                R.id.action_status to StatusActivity::class.java, R.id.action_create_group to CreateGroupActivity::class.java)) {
            Ui.menu(app, item)
            assertTrue("${app.current}", screen.isInstance(app.current))
            while (app.current !is NewChatActivity && app.current !is MainActivity) app.back()
            // Back from Status goes to Main (CLEAR_TOP), as the app's own back handling says.
            if (app.current is MainActivity) { Journeys.click(app.current, R.id.fabNewChat); app.lands<NewChatActivity>() }
        }
        // "New group" is also a row in the list, and it leads to the same screen as the menu
        // entry.
        Ui.tap(app, "New group")
        assertTrue(app.current is CreateGroupActivity)
        app.back()

        // The self-chat row opens ChatActivity addressed to the signed-in user's own uid, under
        // the fixed label checked below.
        Ui.tap(app, "Message yourself")
        var chat = app.lands<ChatActivity>()
        assertEquals(FirebaseUtils.currentUserId, chat.intent.getStringExtra("userId"))
        assertEquals("You (Message yourself)", chat.intent.getStringExtra("userName"))
        app.back()
        // Back from the chat also leaves New chat, so the floating button reopens it.
        Journeys.click(app.current, R.id.fabNewChat)
        app.settle()
        Ui.tap(app, "Bee Other")
        chat = app.lands<ChatActivity>()
        assertEquals(beeId, chat.intent.getStringExtra("userId"))
        while (app.current !is MainActivity) app.back()

        // Setting selectedItemId runs the bottom navigation's selection listener, just as a tap on
        // the calls tab would.
        app.current.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.nav_calls
        app.lands<CallHistoryActivity>()
        // When reached from the calls screen, New chat turns a contact tap into a call: a dialog
        // first offers the call type.
        Journeys.click(app.current, R.id.fabNewCall)
        app.lands<NewChatActivity>()
        Ui.tap(app, "Bee Other")
        val choice = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals(listOf("Voice Call", "Video Call"), (0 until 2).map { choice.listView.adapter.getItem(it).toString() })
        // Item 1 is "Video Call", as the assertion above shows, so the video call screen opens
        // addressed to the contact's uid.
        choice.listView.performItemClick(null, 1, 1)
        val call = app.lands<VideoCallActivity>()
        assertEquals(beeId, call.intent.getStringExtra("receiver_id"))
    }
}
