/*
 * Holds one nearby user's record and derives display text from it. calculateDistance returns
 * kilometres from a given point but does not set distance. getFormattedDistance reads only the
 * distance field, so that field must be assigned before the label is built. getLastSeenText
 * compares lastActiveTime with the current clock.
 */
package com.calnetor.models

import com.google.firebase.firestore.PropertyName
import java.util.Locale
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * A visible user in the "nearby_users" collection. Every field has a default so Firestore can build
 * it without arguments. lastActiveTime is epoch milliseconds, searchRadius and distance are in
 * kilometres; distance is computed on this device (the collection is written from maps, not from
 * this class). The is-prefixed flag pins its stored name "isVisible".
 */
data class NearbyUser(
    var userId: String = "",
    var displayName: String = "",
    var username: String = "",
    var profileImageUrl: String = "",
    var bio: String = "",
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var lastActiveTime: Long = 0L,
    @get:PropertyName("isVisible") @set:PropertyName("isVisible") var isVisible: Boolean = false,
    var searchRadius: Int = 10,
    var distance: Double = 0.0
) {
    // Great-circle distance in kilometres from (lat, lon) to this user (haversine formula).
    fun calculateDistance(lat: Double, lon: Double): Double {
        // This is the mean Earth radius in kilometres, and the result scales linearly with it.
        val earthRadiusKm = 6371.0
        val dLat = Math.toRadians(latitude - lat)
        val dLon = Math.toRadians(longitude - lon)
        val a = sin(dLat / 2) * sin(dLat / 2) +
                cos(Math.toRadians(lat)) * cos(Math.toRadians(latitude)) *
                sin(dLon / 2) * sin(dLon / 2)
        // a is the squared half-chord, from 0 to 1, and c is the central angle in radians; equal
        // points give a = 0 and a distance of 0.
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        return earthRadiusKm * c
    }

    // Under one kilometre the distance is shown in whole metres, e.g. 0.35 gives "350 m away";
    // otherwise in kilometres with one decimal, e.g. 2.46 gives "2.5 km away".
    fun getFormattedDistance(): String {
        // toInt truncates, so 0.9996 km shows as 999 m rather than 1000 m.
        return if (distance < 1.0) {
            "${(distance * 1000).toInt()} m away"
        } else {
            String.format(Locale.getDefault(), "%.1f km away", distance)
        }
    }

    // Time since lastActiveTime, read after "Last seen ": "just now" under a minute, then minutes,
    // hours and days ago.
    fun getLastSeenText(): String {
        // A future lastActiveTime makes diff negative and yields "just now"; a value of 0 makes
        // diff the whole epoch time, so the days branch applies.
        val diff = System.currentTimeMillis() - lastActiveTime
        return when {
            diff < 60_000 -> "just now"
            diff < 3_600_000 -> {
                // Integer division floors; for example, 119,999 ms gives 1 minute.
                val minutes = (diff / 60_000).toInt()
                "$minutes ${if (minutes == 1) "minute" else "minutes"} ago"
            }
            diff < 86_400_000 -> {
                val hours = (diff / 3_600_000).toInt()
                "$hours ${if (hours == 1) "hour" else "hours"} ago"
            }
            else -> {
                val days = (diff / 86_400_000).toInt()
                "$days ${if (days == 1) "day" else "days"} ago"
            }
        }
    }
}
