/*
 * Defines the three kinds of row NewChatAdapter shows: actions with id and icon, headers, and
 * contacts.
 */
package com.calnetor.adapters

import com.calnetor.models.User

sealed class NewChatItem {
    data class ActionItem(val id: Int, val title: String, val iconRes: Int, val showQrButton: Boolean = false) : NewChatItem()
    data class HeaderItem(val title: String) : NewChatItem()
    data class ContactItem(val user: User) : NewChatItem()
}
