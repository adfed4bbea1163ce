/*
 * Builds a fixed list of wallpaper themes, shows them in a three-column grid and hands the tapped
 * theme's drawable resource ID back to the calling activity. onCreate inflates the binding, sets
 * up the toolbar, fills the list and then builds the adapter over that same list, so the grid
 * starts with every entry. Choosing a theme puts its drawable ID in the result intent under
 * EXTRA_SELECTED_DRAWABLE and finishes with RESULT_OK. Leaving through the Up button finishes
 * without setting a result, so the caller gets RESULT_CANCELED and no data.
 */
package com.calnetor.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import com.calnetor.R
import com.calnetor.adapters.WallpaperThemeAdapter
import com.calnetor.databinding.ActivityWallpaperSelectionBinding
import com.calnetor.models.WallpaperTheme
import com.calnetor.models.WallpaperType

/**
 * Activity for selecting wallpaper themes
 */
class WallpaperSelectionActivity : AppCompatActivity() {
    
    /**
     * Assigned in onCreate before any setup method reads it; touching it earlier throws because it
     * is lateinit.
     */
    private lateinit var binding: ActivityWallpaperSelectionBinding
    /**
     * The same list instance is passed to the adapter, and its order is the grid order: 15
     * gradients first, then 8 patterns, 23 entries in all.
     */
    private val wallpaperThemes = mutableListOf<WallpaperTheme>()
    
    companion object {
        // The key under which callers read the Int drawable resource ID from the result intent.
        const val EXTRA_SELECTED_DRAWABLE = "selected_drawable"
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWallpaperSelectionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        setupToolbar()
        // Must run before setupRecyclerView so the adapter is created over a list that already
        // holds every theme.
        loadWallpapers()
        setupRecyclerView()
    }
    
    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Choose Wallpaper"
    }
    
    /**
     * Appends rather than replaces, so a second call would list every theme twice.
     */
    private fun loadWallpapers() {
        wallpaperThemes.apply {
            // Gradient themes
            add(WallpaperTheme("Purple Dream", R.drawable.wallpaper_purple_gradient, WallpaperType.GRADIENT))
            add(WallpaperTheme("Ocean Breeze", R.drawable.wallpaper_ocean_gradient, WallpaperType.GRADIENT))
            add(WallpaperTheme("Sunset Vibes", R.drawable.wallpaper_sunset_gradient, WallpaperType.GRADIENT))
            add(WallpaperTheme("Sky Blue", R.drawable.wallpaper_sky_gradient, WallpaperType.GRADIENT))
            add(WallpaperTheme("Nature Fresh", R.drawable.wallpaper_nature_gradient, WallpaperType.GRADIENT))
            add(WallpaperTheme("Warm Glow", R.drawable.wallpaper_warm_gradient, WallpaperType.GRADIENT))
            add(WallpaperTheme("Dark Elegance", R.drawable.wallpaper_dark_gradient, WallpaperType.GRADIENT))
            add(WallpaperTheme("Golden Hour", R.drawable.wallpaper_golden_gradient, WallpaperType.GRADIENT))
            add(WallpaperTheme("Cool Waves", R.drawable.wallpaper_cool_gradient, WallpaperType.GRADIENT))
            add(WallpaperTheme("Pastel Dream", R.drawable.wallpaper_pastel_dream, WallpaperType.GRADIENT))
            add(WallpaperTheme("Candy", R.drawable.wallpaper_candy, WallpaperType.GRADIENT))
            add(WallpaperTheme("Midnight", R.drawable.wallpaper_midnight, WallpaperType.GRADIENT))
            add(WallpaperTheme("Lavender Sky", R.drawable.wallpaper_lavender, WallpaperType.GRADIENT))
            add(WallpaperTheme("Peach", R.drawable.wallpaper_peach, WallpaperType.GRADIENT))
            add(WallpaperTheme("Rainbow", R.drawable.wallpaper_rainbow, WallpaperType.GRADIENT))
            
            // Pattern themes
            add(WallpaperTheme("\ud83d\udc2f Tiger", R.drawable.wallpaper_tiger, WallpaperType.PATTERN))
            add(WallpaperTheme("\ud83e\udd9a Peacock", R.drawable.wallpaper_peacock, WallpaperType.PATTERN))
            add(WallpaperTheme("\ud83e\udd8b Butterfly", R.drawable.wallpaper_butterfly, WallpaperType.PATTERN))
            add(WallpaperTheme("\ud83e\udd9c Parrot", R.drawable.wallpaper_parrot, WallpaperType.PATTERN))
            add(WallpaperTheme("\ud83e\udda9 Flamingo", R.drawable.wallpaper_flamingo, WallpaperType.PATTERN))
            add(WallpaperTheme("\ud83c\udf34 Jungle", R.drawable.wallpaper_jungle, WallpaperType.PATTERN))
            add(WallpaperTheme("\ud83d\udc2c Dolphin", R.drawable.wallpaper_dolphin, WallpaperType.PATTERN))
            add(WallpaperTheme("\ud83d\udc20 Fish", R.drawable.wallpaper_fish, WallpaperType.PATTERN))
        }
    }
    
    private fun setupRecyclerView() {
        val adapter = WallpaperThemeAdapter(wallpaperThemes) { theme ->
            onThemeSelected(theme)
        }
        
        binding.recyclerViewThemes.apply {
            // Three columns: the 23 entries fill 7 full rows plus an eighth row holding the last 2
            // patterns.
            layoutManager = GridLayoutManager(this@WallpaperSelectionActivity, 3)
            // this.adapter targets the RecyclerView property, while the bare name on the right
            // resolves to the local val, because locals take precedence over receiver members
            // inside apply.
            this.adapter = adapter
        }
    }
    
    private fun onThemeSelected(theme: WallpaperTheme) {
        // Return the selected drawable resource ID
        val resultIntent = Intent().apply {
            // Only the resource ID is returned; the theme's name and type stay in this activity.
            putExtra(EXTRA_SELECTED_DRAWABLE, theme.drawableResId)
        }
        setResult(Activity.RESULT_OK, resultIntent)
        // setResult must come before finish so the caller receives the intent.
        finish()
    }
    
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // No setResult on this path, so the caller sees a cancelled result.
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
