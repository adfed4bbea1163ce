/*
 * Connects the search menu item to the chat. Expanding opens and focuses the query field.
 * Collapsing clears the query and restores the full, unhighlighted message list.
 */
package com.calnetor.activities

import android.view.MenuItem

import androidx.appcompat.widget.SearchView

class SearchExpandListener(private val searchView: SearchView?, private val activity: ChatActivity) : MenuItem.OnActionExpandListener {
    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        searchView?.isIconified = false
        searchView?.requestFocus()
        return true
    }

    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        activity.currentSearchQuery = ""
        activity.messagesAdapter.updateMessages(activity.messagesList)
        activity.messagesAdapter.setSearchQuery("")
        return true
    }
}
