/*
 * Checks group permissions from three accounts in turn. First the owner makes b an admin and turns
 * on admins-only posting. Then plain member c, admin b and finally the owner log in and try what
 * each may do. openProfile walks from the main chat list into the group chat and then its profile,
 * returning both screens so checks on the chat input and on the profile can follow. Each logIn
 * replaces app, so no views carry over between accounts. The test ends with the owner, as the last
 * remaining member, leaving and the group document being deleted.
 */
package com.calnetor.groups

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calnetor.AppRunner
import com.calnetor.Journeys
import com.calnetor.Journeys.click
import com.calnetor.MainActivity
import com.calnetor.R
import com.calnetor.activities.GroupChatActivity
import com.calnetor.activities.ViewGroupProfileActivity
import com.calnetor.groups.GroupFlows.group
import com.calnetor.groups.GroupFlows.positive
import com.calnetor.groups.GroupFlows.row
import com.calnetor.groups.GroupFlows.uid
import com.calnetor.utils.FirebaseUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GroupRulesTest {
    /** Main's chat list -> the group's chat -> its profile. */
    private fun openProfile(app: AppRunner, name: String): Pair<GroupChatActivity, ViewGroupProfileActivity> {
        // Finds the group's row by name in the main list, so the group must already be listed for
        // the signed-in account.
        GroupFlows.clickRow(app.current.findViewById(R.id.recyclerViewMain), name)
        val chat = app.settle() as GroupChatActivity
        click(chat, R.id.toolbar)
        return chat to app.settle() as ViewGroupProfileActivity
    }

    @Test
    fun whoMayPostWhoMayManageAndWhoOwnsAfterLeaving() {
        val crew = GroupFlows.crew()
        var app = crew.app
        val id = GroupFlows.createGroup(app, "Rules", crew.b.name, crew.c.name).intent.getStringExtra("groupId")!!
        // createGroup leaves the chat on top, so the current activity's toolbar opens the profile.
        click(app.current, R.id.toolbar)
        var profile = app.settle() as ViewGroupProfileActivity
        row(profile.findViewById(R.id.rvMembers), crew.b.name).performLongClick(); app.settle(100)
        chooseItem("Make Group Admin"); app.settle()
        click(profile, R.id.switchOnlyAdminsPost); app.settle()

        // A plain member: no input row in an admins-only group, no admin controls, no member menu.
        app = Journeys.logIn(crew.c)
        // The destructured vars let the admin's screens reuse chat and p below.
        var (chat, p) = openProfile(app, "Rules")
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.tvRestrictedAccess).visibility)
        assertEquals("Only admins can send messages", chat.findViewById<TextView>(R.id.tvRestrictedAccess).text.toString())
        assertEquals(View.GONE, chat.findViewById<View>(R.id.messageInputLayout).visibility)
        assertEquals(View.GONE, p.findViewById<View>(R.id.fabEditGroup).visibility)
        assertEquals(View.GONE, p.findViewById<View>(R.id.btnDeleteGroup).visibility)
        // The latest dialog is captured first; assertSame then proves the long press opened no new
        // dialog.
        val before = ShadowDialog.getLatestDialog()
        row(p.findViewById(R.id.rvMembers), crew.b.name).performLongClick(); app.settle(100)
        assertSame(before, ShadowDialog.getLatestDialog())

        // An admin who is not the owner: may post; may not manage the owner; may remove a member;
        // an empty name is refused.
        app = Journeys.logIn(crew.b)
        openProfile(app, "Rules").let { chat = it.first; p = it.second }
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.messageInputLayout).visibility)
        val members = p.findViewById<RecyclerView>(R.id.rvMembers)
        // b is an admin but not the owner, so pressing the owner's row gives only a toast.
        row(members, crew.owner.name).performLongClick(); app.settle(100)
        assertEquals("You cannot manage other admins", ShadowToast.getTextOfLatestToast())
        // For a plain member the long press leads straight to a removal confirmation, answered
        // with the positive button.
        row(members, crew.c.name).performLongClick(); app.settle(100); positive(); app.settle()
        assertFalse(group(id).members.contains(uid(crew.c)))
        click(p, R.id.fabEditGroup); app.settle(100)
        // A name of spaces alone is refused as empty, so the stored name stays Rules.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.etGroupName).text = "  "
        positive(); app.settle()
        assertEquals("Name cannot be empty", ShadowToast.getTextOfLatestToast())
        assertEquals("Rules", group(id).groupName)
        // B leaves; the owner stays owner.
        click(p, R.id.btnExitGroup); app.settle(100); positive()
        // Leaving lands on MainActivity; the classes are compared rather than cast.
        assertEquals(MainActivity::class.java, app.settle()::class.java)
        // Ownership does not move when b leaves, because the owner is still a member.
        assertEquals(uid(crew.owner), group(id).adminId)

        // The last member leaving deletes the group.
        app = Journeys.logIn(crew.owner)
        p = openProfile(app, "Rules").second
        // c was removed and b left, so the owner is the last member, and leaving then deletes the
        // groups document.
        click(p, R.id.btnExitGroup); app.settle(100); positive(); app.settle()
        // get().result is read directly, relying on the task having completed during the earlier
        // settle.
        assertFalse(FirebaseUtils.firestore.collection("groups").document(id).get().result.exists())
    }
}
