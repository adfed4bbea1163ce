/*
 * Drives one owner through the whole group profile flow under Robolectric: it creates a
 * three-member group, renames it, changes its photo, restricts posting, promotes one member and
 * removes another, uses the invite link, reports the group and leaves it. Each step acts through
 * views and dialogs, lets the AppRunner settle, then reads the stored group back with
 * GroupFlows.group. Steps therefore depend on the state the earlier ones left behind. The members
 * RecyclerView is fetched once and reused, so later row lookups rely on the list updating in place
 * after each change.
 */
package com.calnetor.groups

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calnetor.Journeys.click
import com.calnetor.MainActivity
import com.calnetor.R
import com.calnetor.activities.GroupInviteActivity
import com.calnetor.activities.ViewGroupProfileActivity
import com.calnetor.groups.GroupFlows.group
import com.calnetor.groups.GroupFlows.positive
import com.calnetor.groups.GroupFlows.row
import com.calnetor.groups.GroupFlows.uid
import com.calnetor.groups.GroupFlows.waitFor
import com.calnetor.utils.FirebaseUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class GroupProfileTest {
    @Test
    fun ownerEditsManagesInvitesReportsAndLeaves() {
        // crew gives an owner plus members b and c sharing one AppRunner; createGroup leaves the
        // group's chat on top, with the group's id in the groupId extra.
        val crew = GroupFlows.crew()
        val app = crew.app
        val chat = GroupFlows.createGroup(app, "Readers", crew.b.name, crew.c.name)
        val id = chat.intent.getStringExtra("groupId")!!
        click(chat, R.id.toolbar)
        // Tapping the toolbar opens the profile; settle returns the activity now on top, and the
        // cast fails the test if navigation went anywhere else.
        val profile = app.settle() as ViewGroupProfileActivity
        val members = profile.findViewById<RecyclerView>(R.id.rvMembers)
        // Three rows, the owner and the two invited members, and only the owner carries the admin
        // label at first.
        assertEquals(3, GroupFlows.rows(members).size)
        assertEquals(View.VISIBLE, row(members, crew.owner.name).findViewById<View>(R.id.tvAdminLabel).visibility)
        assertEquals(View.GONE, row(members, crew.b.name).findViewById<View>(R.id.tvAdminLabel).visibility)

        // Edit name and description.
        click(profile, R.id.fabEditGroup); app.settle(100)
        // Both fields are set on the same latest dialog before one positive press saves them
        // together.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.etGroupName).text = "Book club"
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.etGroupDescription).text = "Monthly"
        positive(); app.settle()
        assertEquals("Book club" to "Monthly", group(id).let { it.groupName to it.groupDescription })

        // Change photo through the gallery and the upload server.
        click(profile, R.id.ivEditPhoto); app.settle(100)
        GroupFlows.pickImage(app, profile)
        // The upload finishes later, so waitFor polls until the stored URL becomes an http
        // address; takeIf yields null until then.
        waitFor(app) { group(id).groupImageUrl.takeIf { it.startsWith("http") } }

        // Only admins post.
        click(profile, R.id.switchOnlyAdminsPost); app.settle()
        assertTrue(group(id).onlyAdminsCanPost)

        // Make B admin; remove C.
        row(members, crew.b.name).performLongClick(); app.settle(100); chooseItem("Make Group Admin"); app.settle()
        assertTrue(group(id).admins.contains(uid(crew.b)))
        assertEquals(View.VISIBLE, row(members, crew.b.name).findViewById<View>(R.id.tvAdminLabel).visibility)
        // Removal asks for confirmation, hence the extra positive press after choosing the item.
        row(members, crew.c.name).performLongClick(); app.settle(100); chooseItem("Remove from Group"); app.settle(100)
        positive(); app.settle()
        // c is gone while the newly promoted b stays.
        assertEquals(setOf(uid(crew.owner), uid(crew.b)), group(id).members.toSet())

        // Invite link with its QR code: copy, share, reset.
        click(profile, R.id.btnInviteLink)
        val invite = app.settle() as GroupInviteActivity
        // The code is read before any reset so its later change can be compared.
        val code = group(id).inviteCode
        assertEquals("calnetor://invite/$code", invite.findViewById<TextView>(R.id.tvInviteLink).text.toString())
        assertNotNull(invite.findViewById<android.widget.ImageView>(R.id.ivQrCode).drawable)
        click(invite, R.id.btnCopyLink)
        val clip = (invite.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("calnetor://invite/$code", clip.getItemAt(0).text.toString())
        click(invite, R.id.btnShareLink); app.settle(100)
        // Sharing goes out through a chooser; the shared text sits in the wrapped EXTRA_INTENT and
        // must contain the invite code.
        assertTrue(app.external.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains(code))
        click(invite, R.id.btnResetLink); app.settle(100); positive(); app.settle()
        assertNotEquals(code, group(id).inviteCode)
        // The invite screen shows the new code without being reopened.
        assertTrue(invite.findViewById<TextView>(R.id.tvInviteLink).text.endsWith(group(id).inviteCode))
        // Back returns to the profile for the remaining steps.
        app.back()

        // Report.
        click(profile, R.id.btnReportGroup); app.settle(100); positive(); app.settle()
        // Exactly one report targets this group, and its type is group.
        val reports = FirebaseUtils.firestore.collection("reports").whereEqualTo("targetId", id).get().result
        assertEquals("group", reports.documents.single().getString("targetType"))

        // Leave: ownership passes to the remaining member.
        click(profile, R.id.btnExitGroup); app.settle(100); positive()
        assertTrue(app.settle() is MainActivity)
        // With the owner gone, b is the only remaining member and becomes both adminId and the
        // sole entry in members.
        assertEquals(uid(crew.b), group(id).adminId)
        assertEquals(listOf(uid(crew.b)), group(id).members)
    }
}
