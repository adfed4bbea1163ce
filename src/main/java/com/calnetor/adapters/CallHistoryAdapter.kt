/*
 * Renders the call log from the current user's side: each row shows the other party's name and
 * photo, a direction icon, the start time and a status or duration. Direction comes from comparing
 * the caller id with currentUserId, and that choice picks the name, image and icon. Rows raise
 * callbacks for voice or video redial, profile taps, a plain tap that repeats the logged call
 * type, and a long press that asks to delete the entry. The adapter has no method to change its
 * list.
 */
package com.calnetor.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calnetor.R
import com.calnetor.models.Call
import com.calnetor.models.CallStatus
import com.calnetor.models.CallType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CallHistoryAdapter(
    private val calls: List<Call>,
    private val currentUserId: String,
    private val onCallClick: (Call, CallType) -> Unit,
    private val onProfileClick: (Call) -> Unit,
    private val onDeleteLog: (Call) -> Unit
) : RecyclerView.Adapter<CallHistoryAdapter.CallViewHolder>() {

    inner class CallViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivProfile: ImageView = itemView.findViewById(R.id.ivProfile)
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val tvCallInfo: TextView = itemView.findViewById(R.id.tvCallInfo)
        val ivCallDirection: ImageView = itemView.findViewById(R.id.ivCallDirection)
        val btnVideoCall: ImageView = itemView.findViewById(R.id.btnVideoCall)
        val btnVoiceCall: ImageView = itemView.findViewById(R.id.btnVoiceCall)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CallViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_call_history, parent, false)
        return CallViewHolder(view)
    }

    override fun onBindViewHolder(holder: CallViewHolder, position: Int) {
        val call = calls[position]
        val context = holder.itemView.context

        // Only a call the current user placed counts as outgoing; any other call, even one where
        // neither id matches, is treated as incoming and shows the caller.
        val isOutgoing = call.callerId == currentUserId
        val otherUserName = if (isOutgoing) call.receiverName else call.callerName
        val otherUserImage = if (isOutgoing) call.receiverImage else call.callerImage

        holder.tvName.text = otherUserName.ifEmpty { "Unknown" }

        // An empty image URL skips Glide and sets the placeholder directly, which also replaces
        // any photo left in a recycled row.
        if (otherUserImage.isNotEmpty()) {
            Glide.with(context)
                .load(otherUserImage)
                .circleCrop()
                .placeholder(R.drawable.ic_person)
                .into(holder.ivProfile)
        } else {
            holder.ivProfile.setImageResource(R.drawable.ic_person)
        }

        // Call Status & Direction Icon
        val iconRes: Int
        val iconTint: Int
        
        // Only an incoming missed call gets the red missed icon; a missed outgoing call falls
        // through to the outgoing arrow.
        if (call.callStatus == CallStatus.MISSED && !isOutgoing) {
            iconRes = R.drawable.ic_call_missed
            iconTint = android.graphics.Color.RED
        } else if (isOutgoing) {
            iconRes = R.drawable.ic_call_outgoing
            iconTint = context.getColor(R.color.primary)
        } else {
            iconRes = R.drawable.ic_call_incoming
            iconTint = context.getColor(R.color.primary)
        }
        
        holder.ivCallDirection.setImageResource(iconRes)
        holder.ivCallDirection.setColorFilter(iconTint)

        // Time & Duration
        val timeFormat = SimpleDateFormat("MMM dd, hh:mm a", Locale.getDefault())
        val timeStr = timeFormat.format(Date(call.startTime))
        
        val statusStr = when (call.callStatus) {
            CallStatus.MISSED -> "Missed"
            CallStatus.REJECTED -> "Declined"
            CallStatus.ENDED -> {
                // Duration is treated as seconds: 125 gives 2 minutes and 5 seconds, shown as
                // 2:05. An ended call with zero duration shows Ended, and any status not listed
                // gives an empty string.
                if (call.duration > 0) {
                    val mins = call.duration / 60
                    val secs = call.duration % 60
                    String.format("%d:%02d", mins, secs)
                } else "Ended"
            }
            else -> ""
        }
        
        holder.tvCallInfo.text = "$timeStr • $statusStr"

        holder.btnVoiceCall.setOnClickListener { onCallClick(call, CallType.VOICE) }
        holder.btnVideoCall.setOnClickListener { onCallClick(call, CallType.VIDEO) }
        holder.ivProfile.setOnClickListener { onProfileClick(call) }
        
        // A plain row tap redials with the call's original type, while the two buttons force voice
        // or video.
        holder.itemView.setOnClickListener { onCallClick(call, call.callType) }
        holder.itemView.setOnLongClickListener {
            onDeleteLog(call)
            // Returning true marks the long press as handled, so no click follows it.
            true
        }
    }

    override fun getItemCount() = calls.size
}
