/*
 * Builds and posts the app's call and message notifications through the platform
 * NotificationManager. createNotificationChannels must run first on Android O and later, because
 * every builder here names one of its two channel IDs. The incoming-call notification, the
 * ongoing-call notification that replaces it, and cancelCallNotification all use one fixed ID.
 * Missed-call and message notifications take IDs hashed from the user or chat ID, so each user or
 * chat has at most one of each. Taps and action buttons are sent as PendingIntents to activities
 * or to broadcast receivers.
 */
package com.calnetor.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import com.calnetor.R
import com.calnetor.activities.ChatActivity
import com.calnetor.activities.FloatingChatActivity
import com.calnetor.activities.VideoCallActivity
import com.calnetor.activities.VoiceCallActivity
import com.calnetor.receivers.CallActionReceiver
import com.calnetor.receivers.LikeReceiver
import com.calnetor.receivers.NotificationReplyReceiver

object NotificationHelper {
    
    /**
     * Once a channel exists on a device, creating it again with the same ID does not change its
     * sound or importance. Altering the ringtone below for devices that already have the channel
     * therefore needs a new ID here.
     */
    const val CHANNEL_ID_CALL = "call_channel_v2"
    const val CHANNEL_ID_MESSAGES = "messages_channel"
    const val CHANNEL_NAME_CALL = "Ongoing Calls"
    const val CHANNEL_NAME_MESSAGES = "Messages"
    /**
     * One slot for both the incoming-call and the ongoing-call notification, so posting either one
     * replaces the other.
     */
    const val NOTIFICATION_ID_ONGOING_CALL = 1001
    
