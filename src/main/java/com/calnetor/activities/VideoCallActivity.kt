/*
 * Reuses the whole call flow of VoiceCallActivity and changes only the layout, two extra buttons
 * and three hooks. The parent calls inflateViews before setupButtons, so the video binding exists
 * by the time setupButtons and updateControlIcons use it. The camera and video flags live only on
 * this screen and change nothing but how the local view is drawn.
 */
package com.calnetor.activities

import android.view.View
import com.calnetor.R
import com.calnetor.databinding.ActivityVideoCallBinding
import com.calnetor.models.CallType

/**
 * Video call screen: the voice call screen's call (calls/<id>, ringing, answer, reject, end,
 * missed, the CALL message) on the video layout. The two renderers hold the place of the local
 * and remote video: switching camera flips the local mirror, toggling video hides the local view.
 */
class VideoCallActivity : VoiceCallActivity() {

    companion object {
        /** True while a video call screen holds a call, so no second call screen is opened. */
        @JvmStatic
        fun isActive(): Boolean = activeType == CallType.VIDEO
    }

    /**
     * This override makes the parent set activeType to VIDEO, write VIDEO into the call record and
     * use the video icon and wording in texts.
     */
    override val callType = CallType.VIDEO

    private lateinit var video: ActivityVideoCallBinding
    private var isFrontCamera = true
    private var isVideoEnabled = true

    override fun inflateViews(): CallViews {
        video = ActivityVideoCallBinding.inflate(layoutInflater)
        return video.run {
            CallViews(root, btnAnswer, btnEndCall, btnMute, btnReject, btnSpeaker, chronometer, ivCallerImage,
                layoutIncoming, layoutOngoing, tvCallStatus, tvCallerName)
        }
    }

    override fun setupButtons() {
        video.btnSwitchCamera.setOnClickListener { switchCamera() }
        video.btnToggleVideo.setOnClickListener { toggleVideo() }
        // The remote view stays hidden until onCallConnected shows it.
        video.remoteView.visibility = View.INVISIBLE
        super.setupButtons()
    }

    override fun onCallConnected() {
        video.remoteView.visibility = View.VISIBLE
        video.ivCallerImage.visibility = View.GONE
    }

    /**
     * The parent calls this from setupButtons and from the mute and speaker toggles, and the two
     * local toggles call it too, so the local view's mirror and visibility are reapplied on each
     * of them.
     */
    override fun updateControlIcons() {
        super.updateControlIcons()
        video.btnToggleVideo.setImageResource(if (isVideoEnabled) R.drawable.ic_videocam else R.drawable.ic_videocam_off)
        // The front camera's picture is shown mirrored, as in a mirror.
        video.localView.scaleX = if (isFrontCamera) -1f else 1f
        video.localView.visibility = if (isVideoEnabled) View.VISIBLE else View.INVISIBLE
    }

    private fun switchCamera() {
        isFrontCamera = !isFrontCamera
        updateControlIcons()
    }

    private fun toggleVideo() {
        isVideoEnabled = !isVideoEnabled
        updateControlIcons()
    }
}
