// Stand-in for com.google.firebase.messaging.FirebaseMessagingService: the service Firebase hands
// each push and each new token to. Here nothing delivers them; a test hands the service a
// RemoteMessage as Google's servers would.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    open fun onMessageReceived(message: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
