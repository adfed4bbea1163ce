// Stand-in for com.google.firebase.messaging.RemoteMessage: a push as the messaging service
// receives it, built from the Bundle the push arrives in; its data is that Bundle's strings.
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage(bundle: Bundle) {

    /**
     * Reserved keys stay here; Firebase drops them.
     */
    val data: Map<String, String> = bundle.keySet().associateWith { bundle.getString(it).orEmpty() }
}
