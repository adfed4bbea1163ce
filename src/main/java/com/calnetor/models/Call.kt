package com.calnetor.models

/**
 * A voice or video call record in the "calls" collection. Every field has a default so Firestore
 * can build it without arguments; startTime is epoch milliseconds and duration is in seconds.
 * hiddenFor lists the users who deleted it from their own call log.
 */
data class Call(
    var callId: String = "",
    var callerId: String = "",
    var callerName: String = "",
    var callerImage: String = "",
    var receiverId: String = "",
    var receiverName: String = "",
    var receiverImage: String = "",
    var callType: CallType = CallType.VOICE,
    var callStatus: CallStatus = CallStatus.CALLING,
    var startTime: Long = System.currentTimeMillis(),
    var duration: Long = 0L,
    var hiddenFor: List<String> = emptyList()
)

enum class CallType {
    VOICE,
    VIDEO
}

/**
 * CALLING while the receiver is being rung (incoming-call listeners query it by name), ONGOING once
 * answered; the call log lists only ENDED, MISSED and REJECTED calls.
 */
enum class CallStatus {
    CALLING,
    ONGOING,
    ENDED,
    MISSED,
    REJECTED
}
