/*
 * Keeps one Firestore document per user and device in the device_sessions collection, matched by
 * the device's ANDROID_ID. createSession queries for existing documents: each match gets a fresh
 * location, IP and activity time, and when there is none a new document is written under a random
 * UUID. Location comes from the fused location provider, reverse-geocoded into "city, country",
 * when permission is granted and a reading arrives. Otherwise it comes from an IP lookup whose
 * JSON reply is scanned with regexes. Network and geocoding work runs on newly started threads,
 * and failures in the location chain drop to a simpler fallback instead of throwing.
 */
package com.calnetor.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationServices
import com.calnetor.models.DeviceSession
import java.net.URL
import java.util.Date
import java.util.Locale
import java.util.UUID

object SessionManager {
    
    /**
     * Runs asynchronously, and nothing happens if the query itself fails. With matches, each
     * matched document gets its own location lookup and update. With none, exactly one new
     * document is created.
     */
    fun createSession(context: Context, userId: String) {
        // The same value is stored as deviceId on creation, so this query and the ones in
        // updateSessionActivity and terminateSession find the documents written here.
        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        
        FirebaseUtils.getFirestore().collection("device_sessions")
            .whereEqualTo("userId", userId)
            .whereEqualTo("deviceId", deviceId)
            .get()
            .addOnSuccessListener { documents ->
                if (!documents.isEmpty) {
                    for (doc in documents) {
                        val session = doc.toObject(DeviceSession::class.java)
                        val id = doc.id
                        fetchLocationAndUpdateSession(id, context)
                    }
                } else {
                    fetchLocationAndCreateSession(context, userId, deviceId!!)
                }
            }
    }

    /**
     * A location reading plus geocoding writes the address and stores the literal "Real GPS" in
     * ipAddress. A null reading, a failed request, missing permission or any thrown exception
     * switches to the IP lookup instead.
     */
    private fun fetchLocationAndUpdateSession(sessionId: String, context: Context) {
        try {
            if (hasLocationPermission(context)) {
                val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
                val priority = com.google.android.gms.location.Priority.PRIORITY_HIGH_ACCURACY
                // getCurrentLocation can succeed with a null location when no reading is
                // available, so the success listener checks for null as well as the failure
                // listener falling back.
                fusedLocationClient.getCurrentLocation(priority, null)
                .addOnSuccessListener { location ->
                    if (location != null) {
                        // Geocoder.getFromLocation blocks, so it and the Firestore write run on a
                        // new thread instead of the listener's thread.
                        Thread {
                            val address = getAddressFromLocation(context, location.latitude, location.longitude)
                            updateSessionData(sessionId, address, "Real GPS")
                        }.start()
                    } else {
                        fetchIpBasedLocationAndUpdate(sessionId)
                    }
                }
                .addOnFailureListener {
                    fetchIpBasedLocationAndUpdate(sessionId)
                }
            } else {
                fetchIpBasedLocationAndUpdate(sessionId)
            }
        } catch (e: Exception) {
            fetchIpBasedLocationAndUpdate(sessionId)
        }
    }

    /**
     * Mirrors the update chain, but the GPS branch still queries the IP endpoint so the new
     * document records an IP next to the geocoded address.
     */
    private fun fetchLocationAndCreateSession(context: Context, userId: String, deviceId: String) {
        try {
            if (hasLocationPermission(context)) {
                val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
                val priority = com.google.android.gms.location.Priority.PRIORITY_HIGH_ACCURACY
                fusedLocationClient.getCurrentLocation(priority, null)
                .addOnSuccessListener { location ->
                    if (location != null) {
                        Thread {
                            val address = getAddressFromLocation(context, location.latitude, location.longitude)
                            fetchIpAndCreateSession(userId, deviceId, address)
                        }.start()
                    } else {
                        fetchIpBasedLocationAndCreate(userId, deviceId)
                    }
                }
                .addOnFailureListener {
                    fetchIpBasedLocationAndCreate(userId, deviceId)
                }
            } else {
                fetchIpBasedLocationAndCreate(userId, deviceId)
            }
        } catch (e: Exception) {
            fetchIpBasedLocationAndCreate(userId, deviceId)
        }
    }

    /**
     * Either fine or coarse permission is enough here, even though the request asks for high
     * accuracy.
     */
    private fun hasLocationPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
               ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Uses the first geocoder result, taking locality and then subAdminArea as the city. Example:
     * locality null, subAdminArea "Kent", countryName "United Kingdom" gives "Kent, United
     * Kingdom". Without a city only the country is returned, which is empty when countryName is
     * also null. No result or any exception gives "Unknown Location".
     */
    private fun getAddressFromLocation(context: Context, lat: Double, lon: Double): String {
        return try {
            val geocoder = Geocoder(context, Locale.getDefault())
            @Suppress("DEPRECATION")
            val addresses = geocoder.getFromLocation(lat, lon, 1)
            if (!addresses.isNullOrEmpty()) {
                val address = addresses[0]
                val city = address.locality ?: address.subAdminArea ?: ""
                val country = address.countryName ?: ""
                if (city.isNotEmpty()) "$city, $country" else country
            } else {
                "Unknown Location"
            }
        } catch (e: Exception) {
            "Unknown Location"
        }
    }

    /**
     * readText performs a blocking HTTP GET, hence the dedicated thread. parseLocationAndIp
     * catches its own errors, so this catch handles network and read failures.
     */
    private fun fetchIpBasedLocationAndUpdate(sessionId: String) {
        Thread {
            try {
                val url = URL("https://ipapi.co/json/")
                val response = url.readText()
                val (location, ip) = parseLocationAndIp(response)
                updateSessionData(sessionId, location, ip)
            } catch (e: Exception) {
                // Fallback: Just update active time if location fails, leave existing data alone
                FirebaseUtils.getFirestore().collection("device_sessions").document(sessionId)
                    .update("lastActiveTime", Date())
            }
        }.start()
    }

