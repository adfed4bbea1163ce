package com.calnetor.activities

import java.util.TimerTask

/**
 * TimerTask to reset typing status after inactivity
 */
class TypingStatusTask(private val activity: ChatActivity) : TimerTask() {
    /**
     * Runs on the Timer's own thread, not the main thread.
     */
    override fun run() {
        activity.updateTypingStatus(false)
    }
}
