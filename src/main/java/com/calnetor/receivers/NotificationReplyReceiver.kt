/*
 * Sends the text typed into a chat notification's inline reply as a new message. The message goes
 * from the current user to the original sender, stored under the chat's messages subcollection
 * with a random id. The notification is cancelled only after Firestore accepts the write.
 */
package com.calnetor.receivers

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.RemoteInput
import com.google.firebase.firestore.FieldValue
import com.calnetor.utils.FirebaseUtils
import java.util.UUID

class NotificationReplyReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // The results are null when the intent carries no RemoteInput data; the reply key must
        // match the one used when the notification was built.
        val results = RemoteInput.getResultsFromIntent(intent)
        val replyText = results?.getCharSequence("key_text_reply")?.toString() ?: ""
        
        val chatId = intent.getStringExtra("chatId") ?: ""
        // The sender of the incoming message is the receiver of this reply.
        val receiverId = intent.getStringExtra("senderId") ?: ""
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: ""
        val notificationId = intent.getIntExtra("notification_id", 0)

        // Blank reply text, a missing chat id or a signed-out user drops the reply; an empty
        // receiverId is not checked and is stored as is.
        if (replyText.isNotEmpty() && chatId.isNotEmpty() && currentUserId.isNotEmpty()) {
            val messageId = UUID.randomUUID().toString()
            val message = hashMapOf(
                "messageId" to messageId,
                "senderId" to currentUserId,
                "receiverId" to receiverId,
                "message" to replyText,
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
                    // With no failure listener, a failed write leaves the notification showing and
                    // the reply unsent.
                    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.cancel(notificationId)
                }
        }
    }
}
