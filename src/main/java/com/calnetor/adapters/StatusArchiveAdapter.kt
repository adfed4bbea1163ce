/*
 * Shows the user's past statuses as archive rows with a date, caption, thumbnail or text preview,
 * and view count. Row taps go to onItemClick and delete-button taps go to onDeleteClick. The list
 * is fixed when the adapter is built.
 */
package com.calnetor.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.calnetor.databinding.ItemStatusArchiveBinding
import com.calnetor.models.Status

import java.text.SimpleDateFormat
import java.util.Locale

class StatusArchiveAdapter(
    private val statuses: List<Status>,
    private val onItemClick: (Status) -> Unit,
    private val onDeleteClick: (Status) -> Unit
) : RecyclerView.Adapter<StatusArchiveAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemStatusArchiveBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemStatusArchiveBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val status = statuses[position]
        
        // Date
        val sdf = SimpleDateFormat("MMM d, yyyy \u2022 h:mm a", Locale.getDefault())
        // timestampDate is formatted with the device's default locale as abbreviated month, day
        // and year, followed by 12-hour time with its AM/PM marker.
        holder.binding.tvDate.text = sdf.format(status.timestampDate)

        // Caption
        if (status.caption.isNotEmpty()) {
            holder.binding.tvCaption.text = status.caption
            holder.binding.tvCaption.visibility = View.VISIBLE
        } else if (status.textStatus.isNotEmpty()) {
             holder.binding.tvCaption.text = status.textStatus
             holder.binding.tvCaption.visibility = View.VISIBLE
        } else {
            holder.binding.tvCaption.visibility = View.GONE
        }

        // content
        if (status.statusType == "TEXT") {
            // For TEXT the drawable is cleared and the background colour is parsed from the stored
            // string. Image statuses hide the text view and load imageUrl center-cropped.
            holder.binding.ivStatusThumbnail.setImageDrawable(null)
            holder.binding.ivStatusThumbnail.setBackgroundColor(Color.parseColor(status.backgroundColor))
            holder.binding.tvTextStatus.text = status.textStatus
            holder.binding.tvTextStatus.visibility = View.VISIBLE
        } else {
            holder.binding.tvTextStatus.visibility = View.GONE
            Glide.with(holder.itemView.context)
                .load(status.imageUrl)
                .centerCrop()
                .into(holder.binding.ivStatusThumbnail)
        }

        // Views
        val viewCount = status.viewedBy.size
        // The singular "view" is used only for exactly 1, so 0 and 2 both read "views".
        holder.binding.tvViewsCount.text = "\ud83d\udc41\ufe0f $viewCount ${if (viewCount == 1) "view" else "views"}"

        holder.itemView.setOnClickListener { onItemClick(status) }
        // Both listeners are reassigned on every bind, so a recycled row acts on its current
        // status.
        holder.binding.btnDelete.setOnClickListener { onDeleteClick(status) }
    }

    override fun getItemCount() = statuses.size
}
