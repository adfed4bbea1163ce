package com.calnetor.models

import com.google.firebase.firestore.ServerTimestamp
import java.util.Date

/**
 * A user's request for an account info report, one per user in "account_info_requests".
 * status goes "PENDING" -> "PROCESSING" -> "READY"; requestedAt is set by the server on write.
 */
data class AccountReportRequest(
    var userId: String = "",
    var status: String = "PENDING",
    @ServerTimestamp var requestedAt: Date? = null
)
