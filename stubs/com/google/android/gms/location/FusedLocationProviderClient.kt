// Stand-in for the fused location client FusedLocationProviderClient (play-services-location),
// which needs Google Play services: it reports the device's location as Android's LocationManager
// last knew it.
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FusedLocationProviderClient internal constructor(private val context: Context) {

    /**
     * The freshest fix LocationManager holds, from GPS and then the network provider; null when
     * neither has one. Fails with SecurityException without a location permission; a token whose
     * cancellation was already requested gives a cancelled task.
     */
    fun getCurrentLocation(priority: Int, cancellationToken: CancellationToken?): Task<Location?> {
        if (cancellationToken?.isCancellationRequested == true) return Tasks.forCanceled()
        return try {
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
                ?: return Tasks.forResult(null)
            // Unlike the real client, which asks for a fresh fix at the requested accuracy, this
            // ignores priority and returns only a cached last-known location, which may be old.
            val location = lastKnown(manager, LocationManager.GPS_PROVIDER)
                ?: lastKnown(manager, LocationManager.NETWORK_PROVIDER)
            Tasks.forResult(location)
        } catch (e: SecurityException) {
            Tasks.forException(e)
        }
    }

    private fun lastKnown(manager: LocationManager, provider: String): Location? {
        return try {
            manager.getLastKnownLocation(provider)
        } catch (e: IllegalArgumentException) {
            // The device has no such provider.
            null
        }
    }
}
