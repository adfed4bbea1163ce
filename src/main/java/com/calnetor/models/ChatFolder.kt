/*
 * Describes a named folder listing included IDs, optionally flagged as system.
 */
package com.calnetor.models

data class ChatFolder(
    val id: String = "",
    val name: String = "",
    val includedIds: List<String> = emptyList(),
    val isSystem: Boolean = false
)
