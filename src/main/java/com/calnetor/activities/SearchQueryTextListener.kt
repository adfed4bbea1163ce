/*
 * Filters the chat as the query changes. Only TEXT messages whose text contains the query,
 * ignoring case, stay visible. The query is also passed to the adapter. A null or empty query
 * restores the full list.
 */
package com.calnetor.activities

import androidx.appcompat.widget.SearchView

import com.calnetor.models.MessageType

class SearchQueryTextListener(private val searchView: SearchView, private val activity: ChatActivity) : SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(query: String?): Boolean {
            // Submitting only hides the keyboard, because filtering has already happened on each
            // change.
            searchView.clearFocus()
            return true
        }

        override fun onQueryTextChange(newText: String?): Boolean {
            val queryText = newText ?: ""
            activity.currentSearchQuery = queryText

            if (queryText.isNotEmpty()) {
                val filteredList = activity.messagesList.filter { 
                    it.type == MessageType.TEXT && it.message.contains(queryText, ignoreCase = true)
                }
                activity.messagesAdapter.updateMessages(filteredList)
                activity.messagesAdapter.setSearchQuery(queryText)
            } else {
                activity.messagesAdapter.updateMessages(activity.messagesList)
                activity.messagesAdapter.setSearchQuery("")
            }
            return true
        }
    }
