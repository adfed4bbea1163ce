/*
 * Shows wallpaper themes in a RecyclerView, each row an ItemWallpaperThemeBinding with a preview
 * from the theme's drawable resource and its name. A tap on a row hands that theme to
 * onThemeClick. The list is read by position on every bind, so changes to it show only after the
 * caller notifies the adapter.
 */
package com.calnetor.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calnetor.databinding.ItemWallpaperThemeBinding
import com.calnetor.models.WallpaperTheme

class WallpaperThemeAdapter(
    private val themes: List<WallpaperTheme>,
    private val onThemeClick: (WallpaperTheme) -> Unit
) : RecyclerView.Adapter<WallpaperThemeAdapter.ViewHolder>() {

    inner class ViewHolder(val binding: ItemWallpaperThemeBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(theme: WallpaperTheme) {
            binding.ivWallpaperPreview.setImageResource(theme.drawableResId)
            binding.tvWallpaperName.text = theme.name
            // The listener is replaced on each bind, so a recycled row reports the theme it now
            // shows.
            binding.root.setOnClickListener { onThemeClick(theme) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemWallpaperThemeBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(themes[position])
    }

    override fun getItemCount() = themes.size
}