    /**
     * Unlike the update fallback, a failed lookup still creates the session, with "Unknown" for
     * both location and IP, so a new device still gets a document.
     */
    private fun fetchIpBasedLocationAndCreate(userId: String, deviceId: String) {
        Thread {
            try {
                val url = URL("https://ipapi.co/json/")
                val response = url.readText()
                val (location, ip) = parseLocationAndIp(response)
                createSessionWithLocation(userId, deviceId, location, ip)
            } catch (e: Exception) {
                createSessionWithLocation(userId, deviceId, "Unknown", "Unknown")
            }
        }.start()
    }

    private fun fetchIpAndCreateSession(userId: String, deviceId: String, location: String) {
        Thread {
            try {
                val url = URL("https://ipapi.co/json/")
                val response = url.readText()
                
                // For real GPS, we just need the IP from the JSON
                val ipPattern = "\"ip\":\"([^\"]+)\"".toRegex()
                val ipMatch = ipPattern.find(response)
                // Only the compact form "ip":"value" matches this pattern. Otherwise ipAddress
                // gets the literal "Real GPS", the same value the catch below stores.
                val ip = ipMatch?.groupValues?.get(1) ?: "Real GPS"
                
                createSessionWithLocation(userId, deviceId, location, ip)
            } catch (e: Exception) {
                createSessionWithLocation(userId, deviceId, location, "Real GPS")
            }
        }.start()
    }

    /**
     * Partial update: only these three fields change, and Firestore's update fails without
     * creating anything if the document no longer exists, for example after terminateSession
     * deleted it.
     */
    private fun updateSessionData(sessionId: String, location: String, ip: String) {
        FirebaseUtils.getFirestore().collection("device_sessions").document(sessionId)
            .update(mapOf(
                "location" to location,
                "ipAddress" to ip,
                "lastActiveTime" to Date()
            ))
    }

    private fun parseLocationAndIp(json: String): Pair<String, String> {
        return try {
            val cityPattern = "\"city\":\"([^\"]+)\"".toRegex()
            val countryPattern = "\"country\":\"([^\"]+)\"".toRegex()
            val ipPattern = "\"ip\":\"([^\"]+)\"".toRegex()
            
            val cityMatch = cityPattern.find(json)
            val countryMatch = countryPattern.find(json)
            val ipMatch = ipPattern.find(json)
            
            val city = cityMatch?.groupValues?.get(1) ?: ""
            val country = countryMatch?.groupValues?.get(1) ?: ""
            val ip = ipMatch?.groupValues?.get(1) ?: "Unknown"
            
            val location = if (city.isNotEmpty() && country.isNotEmpty()) {
                "$city, $country"
            } else if (country.isNotEmpty()) {
                country
            } else {
                "Unknown"
            }
            Pair(location, ip)
        } catch (e: Exception) {
            Pair("Unknown", "Unknown")
        }
    }

    /**
     * Each call writes a new document under a fresh random UUID, which is also stored as
     * sessionId, with loginTime and lastActiveTime both set to now. deviceModel joins the raw
     * manufacturer and model, while deviceName goes through getDeviceName.
     */
    private fun createSessionWithLocation(userId: String, deviceId: String, location: String, ip: String) {
        val sessionId = UUID.randomUUID().toString()
        val session = DeviceSession(
            sessionId = sessionId,
            userId = userId,
            deviceId = deviceId,
            deviceName = getDeviceName(),
            deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}",
            androidVersion = "Android ${Build.VERSION.RELEASE}",
            appVersion = "1.0.0",
            loginTime = Date(),
            lastActiveTime = Date(),
            ipAddress = ip,
            location = location,
            isCurrentDevice = true
        )

        FirebaseUtils.getFirestore().collection("device_sessions")
            .document(sessionId)
            .set(session)
    }

    /**
     * Touches lastActiveTime on every document matching this user and device. If none match,
     * nothing is created, and query failures are ignored.
     */
    fun updateSessionActivity(context: Context, userId: String) {
        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        
        FirebaseUtils.getFirestore().collection("device_sessions")
            .whereEqualTo("userId", userId)
            .whereEqualTo("deviceId", deviceId)
            .get()
            .addOnSuccessListener { documents ->
                for (doc in documents) {
                    doc.reference.update("lastActiveTime", Date())
                }
            }
    }

    /**
     * Deletes every matching document, so any duplicates for this device are removed together.
     * Query and delete failures are not reported.
     */
    fun terminateSession(context: Context, userId: String) {
        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        
        FirebaseUtils.getFirestore().collection("device_sessions")
            .whereEqualTo("userId", userId)
            .whereEqualTo("deviceId", deviceId)
            .get()
            .addOnSuccessListener { documents ->
                for (doc in documents) {
                    doc.reference.delete()
                }
            }
    }

    /**
     * Avoids repeating the brand when the model already starts with it, ignoring case. Example:
     * "samsung" with "SM-G991B" gives "Samsung SM-G991B". "Google" with "google Pixel" gives
     * "Google Pixel".
     */
    private fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return if (model.startsWith(manufacturer, ignoreCase = true)) {
            capitalize(model)
        } else {
            "${capitalize(manufacturer)} $model"
        }
    }

    /**
     * Only the first character changes, via titlecase; the rest is kept as is, and an empty string
     * comes back unchanged.
     */
    private fun capitalize(s: String): String {
        return if (s.isNotEmpty()) {
            (if (s[0].isLowerCase()) s[0].titlecase() else s[0].toString()) + s.substring(1)
        } else {
            s
        }
    }
}
