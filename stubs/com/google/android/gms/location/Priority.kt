// Stand-in for fused location's Priority constants (play-services-location).
package com.google.android.gms.location

object Priority {
    const val PRIORITY_HIGH_ACCURACY = 100
}
