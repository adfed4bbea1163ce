/*
 * Checks that a signed-out cold start opens on AppStartActivity and, once settled, routes to
 * LoginActivity; signing out first keeps earlier tests' users from sending it to Main.
 */
package com.calnetor.activities

import com.calnetor.AppRunner
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartActivityTest {
    @Test
    fun nobodySignedInEndsOnLogin() {
        FirebaseAuth.getInstance().signOut()
        val app = AppRunner()
        assertTrue(app.launch() is AppStartActivity)
        assertTrue(app.settle(2000) is LoginActivity)
    }
}
