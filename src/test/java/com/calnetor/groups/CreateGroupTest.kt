package com.calnetor.groups

import com.calnetor.R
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
        assertEquals(setOf(uid(crew.owner), uid(crew.b), uid(crew.c)), g.members.toSet())
        assertTrue(g.groupImageUrl, g.groupImageUrl.startsWith("http"))
        assertEquals("3 members", chat.findViewById<android.widget.TextView>(R.id.tvGroupMembers).text.toString())
    }
}
