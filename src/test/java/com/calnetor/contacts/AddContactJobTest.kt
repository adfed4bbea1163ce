/*
 * Tests the add-contact search against real accounts created by Journeys. Searches cover username,
 * shown numeric id and phone with a chosen dial code. search types a query, presses smart search
 * and returns either the opened profile's userId or the result of Ui.toast(). It backs out
 * afterwards so successive searches start from the add-contact screen. pickCountry goes through
 * the country picker and back before a phone search.
 */
package com.calnetor.contacts

import android.widget.ListView
import androidx.appcompat.widget.SearchView
import com.calnetor.Journeys
import com.calnetor.R
import com.calnetor.activities.AddContactActivity
import com.calnetor.activities.CountryPickerActivity
import com.calnetor.activities.ViewUserProfileActivity
import com.calnetor.AppRunner as Runner
import com.calnetor.auth.click
import com.calnetor.auth.lands
import com.calnetor.auth.type
import com.calnetor.auth.error
import com.calnetor.utils.FirebaseUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import android.widget.TextView

@RunWith(RobolectricTestRunner::class)
class AddContactJobTest {
    private fun search(app: Runner, query: String): String? {
        app.type(R.id.etSearchInput, query)
        app.click(R.id.btnSmartSearch)
        val screen = app.settle()
        // Any landing other than a profile returns Ui.toast() instead of an id, which the tests
        // compare with expected messages.
        if (screen !is ViewUserProfileActivity) return Ui.toast()
        val id = screen.intent.getStringExtra("userId")
        app.back()
        return id
    }

    private fun pickCountry(app: Runner, query: String) {
        app.click(R.id.countryCodeCard)
        val picker = app.lands<CountryPickerActivity>()
        // Filtering by query and clicking row 0 chooses the first matching country.
        picker.findViewById<SearchView>(R.id.searchView).setQuery(query, false)
        picker.findViewById<ListView>(R.id.listViewCountries).performItemClick(null, 0, 0)
        app.lands<AddContactActivity>()
    }

    @Test
    fun findsByUsernameIdAndPhoneWithDialCode() {
        val bee = Journeys.newAccount("Bee Found")
        val me = Journeys.newAccount("Ann Finder")
        val (app, beeId) = Ui.twoUsers(me, bee)
        Ui.findUser(app, "")
        // An empty query is refused with an error on the search field itself.
        assertEquals("Enter Phone, @Username, or ID", app.error(R.id.etSearchInput))

        app.type(R.id.etSearchInput, "@" + bee.username)
        app.click(R.id.btnSmartSearch)
        val profile = app.lands<ViewUserProfileActivity>()
        assertEquals(beeId, profile.intent.getStringExtra("userId"))
        // The numeric id shown on the profile is searched next and must resolve to the same user.
        val beeIntId = profile.findViewById<TextView>(R.id.tvUserId).text.toString()
        app.back()
        assertEquals(beeId, search(app, beeIntId))

        pickCountry(app, "India")
        assertEquals("+91", app.current.findViewById<TextView>(R.id.tvCountryCode).text.toString())
        // Under India's +91 the number does not resolve; under Bangladesh it does, so the chosen
        // dial code joins the typed number.
        assertEquals("User not found. Check the username, ID, or phone number.", search(app, bee.phone))
        pickCountry(app, "Bangladesh")
        assertEquals(beeId, search(app, bee.phone))

        // Searching your own username, even uppercased, is recognised as yourself.
        assertEquals("That's you!", search(app, me.username.uppercase()))
        // Renaming the document "smart_chating_official" gives it a username the next query
        // matches, which draws the official-account refusal.
        FirebaseUtils.firestore.collection("users").document("smart_chating_official").update("username", "team" + bee.username)
        assertEquals("Cannot interact with official account here", search(app, "@team" + bee.username))
    }

    @Test
    fun phoneInputIsNormalisedAndShortIdsArePhones() {
        val bee = Journeys.newAccount("Bee Phone")
        val (app, beeId) = Ui.twoUsers(Journeys.newAccount(), bee)
        // A number typed with a leading 0 still opens Bee's profile.
        Ui.findUser(app, "0" + bee.phone)
        app.lands<ViewUserProfileActivity>()
        app.back()
        assertEquals(beeId, search(app, "+880" + bee.phone))
        // A short all-digit query is treated as a phone number and finds nobody.
        assertEquals("User not found. Check the username, ID, or phone number.", search(app, "24481"))
    }
}
