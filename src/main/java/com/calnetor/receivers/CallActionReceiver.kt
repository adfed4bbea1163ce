/*
 * Turns call-notification action broadcasts into app behaviour. End-call, speaker and mute actions
 * are relayed as local broadcasts with INTERNAL_ action names, and return before any extras are
 * read. Decline cancels the notification and marks the call document REJECTED in Firestore. The
 * two call-back actions start the video or voice call activity as an outgoing call to the given
 * user, then cancel the notification.
 */
package com.calnetor.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.calnetor.activities.VideoCallActivity
import com.calnetor.activities.VoiceCallActivity
import com.calnetor.utils.FirebaseUtils

class CallActionReceiver : BroadcastReceiver() {
    /**
     * The three control actions are relayed without needing call_id; decline stops early when
     * call_id is absent, call-back needs only user_id.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        
        // Handle internal call control actions via LocalBroadcastManager
        if (action == "ACTION_END_CALL") {
            val internalIntent = Intent("INTERNAL_ACTION_END_CALL")
            // A local broadcast is delivered only to receivers registered in this process, so
            // whatever handles the call must have registered for this exact action string.
            LocalBroadcastManager.getInstance(context).sendBroadcast(internalIntent)
            return
        }
        
        if (action == "ACTION_TOGGLE_SPEAKER") {
            val internalIntent = Intent("INTERNAL_ACTION_TOGGLE_SPEAKER")
            LocalBroadcastManager.getInstance(context).sendBroadcast(internalIntent)
            return
        }
        
        if (action == "ACTION_TOGGLE_MUTE") {
            val internalIntent = Intent("INTERNAL_ACTION_TOGGLE_MUTE")
            LocalBroadcastManager.getInstance(context).sendBroadcast(internalIntent)
            return
        }

        // The missed-call notification's call-back carries no call_id; decline needs it.
        val callId = intent.getStringExtra("call_id")
        // If the extra is missing the id falls back to 0, so the cancel calls below target
        // notification id 0.
        val notificationId = intent.getIntExtra("notification_id", 0)

        when (action) {
            "ACTION_DECLINE_CALL" -> {
                if (callId == null) return
                // The notification is cancelled before the Firestore write, so it disappears even
                // if the update later fails.
                NotificationManagerCompat.from(context).cancel(notificationId)
                
                // Update status in Firestore
                FirebaseUtils.firestore.collection("calls")
                    .document(callId)
                    .update("callStatus", "REJECTED")
                    .addOnSuccessListener {
                        // The toast shows only after a successful write; there is no failure
                        // listener, so a failed update gives no feedback.
                        Toast.makeText(context, "Call Declined", Toast.LENGTH_SHORT).show()
                    }
            }
            
            "ACTION_CALL_BACK_VIDEO" -> {
                val userId = intent.getStringExtra("user_id") ?: return
                val videoIntent = Intent(context, VideoCallActivity::class.java).apply {
                    putExtra("receiver_id", userId) // We are calling them back
                    putExtra("is_incoming", false)
                    // The receiver's context is not an activity, so starting an activity from it
                    // needs a new task.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(videoIntent)
                // The notification is cancelled only after the call screen has been started.
                NotificationManagerCompat.from(context).cancel(notificationId)
            }
            
            "ACTION_CALL_BACK_VOICE" -> {
                val userId = intent.getStringExtra("user_id") ?: return
                val voiceIntent = Intent(context, VoiceCallActivity::class.java).apply {
                    putExtra("receiver_id", userId) // We are calling them back
                    putExtra("is_incoming", false)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(voiceIntent)
                NotificationManagerCompat.from(context).cancel(notificationId)
            }
        }
    }
}
