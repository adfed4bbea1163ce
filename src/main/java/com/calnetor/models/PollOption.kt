package com.calnetor.models

/**
 * One answer of a poll message with the uids of the users who voted for it.
 */
data class PollOption(
    var text: String = "",
    var voterIds: List<String> = emptyList()
)
