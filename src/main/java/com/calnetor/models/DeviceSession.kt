/*
 * Records one device's login session details as a mutable data class.
 */
package com.calnetor.models

import java.util.Date

/**
 * Every property has a default, so a no-argument instance works; both Date fields default to the
 * moment the object is created.
 */
data class DeviceSession(
    var sessionId: String = "",
    var userId: String = "",
    var deviceId: String = "",
    var deviceName: String = "",
    var deviceModel: String = "",
    var androidVersion: String = "",
    var appVersion: String = "",
    var loginTime: Date = Date(),
    var lastActiveTime: Date = Date(),
    var ipAddress: String = "",
    var location: String = "",
    var isCurrentDevice: Boolean = false
)
