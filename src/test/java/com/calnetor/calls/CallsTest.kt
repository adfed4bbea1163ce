/*
 * Robolectric tests of voice and video calls and of the call log, in which the other device is
 * played by writing documents in the "calls" collection directly. incoming creates a CALLING call
 * addressed to the signed-in user, and the app's incoming-call handling turns it into a call
 * screen; otherSide and direct updates then change callStatus as the peer's screen would. callDoc
 * and lastCallId read documents back by idling the main looper so that Firestore callbacks run.
 * The first test covers answer, mute, speaker, hang-up, camera switch, decline from a push
 * notification and a missed call; the second places calls from the log and checks the rows, the
 * chat entries and per-user deletion.
 */
package com.calnetor.calls

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calnetor.AppRunner
import com.calnetor.Journeys
import com.calnetor.MainActivity
import com.calnetor.R
import com.calnetor.activities.CallHistoryActivity
import com.calnetor.activities.ChatActivity
import com.calnetor.activities.VideoCallActivity
import com.calnetor.activities.NewChatActivity
import com.calnetor.activities.VoiceCallActivity
import com.calnetor.models.Call
import com.calnetor.models.CallStatus
import com.calnetor.models.CallType
import com.calnetor.utils.NotificationHelper
import android.app.NotificationManager
import com.calnetor.receivers.CallActionReceiver
import com.calnetor.services.PushMessagingService
import com.google.firebase.messaging.RemoteMessage
import androidx.core.os.bundleOf
import org.robolectric.Robolectric
import com.calnetor.utils.FirebaseUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * A top-level extension, so other test classes can import it; it settles 2000 ms by default and
 * returns the activity that is then on top.
 */
fun AppRunner.step(millis: Long = 2000): Activity = settle(millis)

