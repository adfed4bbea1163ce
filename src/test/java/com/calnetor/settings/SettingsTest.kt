/*
 * Robolectric tests for the Settings hub and Help screen. The hub test checks that each row opens
 * its screen, that invite sends a chooser, that the account switcher signs in as another saved
 * account, and that logging out clears the user. The help test checks each Help row by the intent,
 * dialog or screen it produces.
 */
package com.calnetor.settings

import android.content.Intent
import android.widget.TextView
import com.calnetor.AppRunner
import com.calnetor.Journeys
import com.calnetor.Journeys.click
import com.calnetor.R
import com.calnetor.activities.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Test
    fun hubRowsInviteSwitchAndLogOut() {
        // The other account is signed up first so that it is there to pick in the account switcher
        // later.
        val other = Journeys.newAccount("Other Person")
        Journeys.signUp(other)
        val me = Journeys.newAccount("Hub User")
        val app = Journeys.signUp(me)
        val settings = app.openSettings()
        assertEquals("Hub User", settings.findViewById<TextView>(R.id.tvSettingsName).text.toString())
        // Maps each hub row to the screen it must open; the map is iterated so each entry is
        // clicked and checked once.
        val rows = mapOf(R.id.layoutProfileSettings to ProfileActivity::class, R.id.layoutAccount to AccountSettingsActivity::class,
            R.id.layoutPrivacy to PrivacySettingsActivity::class, R.id.layoutChats to ChatSettingsActivity::class,
            R.id.layoutNotifications to NotificationsSettingsActivity::class, R.id.layoutStorage to StorageSettingsActivity::class,
            R.id.layoutHelp to HelpActivity::class, R.id.ivQrCode to QRCodeActivity::class)
        for ((row, screen) in rows) {
            click(settings, row)
            // The row id is the failure message, so a failing row can be told apart.
            assertTrue("$row", screen.isInstance(app.settle()))
            app.backTo(SettingsActivity::class)
        }
        click(settings, R.id.layoutInvite)
        app.settle(200)
        val invite = app.external.last()
        assertEquals(Intent.ACTION_CHOOSER, invite.action)
        // The chooser wraps the share intent in EXTRA_INTENT, and that intent's text must contain
        // "Download".
        assertTrue((invite.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!).contains("Download"))

        click(settings, R.id.ivAccountSwitcher)
        val sheet = ShadowDialog.getLatestDialog()
        val names = sheet.findViewById<android.view.ViewGroup>(R.id.accountsContainer)
        val row = (0 until names.childCount).map { names.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvAccountName).text == "Other Person" }
        row.performClick()
        // The saved password is looked up by the login screen, not carried in the intent.
        assertEquals(null, org.robolectric.Shadows.shadowOf(settings).peekNextStartedActivity().getStringExtra("autoLoginPassword"))
        // Waits 3000 ms for the switch to finish on the main screen.
        val main = app.settle(3000)
        assertTrue("$main", main is com.calnetor.MainActivity)
        val switched = app.openSettings()
        assertEquals("Other Person", switched.findViewById<TextView>(R.id.tvSettingsName).text.toString())

        click(switched, R.id.layoutLogout)
        // Logout ends on the account switching screen with no signed-in user.
        assertTrue(app.settle() is AccountSwitchingActivity)
        assertEquals(null, com.calnetor.utils.FirebaseUtils.currentUserId)
    }

    @Test
    fun helpRows() {
        val app = Journeys.signUp()
        click(app.openSettings(), R.id.layoutHelp)
        val help = app.settle()
        click(help, R.id.layoutContactUs)
        app.settle(200)
        // Contact us sends a SENDTO intent, Help center shows a dialog, and confirming the privacy
        // help dialog opens the privacy settings.
        assertEquals(Intent.ACTION_SENDTO, app.external.last().action)
        click(help, R.id.layoutHelpCenter)
        assertTrue(dialog().isShowing)
        click(help, R.id.layoutPrivacyHelp)
        app.press(android.content.DialogInterface.BUTTON_POSITIVE).let { assertTrue("$it", it is PrivacySettingsActivity) }
    }
}
