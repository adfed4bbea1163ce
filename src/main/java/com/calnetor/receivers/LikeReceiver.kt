/*
 * Answers a chat notification's like action by writing a thumbs-up text message from the current
 * user to the original sender. The message goes into the chat's messages subcollection. The
 * notification is cancelled only once Firestore confirms the write.
 */
package com.calnetor.receivers

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.firebase.firestore.FieldValue
import com.calnetor.utils.FirebaseUtils
import java.util.UUID

class LikeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val chatId = intent.getStringExtra("chatId") ?: ""
        val senderId = intent.getStringExtra("senderId") ?: ""
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: ""
        val notificationId = intent.getIntExtra("notification_id", 0)

        // Any missing extra or a signed-out user makes the receiver do nothing, and the
        // notification stays.
        if (chatId.isNotEmpty() && currentUserId.isNotEmpty() && senderId.isNotEmpty()) {
            // The same random id names the document and fills its messageId field.
            val messageId = UUID.randomUUID().toString()
            val message = hashMapOf(
                "messageId" to messageId,
                "senderId" to currentUserId,
                "receiverId" to senderId,
                "message" to "👍", // Thumbs up like
                "type" to "TEXT",
                "timestamp" to FieldValue.serverTimestamp(),
                "status" to "SENT"
            )

            FirebaseUtils.firestore
                .collection("chats")
                .document(chatId)
                .collection("messages")
                .document(messageId)
                .set(message)
                .addOnSuccessListener {
                    // On failure this listener never runs and the notification remains.
                    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.cancel(notificationId)
                }
        }
    }
}
