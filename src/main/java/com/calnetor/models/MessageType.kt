/*
 * Stored by name, so renaming a constant changes the written value.
 */
package com.calnetor.models

/**
 * Kind of a chat message; stored by name in the message's "type" field.
 */
enum class MessageType {
    TEXT,
    IMAGE,
    IMAGE_TEXT,
    AUDIO,
    POLL,
    CALL
}
