/*
 * Turns each incoming data push into a message or call notification through NotificationHelper. It
 * also stores a newly issued device token on the signed-in user's document.
 */
package com.calnetor.services

import com.calnetor.models.CallType
import com.calnetor.utils.FirebaseUtils
import com.calnetor.utils.NotificationHelper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Receives the app's pushes and shows them as notifications. Data keys: type ("message" or
 * "call"), senderId, senderName, senderImage; a message adds chatId and text, a call adds callId
 * and callType ("VOICE" or "VIDEO").
 */
class PushMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        // A push without senderId is dropped, and absent names and images become empty strings.
        val senderId = data["senderId"] ?: return
        val senderName = data["senderName"] ?: ""
        val senderImage = data["senderImage"] ?: ""
        // Any other or absent type shows nothing. The returns inside the arguments drop a message
        // without chatId or a call without callId, and any callType other than VIDEO means voice.
        when (data["type"]) {
            "message" -> NotificationHelper.showMessageNotification(
                this, data["chatId"] ?: return, senderId, senderName, senderImage, data["text"] ?: ""
            )
            "call" -> NotificationHelper.showIncomingCallNotification(
                this, data["callId"] ?: return, senderId, senderName, senderImage, data["callType"] == CallType.VIDEO.name
            )
        }
    }

    /** A new token is stored in users/<uid>.fcmToken, as FirebaseUtils.updateFCMToken does. */
    override fun onNewToken(token: String) {
        // With no signed-in user, the token is not stored.
        val uid = FirebaseUtils.getCurrentUserId() ?: return
        FirebaseUtils.firestore.collection("users").document(uid).update("fcmToken", token)
    }
}
