/*
 * Declaration order gives compareTo the ranking SENT, DELIVERED, READ.
 */
package com.calnetor.models

/**
 * Delivery state of a sent message, in the order it advances.
 */
enum class MessageStatus {
    SENT,
    DELIVERED,
    READ
}
