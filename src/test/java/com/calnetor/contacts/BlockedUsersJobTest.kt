/*
 * Walks the blocked-users flow from the settings tab: open the blocked list, block a user from the
 * picker, then unblock from the list. The count shown as the action bar subtitle on the same
 * BlockedUsersActivity instance is checked after each change. The picker's second tab is where the
 * other account appears.
 */
package com.calnetor.contacts

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calnetor.Journeys
import com.calnetor.auth.click
import com.calnetor.auth.lands
import com.calnetor.R
import com.calnetor.activities.*
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BlockedUsersJobTest {
    @Test
    fun blockSomeoneNewFromTheListThenUnblock() {
        val bee = Journeys.newAccount("Bee Blocked")
        val (app, _) = Ui.twoUsers(Journeys.newAccount(), bee)
        app.current.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.nav_settings
        app.lands<SettingsActivity>()
        app.click(R.id.layoutPrivacy)
        app.lands<PrivacySettingsActivity>()
        app.click(R.id.layoutBlockedContacts)
        val blocked = app.lands<BlockedUsersActivity>()
        // The subtitle counts blocked users, starting at "0 contacts".
        assertEquals("0 contacts", blocked.supportActionBar!!.subtitle)

        app.click(R.id.fabAddBlocked)
        val users = app.lands<UsersActivity>()
        // The picker is opened in block-selection mode, passed as an intent extra.
        assertEquals("select_to_block", users.intent.getStringExtra("mode"))
        assertFalse("Bee Blocked" in Ui.texts(app))
        // Bee is absent from the first tab, so the tab at index 1 is selected to reach her.
        users.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        app.settle(300)
        Ui.tap(app, "Bee Blocked")
        Ui.answerDialog(app)
        assertEquals("User blocked", Ui.toast())
        app.lands<BlockedUsersActivity>()
        // The same list screen updates its count once the block is confirmed.
        assertEquals("1 contacts", blocked.supportActionBar!!.subtitle)
        assertTrue("Bee Blocked" in Ui.texts(app))

        app.click(R.id.fabAddBlocked)
        app.lands<UsersActivity>().findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        app.settle(300)
        // An already blocked user is no longer offered in the picker.
        assertFalse("Bee Blocked" in Ui.texts(app))
        app.back()

        // Bee is the only blocked user, so she is the first row.
        val row = blocked.findViewById<RecyclerView>(R.id.rvBlockedUsers).getChildAt(0)
        row.findViewById<android.view.View>(R.id.btnUnblock).performClick()
        app.settle()
        Ui.answerDialog(app)
        assertEquals("0 contacts", blocked.supportActionBar!!.subtitle)
        assertFalse("Bee Blocked" in Ui.texts(app))
    }
}
