/*
 * Tests the nearby-users screen with a device location set on the shadow LocationManager and real
 * Firestore documents. Bee first makes herself visible from Dhaka. A second, far document is
 * written directly. A new user then views the list from set offsets. The checks cover the default
 * radius, widening it with the slider, refreshing after a move, sending a wave and opening a
 * profile. openNearby also answers the location permission request, so each test picks grant or
 * denial.
 */
package com.calnetor.contacts

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.calnetor.Journeys
import com.calnetor.R
import com.calnetor.activities.NearbyUsersActivity
import com.calnetor.activities.NewChatActivity
import com.calnetor.activities.ViewUserProfileActivity
import com.calnetor.AppRunner as Runner
import com.calnetor.auth.click
import com.calnetor.auth.lands
import com.calnetor.auth.type
import com.calnetor.utils.FirebaseUtils
import com.google.android.material.slider.Slider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class NearbyUsersJobTest {
    /**
     * Latitude and longitude in degrees.
     */
    private val dhaka = 23.8103 to 90.4125

    /** Where the device is; the fused-location stand-in reads it from LocationManager. */
    private fun placeDevice(lat: Double, lon: Double) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The fix is stamped with the current time so it counts as a fresh last-known location.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lon; time = System.currentTimeMillis()
        })
    }

    /** Main -> New chat -> Nearby users; answers the location permission request with [grant]. */
    private fun openNearby(app: Runner, grant: Boolean = true): NearbyUsersActivity {
        app.click(R.id.fabNewChat)
        app.lands<NewChatActivity>()
        Ui.menu(app, R.id.action_nearby)
        val nearby = app.lands<NearbyUsersActivity>()
        // If the screen asked for a permission, that request is answered with grant or denial for
        // every permission in it. If nothing was asked, the result callback is skipped.
        val asked = shadowOf(nearby).lastRequestedPermission
        if (asked != null) {
            if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked.requestedPermissions)
            val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            nearby.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { result })
            app.settle()
        }
        return nearby
    }

    /**
     * Keeps only the test's user names, dropping other texts on screen.
     */
    private fun names(app: Runner) = Ui.texts(app).filter { it.startsWith("Bee") || it.startsWith("Far") }

    @Test
    fun visibleUsersByDistanceWithinRadiusRefreshOpenAndWave() {
        val bee = Journeys.newAccount("Bee Nearby")
        Journeys.signUp(bee)
        val beeId = FirebaseUtils.currentUserId!!
        placeDevice(dhaka.first, dhaka.second)
        var app = Ui.start()
        // Bee turns on visibility from Dhaka, which publishes her position.
        openNearby(app).findViewById<View>(R.id.switchVisibility).performClick()
        app.settle()
        assertTrue("You are visible to people nearby" in Ui.texts(app))
        // 0.27 degrees of latitude is about 30 km north of Dhaka (0.27 × 111 km).
        FirebaseUtils.firestore.collection("nearby_users").document("far-$beeId").set(mapOf("userId" to "far-$beeId",
            "displayName" to "Far Away", "latitude" to dhaka.first + 0.27, "longitude" to dhaka.second, "isVisible" to true))

        Journeys.signUp(Journeys.newAccount())
        // 0.018 degrees of latitude is about 2.0 km (0.018 × 111), matching the "2.0 km away"
        // shown for Bee. Far Away, about 28 km off, is outside the first radius.
        placeDevice(dhaka.first + 0.018, dhaka.second)
        app = Ui.start()
        val nearby = openNearby(app)
        assertEquals(listOf("Bee Nearby"), names(app))
        assertTrue(Ui.texts(app).containsAll(listOf("1 PEOPLE NEARBY", "2.0 km away")))

        val slider = nearby.findViewById<Slider>(R.id.sliderDistance)
        // Touching just past the track's right end sets the slider to its maximum, shown as 50 km.
        val x = slider.width - slider.paddingRight - slider.trackSidePadding + 2f
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            slider.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, slider.height / 2f, 0))
        }
        app.settle()
        assertTrue("50 km" in Ui.texts(app))
        // With the wider radius both appear, nearest first: Bee at about 2 km, Far Away at about
        // 28 km.
        assertEquals(listOf("Bee Nearby", "Far Away"), names(app))

        placeDevice(dhaka.first + 0.27, dhaka.second)
        app.click(R.id.fabRefresh)
        app.settle()
        // After moving onto Far Away's spot and refreshing, the order flips: Far Away at 0 m, Bee
        // about 30 km.
        assertEquals(listOf("Far Away", "Bee Nearby"), names(app))
        assertTrue("0 m away" in Ui.texts(app))

        // Bee is now second, so her row is child 1.
        val beeRow = nearby.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(1)
        beeRow.findViewById<View>(R.id.btnWave).performClick()
        app.settle()
        assertEquals("👋 Wave sent to Bee Nearby!", Ui.toast())
        val me = FirebaseUtils.currentUserId!!
        var last: String? = null
        // The wave lands in the chat whose id puts the smaller uid first.
        FirebaseUtils.firestore.collection("chats").document(if (me < beeId) "${me}_$beeId" else "${beeId}_$me").get()
            .addOnSuccessListener { last = it.getString("lastMessage") }
        app.settle(200)
        assertEquals("👋 Waved at you from nearby!", last)
        beeRow.performClick()
        assertEquals(beeId, app.lands<ViewUserProfileActivity>().intent.getStringExtra("userId"))
    }

    @Test
    fun deniedPermissionShowsWhyAndListsNobody() {
        Journeys.signUp(Journeys.newAccount())
        val app = Ui.start()
        openNearby(app, grant = false)
        // Denial shows why location is needed and lists nobody.
        assertEquals("Location permission is required for this feature", Ui.toast())
        assertEquals(emptyList<String>(), names(app))
    }
}
