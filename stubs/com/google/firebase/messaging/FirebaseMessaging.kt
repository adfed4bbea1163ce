// Stand-in for com.google.firebase.messaging.FirebaseMessaging: the push-message token of this
// install, here the install's own id (a random UUID kept for the life of the process).
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {

    /**
     * This id is new on each run, while a real FCM token survives restarts.
     */
    private val installId: String = UUID.randomUUID().toString()

    val token: Task<String> get() = Tasks.forResult(installId)

    companion object {
        private val shared by lazy { FirebaseMessaging() }

        @JvmStatic
        fun getInstance(): FirebaseMessaging = shared
    }
}
