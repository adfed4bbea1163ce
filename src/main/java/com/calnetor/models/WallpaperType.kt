/*
 * Lists the three kinds a wallpaper theme can have.
 */
package com.calnetor.models

enum class WallpaperType { GRADIENT, SOLID, PATTERN }