@RunWith(RobolectricTestRunner::class)
class CallsTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private fun uid() = FirebaseUtils.getCurrentUserId()!!
    private fun call(id: String) = FirebaseUtils.firestore.collection("calls").document(id)
    // The Firestore read is asynchronous. Idling the main looper runs the success listener, and
    // c!! fails the test if the document is missing or the listener did not run.
    private fun callDoc(id: String): Call {
        var c: Call? = null
        call(id).get().addOnSuccessListener { c = it.toObject(Call::class.java) }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return c!!
    }
    private fun rows(activity: Activity) = activity.findViewById<RecyclerView>(R.id.rvCallHistory)
    private fun rowTexts(app: AppRunner) = app.visibleTexts(rows(app.current))

    /** The other party's device writes the call's status, as its own screen would. */
    private fun otherSide(id: String, status: CallStatus) = call(id).update("callStatus", status.name)

    // Confirms the most recent alert dialog, which the log's delete and clear steps open.
    private fun positive() = (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()

    private fun openCallLog(app: AppRunner): Activity {
        // Choosing the calls tab from the bottom bar opens the call log; the step afterwards
        // returns the new screen.
        app.current.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.nav_calls
        return app.step()
    }

    @Test
    fun incomingCallAnsweredMutedAndEnded() {
        // The caller signs up first only to get a uid; the receiver signs up last, so the receiver
        // is the signed-in user who gets rung.
        val caller = Journeys.newAccount("Ada Caller"); Journeys.signUp(caller); val callerUid = uid()
        val app = Journeys.signUp(Journeys.newAccount("Ben Receiver")); val me = uid()
        val id = incoming(callerUid, me, CallType.VOICE)
        val screen = app.step()
        assertTrue(screen is VoiceCallActivity)
        assertTrue("Ada Caller" in app.visibleTexts())
        Journeys.click(screen, R.id.btnAnswer)
        app.step()
        // Answering on this device is what moves the call document from CALLING to ONGOING.
        assertEquals(CallStatus.ONGOING, callDoc(id).callStatus)
        assertTrue("Connected" in app.visibleTexts())
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        Journeys.click(screen, R.id.btnMute)
        // The mute button acts on the system AudioManager's microphone mute, so the check reads
        // that state.
        assertTrue(audio.isMicrophoneMute)
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        // While the call lasts, the ongoing-call notification is titled with the caller's name.
        assertEquals("Ada Caller", notifications.getNotification(NotificationHelper.NOTIFICATION_ID_ONGOING_CALL).extras.getString("android.title"))
        // The ongoing-call notification's speaker action goes through CallActionReceiver.
        CallActionReceiver().onReceive(context, Intent("ACTION_TOGGLE_SPEAKER"))
        app.step(500)
        assertTrue(audio.isSpeakerphoneOn)
        // Duration is stored in whole seconds of wall-clock time, so sleeping 2.1 s gives at least
        // 2.
        Thread.sleep(2100) // the call's duration is wall-clock time
        CallActionReceiver().onReceive(context, Intent("ACTION_END_CALL"))
        val after = app.step()
        val ended = callDoc(id)
        assertEquals(CallStatus.ENDED, ended.callStatus)
        assertTrue("duration ${ended.duration}", ended.duration >= 2)
        assertTrue(after is MainActivity)
        // The screen reports itself inactive once it has finished, and the ongoing-call
        // notification is removed with it.
        assertTrue(!VoiceCallActivity.isActive())
        assertEquals(null, notifications.getNotification(NotificationHelper.NOTIFICATION_ID_ONGOING_CALL))

        // A video call, answered; the camera switches; the caller hangs up.
        val video = incoming(callerUid, me, CallType.VIDEO)
        var screen2 = app.step()
        assertTrue(screen2 is VideoCallActivity)
        Journeys.click(screen2, R.id.btnAnswer)
        app.step()
        Journeys.click(screen2, R.id.btnSwitchCamera)
        assertEquals(1f, screen2.findViewById<View>(R.id.local_view).scaleX)
        // The caller's hang-up is simulated by writing ENDED with a duration; the open screen must
        // react to it and close.
        call(video).update("callStatus", "ENDED", "duration", 5L)
        assertTrue(app.step() is MainActivity)
        // Declined from its push's notification; then one left ringing becomes MISSED.
        val declined = incoming(callerUid, me, CallType.VIDEO)
        assertTrue(app.step() is VideoCallActivity)
        // A data push of type "call" for the ringing call posts a notification under the
        // ongoing-call id; its second action declines the call.
        Robolectric.buildService(PushMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(bundleOf(
            "type" to "call", "callId" to declined, "callType" to "VIDEO", "senderId" to callerUid, "senderName" to "Ada Caller")))
        // Sending the PendingIntent runs the decline path: the status becomes REJECTED, the screen
        // closes and the notification is cancelled.
        notifications.getNotification(NotificationHelper.NOTIFICATION_ID_ONGOING_CALL).actions[1].actionIntent.send()
        assertTrue(app.step() is MainActivity)
        assertEquals(null, notifications.getNotification(NotificationHelper.NOTIFICATION_ID_ONGOING_CALL))
        assertEquals(CallStatus.REJECTED, callDoc(declined).callStatus)
        val missed = incoming(callerUid, me, CallType.VOICE)
        assertTrue(app.step() is VoiceCallActivity)
        // Left unanswered for 32 s, the ringing call has turned MISSED and a missed-call
        // notification has been posted.
        app.step(32_000)
        assertEquals(CallStatus.MISSED, callDoc(missed).callStatus)
        val note = notifications.allNotifications.first { it.extras.getString("android.title") == "Missed Voice Call" }
        // Its call-back action calls the caller.
        CallActionReceiver().onReceive(context, shadowOf(note.actions[0].actionIntent).savedIntent)
        screen2 = app.step()
        assertTrue(screen2 is VoiceCallActivity)
        Journeys.click(screen2, R.id.btnEndCall)
        assertTrue(app.step() is MainActivity)
    }

    private fun incoming(callerUid: String, me: String, type: CallType): String {
        // Using nanoTime in the id keeps each call document separate; the Call defaults supply
        // CALLING status and the current startTime.
        val id = "call-" + System.nanoTime()
        call(id).set(Call(callId = id, callerId = callerUid, callerName = "Ada Caller", receiverId = me, callType = type))
        return id
    }

    @Test
    fun callLogRejectedMissedEndedThenDeleteAndClear() {
        // The other user signs up first and this user last, so this user is the signed-in one.
        val other = Journeys.newAccount("Cleo Other"); Journeys.signUp(other); val otherUid = uid()
        val dan = Journeys.newAccount("Dan Dialer")
        var app = Journeys.signUp(dan); val me = uid()
        // A contact document naming this user as adder makes the other user appear in the new-call
        // contact list.
        FirebaseUtils.firestore.collection("contacts").add(mapOf("addedByUserId" to me, "userId" to otherUid))
        var screen = openCallLog(app)
        assertTrue(screen is CallHistoryActivity)
        // New call: the contact list offers voice or video.
        Journeys.click(screen, R.id.fabNewCall)
        screen = app.step()
        assertTrue(screen is NewChatActivity)
        val list = screen.findViewById<RecyclerView>(R.id.rvContacts)
        // Position 4 is where the test expects the added contact's row. Item 0 of the dialog that
        // follows picks a voice call.
        list.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 0, 0)
        screen = app.step()
        assertTrue(screen is VoiceCallActivity)
        // The newest call this user placed is the one just started, found by its startTime.
        val first = lastCallId(me)
        assertEquals(CallStatus.CALLING, callDoc(first).callStatus)
        // A rejection written by the peer closes the call screen back to the log, and the log
        // marks the row "Declined".
        otherSide(first, CallStatus.REJECTED)
        screen = app.step()
        assertTrue("$screen ${app.visibleTexts()}", screen is CallHistoryActivity)
        assertTrue(rowTexts(app).any { it.endsWith("Declined") })
        // Call back from the row: unanswered, it turns MISSED after the ring time.
        rows(screen).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnVoiceCall).performClick()
        app.step()
        val second = lastCallId(me)
        // No one answers, so the ring time runs out and the call is marked MISSED.
        app.step(32_000)
        assertEquals(CallStatus.MISSED, callDoc(second).callStatus)
        // A third call, answered then hung up.
        rows(app.current).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        screen = app.step()
        val third = lastCallId(me)
        // The peer answering moves the call to ONGOING, which starts the duration count.
        otherSide(third, CallStatus.ONGOING)
        app.step()
        // Sleeping 2.1 s makes the log show this call as "0:02".
        Thread.sleep(2100)
        Journeys.click(screen, R.id.btnEndCall)
        screen = app.step()
        assertTrue(screen is CallHistoryActivity)
        assertLog(app)
        // The chat shows the three calls.
        assertChat(app)
        // The other side sees them too, then deletes one entry by its dialog and clears the log.
        FirebaseUtils.firestore.collection("contacts").add(mapOf("addedByUserId" to otherUid, "userId" to me))
        app = Journeys.logIn(other)
        assertChat(app)
        screen = openCallLog(app)
        assertLog(app)
        // A long press asks to delete a single entry; once confirmed, the other user's log drops
        // from three rows to two.
        rows(screen).findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        positive()
        app.step()
        assertEquals(2, rows(screen).adapter!!.itemCount)
        // Clearing the log empties it for this user only.
        shadowOf(screen).clickMenuItem(R.id.action_clear_log)
        positive()
        app.step()
        assertEquals(0, rows(screen).adapter!!.itemCount)
        // The first side's log still holds all three.
        app = Journeys.logIn(dan)
        openCallLog(app)
        assertLog(app)
    }

    private fun assertLog(app: AppRunner) {
        val texts = rowTexts(app)
        assertEquals(3, rows(app.current).adapter!!.itemCount)
        // The indexes assume each row shows two texts, the second giving the outcome, with the
        // newest row first: answered (0:02), then missed, then declined.
        assertTrue(texts.toString(), texts[1].endsWith("0:02") && texts[3].endsWith("Missed") && texts[5].endsWith("Declined"))
    }

    private fun assertChat(app: AppRunner) {
        // The new-chat button is on MainActivity, so the runner backs out until it is there.
        while (app.current !is MainActivity) app.back()
        Journeys.click(app.current, R.id.fabNewChat)
        app.step().findViewById<RecyclerView>(R.id.rvContacts).findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        val chat = app.step()
        assertTrue(chat is ChatActivity)
        val list = chat.findViewById<RecyclerView>(R.id.recyclerViewMessages)
        // Some call entries may be scrolled out of view, so the texts are collected once at the
        // current position and once again after scrolling to the top.
        val texts = app.visibleTexts(list).toMutableList()
        list.scrollToPosition(0)
        app.step(100)
        texts += app.visibleTexts(list)
        assertTrue(texts.toString(), texts.containsAll(listOf("Voice call", "Declined", "Missed voice call", "0:02")))
        app.back()
    }

    private fun lastCallId(me: String): String {
        var id: String? = null
        // Both the success listener and the looper idle are needed before id is read; id!! fails
        // the test if this user placed no call.
        FirebaseUtils.firestore.collection("calls").whereEqualTo("callerId", me).get().addOnSuccessListener { s ->
            id = s.documents.maxByOrNull { it.getLong("startTime") ?: 0L }?.id
        }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return id!!
    }
}
