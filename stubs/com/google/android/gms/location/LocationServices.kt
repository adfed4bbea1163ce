// Stand-in for the fused location entry point LocationServices (play-services-location), which
// needs Google Play services: the client it hands out answers from Android's LocationManager.
package com.google.android.gms.location

import android.content.Context

object LocationServices {

    fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
        FusedLocationProviderClient(context.applicationContext)
}