    /**
     * Create notification channels for Android O+
     */
    fun createNotificationChannels(context: Context) {
        // Channels exist only from Android O on. On older releases the channel IDs given to the
        // builders are ignored, and each notification's own priority applies instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(NotificationManager::class.java)
            
            val callChannel = NotificationChannel(
                CHANNEL_ID_CALL,
                CHANNEL_NAME_CALL,
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Notification for ongoing calls"
                
                // Points at the raw resource named incoming_ringtone in this package. Every alert
                // on the call channel plays it.
                val soundUri = Uri.parse("android.resource://${context.packageName}/raw/incoming_ringtone")
                val audioAttributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build()
                setSound(soundUri, audioAttributes)
            }
            // Calling this again for an existing ID only updates the channel's name and
            // description, so it can safely run on every start.
            notificationManager.createNotificationChannel(callChannel)
            
            // Message Channel
            val messageChannel = NotificationChannel(
                CHANNEL_ID_MESSAGES,
                CHANNEL_NAME_MESSAGES,
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = "Notification for messages and missed calls"
            }
            notificationManager.createNotificationChannel(messageChannel)
        }
    }
    
    /**
     * Show ongoing call notification
     */
    fun showOngoingCallNotification(
        context: Context,
        receiverName: String,
        duration: String,
        isSpeakerOn: Boolean,
        isMuted: Boolean,
        receiverBitmap: Bitmap?,
        activityClass: Class<*>
    ) {
        // Intent to open the activity
        val notificationIntent = Intent(context, activityClass)
        // Request code 0 with FLAG_UPDATE_CURRENT: a later call for the same activity class reuses
        // this PendingIntent with the new intent's contents.
        val pendingIntent = PendingIntent.getActivity(
            context, 0, notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        
        // End Call Action
        val endCallIntent = Intent(context, CallActionReceiver::class.java).apply {
            action = "ACTION_END_CALL"
        }
        // The three action broadcasts differ by action string and by request code (1 to 3), so
        // each button keeps its own PendingIntent and none overwrites another.
        val endCallPendingIntent = PendingIntent.getBroadcast(
            context, 1, endCallIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        
        // Speaker Action
        val speakerIntent = Intent(context, CallActionReceiver::class.java).apply {
            action = "ACTION_TOGGLE_SPEAKER"
        }
        val speakerPendingIntent = PendingIntent.getBroadcast(
            context, 2, speakerIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        
        // Mute Action
        val muteIntent = Intent(context, CallActionReceiver::class.java).apply {
            action = "ACTION_TOGGLE_MUTE"
        }
        val mutePendingIntent = PendingIntent.getBroadcast(
            context, 3, muteIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        
        // Icons and the mute title are inverted from the state passed in. With the speaker on, the
        // button shows ic_speaker_off; when muted, it shows ic_mic_on and reads Unmute.
        val speakerIcon = if (isSpeakerOn) R.drawable.ic_speaker_off else R.drawable.ic_speaker_on
        val muteIcon = if (isMuted) R.drawable.ic_mic_on else R.drawable.ic_mic_off
        val muteTitle = if (isMuted) "Unmute" else "Mute"
        
        // Callers repost this to refresh the duration text. setOnlyAlertOnce stops each repost
        // under the same ID from replaying the call channel's ringtone. setOngoing stops the user
        // from swiping it away, so only cancelCallNotification removes it. The actions appear in
        // the order added: Mute, End Call, Speaker.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID_CALL)
            .setContentTitle(receiverName)
            .setContentText(duration)
            .setSmallIcon(R.drawable.ic_call)
            .setContentIntent(pendingIntent)
            .setOnlyAlertOnce(true)
            .setOngoing(true) // Make it non-dismissible
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .apply {
                receiverBitmap?.let {
                    setLargeIcon(it)
                }
            }
            .addAction(muteIcon, muteTitle, mutePendingIntent)
            .addAction(R.drawable.ic_call_end, "End Call", endCallPendingIntent)
            .addAction(speakerIcon, "Speaker", speakerPendingIntent)
            .setColor(context.getColor(R.color.accent))
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .build()
        
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(NOTIFICATION_ID_ONGOING_CALL, notification)
    }
    
    /**
     * Cancel ongoing call notification
     */
    fun cancelCallNotification(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Clears whichever call notification holds the shared ID, whether incoming or ongoing.
        notificationManager.cancel(NOTIFICATION_ID_ONGOING_CALL)
    }

    /**
     * Show missed call notification
     */
    fun showMissedCallNotification(
        context: Context,
        userName: String,
        userId: String,
        isVideo: Boolean
    ) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Content Intent: Open ChatActivity
        val intent = Intent(context, ChatActivity::class.java).apply {
            putExtra("userId", userId)
            putExtra("userName", userName)
        }
        // A time-based request code gives each missed call a new PendingIntent. Without
        // FLAG_UPDATE_CURRENT, reusing a matching earlier PendingIntent would keep its old extras.
        // toInt() keeps only the low 32 bits of the milliseconds.
        val pendingIntent = PendingIntent.getActivity(
            context,
            System.currentTimeMillis().toInt(),
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )
        
        // Action Intent: Call Back
        val callBackAction = if (isVideo) "ACTION_CALL_BACK_VIDEO" else "ACTION_CALL_BACK_VOICE"
        val callBackIntent = Intent(context, CallActionReceiver::class.java).apply {
            action = callBackAction
            // These extras use snake_case keys, unlike the chat intent above. notification_id
            // carries the same ID this notification is posted under below.
            putExtra("user_id", userId)
            putExtra("notification_id", userId.hashCode())
        }
        val callBackPendingIntent = PendingIntent.getBroadcast(
            context,
            System.currentTimeMillis().toInt(),
            callBackIntent,
            PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(context, CHANNEL_ID_MESSAGES)
            .setSmallIcon(R.drawable.ic_call_missed)
            .setContentTitle("Missed ${if (isVideo) "Video" else "Voice"} Call")
            .setContentText("You missed a call from $userName")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setColor(context.getColor(R.color.missed_call_red))
            .setContentIntent(pendingIntent)
            .addAction(R.drawable.ic_call, "Call back", callBackPendingIntent) // Call back
            .addAction(R.drawable.ic_chat, "Message", pendingIntent) // Message (Opens chat)

        // The ID comes from userId.hashCode(), so a second missed call from the same user replaces
        // the first notification instead of adding another. setAutoCancel removes it when the body
        // is tapped.
        notificationManager.notify(userId.hashCode(), builder.build())
    }

    /**
     * Show message notification: Reply (typed in the notification) and Like answer the sender in
     * the chat; a tap opens the chat in the floating window.
     */
    fun showMessageNotification(
        context: Context,
        chatId: String,
        senderId: String,
        senderName: String,
        senderImage: String,
        text: String
    ) {
        // One notification per chat: a new message in the same chat replaces the previous one.
        // This ID is also the request code for all three PendingIntents below.
        val notificationId = chatId.hashCode()

        // Content Intent: Open the chat in FloatingChatActivity
        val intent = Intent(context, FloatingChatActivity::class.java).apply {
            putExtra("userId", senderId)
            putExtra("userName", senderName)
            putExtra("userImage", senderImage)
        }
        // Keyed by the chat's hash, so taps on different chats keep separate intents.
        // FLAG_UPDATE_CURRENT refreshes the extras when the same chat posts again.
        val pendingIntent = PendingIntent.getActivity(
            context, notificationId, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Reply and Like carry what their receivers read; Reply's stays mutable for the typed text.
        fun actionIntent(receiver: Class<*>, mutability: Int) = PendingIntent.getBroadcast(
            context, notificationId,
            Intent(context, receiver).apply {
                // Reply and Like share this request code but target different receiver classes, so
                // they stay two separate PendingIntents. Both carry notificationId, the ID this
                // notification is posted under.
                putExtra("chatId", chatId)
                putExtra("senderId", senderId)
                putExtra("notification_id", notificationId)
            },
            PendingIntent.FLAG_UPDATE_CURRENT or mutability
        )
        // The typed text is returned in the broadcast's RemoteInput results under key_text_reply,
        // so the reply receiver must read that same key.
        val replyAction = NotificationCompat.Action.Builder(
            R.drawable.ic_reply, "Reply", actionIntent(NotificationReplyReceiver::class.java, PendingIntent.FLAG_MUTABLE)
        ).addRemoteInput(RemoteInput.Builder("key_text_reply").setLabel("Reply").build()).build()

        // High priority only matters on releases before Android O. From O on, the messages
        // channel's default importance decides how this notification alerts.
        val builder = NotificationCompat.Builder(context, CHANNEL_ID_MESSAGES)
            .setSmallIcon(R.drawable.ic_chat)
            .setContentTitle(senderName)
            .setContentText(text)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setColor(context.getColor(R.color.accent))
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setContentIntent(pendingIntent)
            .addAction(replyAction)
            .addAction(R.drawable.ic_emoji, "Like", actionIntent(LikeReceiver::class.java, PendingIntent.FLAG_IMMUTABLE))

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(notificationId, builder.build())
    }

    /**
     * Show incoming call notification. It takes the ongoing call's ID: the call screen replaces it
     * once the call connects and cancels it when the call closes.
     */
    fun showIncomingCallNotification(
        context: Context,
        callId: String,
        callerId: String,
        callerName: String,
        callerImage: String,
        isVideo: Boolean
    ) {
        // Answer Action: open the call screen as an incoming call
        val answerIntent = Intent(context, if (isVideo) VideoCallActivity::class.java else VoiceCallActivity::class.java).apply {
            putExtra("call_id", callId)
            putExtra("receiver_id", callerId) // The caller is the other party of this call
            putExtra("receiver_name", callerName)
            putExtra("receiver_image", callerImage)
            putExtra("is_incoming", true)
        }
        // Fixed request codes 4 and 5 with FLAG_UPDATE_CURRENT mean a newer incoming call
        // overwrites the previous call's extras. Only one call notification can show under the
        // shared ID anyway.
        val answerPendingIntent = PendingIntent.getActivity(
            context, 4, answerIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Decline Action
        val declineIntent = Intent(context, CallActionReceiver::class.java).apply {
            action = "ACTION_DECLINE_CALL"
            putExtra("call_id", callId)
            // The decline broadcast carries the shared call ID, the ID this notification is posted
            // under.
            putExtra("notification_id", NOTIFICATION_ID_ONGOING_CALL)
        }
        val declinePendingIntent = PendingIntent.getBroadcast(
            context, 5, declineIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Unlike the ongoing notification, this one is neither ongoing nor alert-once. It can be
        // swiped away, and each post plays the call channel's ringtone. It has no content intent,
        // so only the two buttons act on it.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID_CALL)
            .setContentTitle(callerName)
            .setContentText("Incoming ${if (isVideo) "video" else "voice"} call")
            .setSmallIcon(R.drawable.ic_call_incoming)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .addAction(R.drawable.ic_call, "Answer", answerPendingIntent)
            .addAction(R.drawable.ic_call_end, "Decline", declinePendingIntent)
            .setColor(context.getColor(R.color.accent))
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .build()

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(NOTIFICATION_ID_ONGOING_CALL, notification)
    }

}
