/*
 * Mutable record of one report with its reporter and target details, reason, description, creation
 * time and status.
 */
package com.calnetor.models

/**
 * Every property has a default, so a no-argument constructor exists, and timestamp is read from
 * the clock at each construction unless passed.
 */
data class Report(
    var reportId: String = "",
    var reporterId: String = "",
    var reporterName: String = "",
    var reporterUsername: String = "",
    var targetId: String = "",
    var targetName: String = "",
    var targetUsername: String = "",
    var targetType: String = "",
    var reason: String = "",
    var description: String = "",
    var timestamp: Long = System.currentTimeMillis(),
    var status: String = "pending"
)
