/*
 * Holds a named wallpaper drawable and its kind, gradient by default.
 */
package com.calnetor.models

data class WallpaperTheme(
    val name: String,
    val drawableResId: Int,
    val type: WallpaperType = WallpaperType.GRADIENT
)
