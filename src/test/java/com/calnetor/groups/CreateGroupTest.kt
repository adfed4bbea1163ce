/*
 * Creates groups through the app's own screens using GroupFlows and checks the stored group
 * documents. One test makes a group with a photo and checks its name, member set, image URL and
 * the member count in the chat toolbar. The other walks the refusals for an empty selection and an
 * empty name, then adds a member from the group profile and deletes the group. app.settle returns
 * the activity now on top, which is how each step gets hold of the next screen.
 */
package com.calnetor.groups

import android.widget.TextView
import com.calnetor.Journeys
import com.calnetor.MainActivity
import com.calnetor.R
import com.calnetor.activities.AddMembersActivity
import com.calnetor.activities.CreateGroupActivity
import com.calnetor.activities.GroupChatActivity
import com.calnetor.utils.FirebaseUtils
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.calnetor.groups.GroupFlows.group
import com.calnetor.groups.GroupFlows.uid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CreateGroupTest {
    @Test
    fun createGroupWithPhotoOpensItsChat() {
        val crew = GroupFlows.crew()
        val chat = GroupFlows.createGroup(crew.app, "Hikers", crew.b.name, crew.c.name, photo = true)
        val id = chat.intent.getStringExtra("groupId")!!
        val g = group(id)
        assertEquals("Hikers", g.groupName)
        // The owner counts as a member, so two picked contacts give three uids and the "3 members"
        // header below.
        assertEquals(setOf(uid(crew.owner), uid(crew.b), uid(crew.c)), g.members.toSet())
        // The URL itself is passed as the failure message, so a wrong value shows in the report.
        assertTrue(g.groupImageUrl, g.groupImageUrl.startsWith("http"))
        assertEquals("3 members", chat.findViewById<android.widget.TextView>(R.id.tvGroupMembers).text.toString())
    }

    @Test
    fun refusalsThenAddMembersThenDelete() {
        val crew = GroupFlows.crew()
        val app = crew.app
        Journeys.click(app.current, R.id.fabNewChat)
        org.robolectric.Shadows.shadowOf(app.settle()).clickMenuItem(R.id.action_create_group)
        val create = app.settle() as CreateGroupActivity
        // Kept so the test can show that pressing Next with nothing selected opens no new dialog.
        val before = ShadowDialog.getLatestDialog()
        Journeys.click(create, R.id.btnNext); app.settle(100)
        assertEquals("Please select at least one contact", ShadowToast.getTextOfLatestToast())
        assertSame(before, ShadowDialog.getLatestDialog())
        GroupFlows.clickRow(create.findViewById(R.id.rvContacts), crew.b.name)
        Journeys.click(create, R.id.btnNext); app.settle(100)
        // Pressing positive on the details dialog without a name is refused with a toast, and the
        // create screen stays on top.
        GroupFlows.positive(); app.settle()
        assertEquals("Group name is required", ShadowToast.getTextOfLatestToast())
        assertSame(create, app.current)
        Journeys.click(create, R.id.btnNext); app.settle(100)
        // The second try fills in a name on a fresh dialog. Creation finishes off the main thread,
        // so waitFor polls until the group chat opens.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.etGroupName).text = "Pair"
        GroupFlows.positive()
        val chat = GroupFlows.waitFor(app) { app.current as? GroupChatActivity }
        val id = chat.intent.getStringExtra("groupId")!!

        // Tapping the chat's toolbar opens the group profile, where members are added.
        Journeys.click(chat, R.id.toolbar)
        val profile = app.settle()
        Journeys.click(profile, R.id.btnAddMembers)
        val add = app.settle() as AddMembersActivity
        Journeys.click(add, R.id.btnNext); app.settle(100)
        assertEquals("Please select at least one contact", ShadowToast.getTextOfLatestToast())
        // This screen lists every user, so C is picked by phone number.
        GroupFlows.clickRow(add.findViewById(R.id.rvContacts), crew.c.phone)
        Journeys.click(add, R.id.btnNext)
        // A successful add returns to the same profile instance, whose header then counts three
        // members.
        assertSame(profile, app.settle())
        assertEquals(setOf(uid(crew.owner), uid(crew.b), uid(crew.c)), group(id).members.toSet())
        assertEquals("3 members", profile.findViewById<TextView>(R.id.tvMemberCountHeader).text.toString())

        // Deleting needs the confirm dialog; afterwards the app lands on MainActivity and the
        // group document no longer exists.
        Journeys.click(profile, R.id.btnDeleteGroup); app.settle(100); GroupFlows.positive()
        assertTrue(app.settle() is MainActivity)
        assertFalse(FirebaseUtils.firestore.collection("groups").document(id).get().result.exists())
    }
}
