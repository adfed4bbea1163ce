/*
 * Shows a list of avatar option strings, each with a remotely rendered preview image, and tracks
 * one selected row. The category name and the option value go into the preview URL's query, so
 * each preview shows only that one piece. A tap moves the single selected index, rebinds the old
 * and new rows so only one keeps a border, then reports the option through the callback.
 */
package com.calnetor.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calnetor.R
import com.calnetor.databinding.ItemAvatarOptionBinding

class AvatarOptionAdapter(
    private val options: List<String>,
    private val category: String,
    private val onOptionSelected: (String) -> Unit
) : RecyclerView.Adapter<AvatarOptionAdapter.ViewHolder>() {

    /**
     * Index of the bordered row; it starts at 0, so the first option looks selected before any
     * tap.
     */
    private var selectedPosition = 0

    inner class ViewHolder(val binding: ItemAvatarOptionBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemAvatarOptionBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val option = options[position]
        val context = holder.binding.root.context

        // Load individual piece preview
        val previewUrl = "https://api.dicebear.com/7.x/avataaars/png?seed=preview&$category=$option&size=96"
        // Previews are cached on disk and show the person icon until the image arrives.
        com.bumptech.glide.Glide.with(context)
            .load(previewUrl)
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
            .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
            .placeholder(R.drawable.ic_person)
            .into(holder.binding.ivOptionPreview)

        // Update selection border
        holder.binding.cardOption.strokeWidth = if (selectedPosition == position) 4 else 0

        // The click reads holder.adapterPosition at tap time rather than the bind position, since
        // rows can shift after binding; the option passed on is the one captured when the row was
        // bound.
        holder.binding.root.setOnClickListener {
            val previousPosition = selectedPosition
            selectedPosition = holder.adapterPosition
            notifyItemChanged(previousPosition)
            notifyItemChanged(selectedPosition)
            onOptionSelected(option)
        }
    }

    override fun getItemCount() = options.size
}
