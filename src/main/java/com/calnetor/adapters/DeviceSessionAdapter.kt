/*
 * Shows one row per signed-in device session in a RecyclerView. onCreateViewHolder inflates an
 * ItemDeviceSessionBinding, and onBindViewHolder hands the session at that position to
 * ViewHolder.bind, which fills in the title, a joined info line, the location and the last-active
 * text. The row for the current device shows a label in place of the logout button. A logout tap
 * passes the whole session back through onLogoutClick.
 */
package com.calnetor.adapters

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calnetor.databinding.ItemDeviceSessionBinding
import com.calnetor.models.DeviceSession

/**
 * Reads the caller's list on every bind, so the caller changes it in place and notifies.
 */
class DeviceSessionAdapter(
    private val sessions: List<DeviceSession>,
    private val onLogoutClick: (DeviceSession) -> Unit
) : RecyclerView.Adapter<DeviceSessionAdapter.ViewHolder>() {

    inner class ViewHolder(val binding: ItemDeviceSessionBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Every bind sets each view's text and visibility both ways, because a recycled holder
         * still carries the values of the row it showed before.
         */
        fun bind(session: DeviceSession) {
            binding.tvDeviceName.text = session.deviceName.ifEmpty { session.deviceModel.ifEmpty { "Unknown device" } }

            // Empty parts are dropped before joining, and the model is left out when it equals
            // deviceName. For example, name "Desk", model "M1", androidVersion "14" and appVersion
            // "2.3" give "M1 • 14 • App 2.3", while all three empty give an empty string and the
            // line is hidden.
            val info = listOf(
                session.deviceModel.takeIf { it.isNotEmpty() && it != session.deviceName },
                session.androidVersion.takeIf { it.isNotEmpty() },
                session.appVersion.takeIf { it.isNotEmpty() }?.let { "App $it" }
            ).filterNotNull().joinToString(" • ")
            binding.tvDeviceInfo.text = info
            binding.tvDeviceInfo.visibility = if (info.isEmpty()) View.GONE else View.VISIBLE

            binding.tvLocation.text = session.location
            binding.tvLocation.visibility = if (session.location.isEmpty()) View.GONE else View.VISIBLE

            // The device in use is active now; the others show how long ago they were seen.
            binding.tvLastActive.text = if (session.isCurrentDevice) {
                "Active now"
            } else {
                "Last active " + DateUtils.getRelativeTimeSpanString(
                    session.lastActiveTime.time,
                    System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS
                )
            }

            // This device cannot be logged out from here, so it shows a label instead.
            binding.tvCurrentDevice.visibility = if (session.isCurrentDevice) View.VISIBLE else View.GONE
            binding.btnLogout.visibility = if (session.isCurrentDevice) View.GONE else View.VISIBLE
            // The listener is set again on every bind, so a recycled button reports the session it
            // now shows.
            binding.btnLogout.setOnClickListener { onLogoutClick(session) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemDeviceSessionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(sessions[position])
    }

    override fun getItemCount() = sessions.size
}
