// Stand-in for uCrop's UCrop (com.yalantis.ucrop), which is not served here: the same builder
// (of / withAspectRatio / withMaxResultSize / withOptions / start / getIntent) and result readers,
// opening UCropActivity, the stand-in crop screen.
package com.yalantis.ucrop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle

class UCrop private constructor(source: Uri, destination: Uri) {

    private val extras = Bundle().apply {
        putParcelable(EXTRA_INPUT_URI, source)
        putParcelable(EXTRA_OUTPUT_URI, destination)
    }

    /** The result's width:height; without it the image keeps its own ratio. */
    fun withAspectRatio(x: Float, y: Float): UCrop {
        extras.putFloat(EXTRA_ASPECT_RATIO_X, x)
        extras.putFloat(EXTRA_ASPECT_RATIO_Y, y)
        return this
    }

    /** The result is scaled down (never up) to fit within width x height. */
    fun withMaxResultSize(width: Int, height: Int): UCrop {
        extras.putInt(EXTRA_MAX_SIZE_X, width)
        extras.putInt(EXTRA_MAX_SIZE_Y, height)
        return this
    }

    fun withOptions(options: Options): UCrop {
        extras.putAll(options.optionBundle)
        return this
    }

    fun getIntent(context: Context): Intent =
        Intent(context, UCropActivity::class.java).putExtras(extras)

    /**
     * Always starts the crop with REQUEST_CROP as the request code. uCrop's real UCrop also has
     * overloads that take a caller-chosen request code or a Fragment; this stub offers neither.
     */
    fun start(activity: Activity) {
        activity.startActivityForResult(getIntent(activity), REQUEST_CROP)
    }

    /** What the crop screen does with the picture; the look-and-feel settings only title the screen here. */
    class Options {
        /**
         * Only the setters below fill this bundle. uCrop's real Options has many more, such as
         * setMaxBitmapSize and setAspectRatioOptions, and this stub has none of them.
         */
        val optionBundle = Bundle()

        fun setCompressionFormat(format: Bitmap.CompressFormat) = optionBundle.putString(EXTRA_COMPRESSION_FORMAT, format.name)
        fun setCompressionQuality(quality: Int) = optionBundle.putInt(EXTRA_COMPRESSION_QUALITY, quality)
        fun setHideBottomControls(hide: Boolean) = optionBundle.putBoolean(EXTRA_HIDE_BOTTOM_CONTROLS, hide)
        fun setFreeStyleCropEnabled(enabled: Boolean) = optionBundle.putBoolean(EXTRA_FREE_STYLE_CROP, enabled)
        fun setCircleDimmedLayer(circle: Boolean) = optionBundle.putBoolean(EXTRA_CIRCLE_DIMMED_LAYER, circle)
        fun setShowCropFrame(show: Boolean) = optionBundle.putBoolean(EXTRA_SHOW_CROP_FRAME, show)
        fun setShowCropGrid(show: Boolean) = optionBundle.putBoolean(EXTRA_SHOW_CROP_GRID, show)
        fun setToolbarTitle(title: String?) = optionBundle.putString(EXTRA_TOOLBAR_TITLE, title)
        fun setToolbarColor(color: Int) = optionBundle.putInt(EXTRA_TOOLBAR_COLOR, color)
        fun setToolbarWidgetColor(color: Int) = optionBundle.putInt(EXTRA_TOOLBAR_WIDGET_COLOR, color)
        fun setStatusBarColor(color: Int) = optionBundle.putInt(EXTRA_STATUS_BAR_COLOR, color)
        fun setActiveControlsWidgetColor(color: Int) = optionBundle.putInt(EXTRA_ACTIVE_CONTROLS_COLOR, color)
    }

    companion object {
        const val REQUEST_CROP = 69
        const val RESULT_ERROR = 96

        private const val PREFIX = "com.yalantis.ucrop."
        internal const val EXTRA_INPUT_URI = PREFIX + "InputUri"
        internal const val EXTRA_OUTPUT_URI = PREFIX + "OutputUri"
        internal const val EXTRA_ERROR = PREFIX + "Error"
        internal const val EXTRA_OUTPUT_WIDTH = PREFIX + "ImageWidth"
        internal const val EXTRA_OUTPUT_HEIGHT = PREFIX + "ImageHeight"
        internal const val EXTRA_ASPECT_RATIO_X = PREFIX + "AspectRatioX"
        internal const val EXTRA_ASPECT_RATIO_Y = PREFIX + "AspectRatioY"
        internal const val EXTRA_MAX_SIZE_X = PREFIX + "MaxSizeX"
        internal const val EXTRA_MAX_SIZE_Y = PREFIX + "MaxSizeY"
        internal const val EXTRA_COMPRESSION_FORMAT = PREFIX + "CompressionFormatName"
        internal const val EXTRA_COMPRESSION_QUALITY = PREFIX + "CompressionQuality"
        internal const val EXTRA_HIDE_BOTTOM_CONTROLS = PREFIX + "HideBottomControls"
        internal const val EXTRA_FREE_STYLE_CROP = PREFIX + "FreeStyleCrop"
        internal const val EXTRA_CIRCLE_DIMMED_LAYER = PREFIX + "CircleDimmedLayer"
        internal const val EXTRA_SHOW_CROP_FRAME = PREFIX + "ShowCropFrame"
        internal const val EXTRA_SHOW_CROP_GRID = PREFIX + "ShowCropGrid"
        internal const val EXTRA_TOOLBAR_TITLE = PREFIX + "UcropToolbarTitleText"
        internal const val EXTRA_TOOLBAR_COLOR = PREFIX + "ToolbarColor"
        internal const val EXTRA_TOOLBAR_WIDGET_COLOR = PREFIX + "UcropToolbarWidgetColor"
        internal const val EXTRA_STATUS_BAR_COLOR = PREFIX + "StatusBarColor"
        internal const val EXTRA_ACTIVE_CONTROLS_COLOR = PREFIX + "UcropColorControlsWidgetActive"

        @JvmStatic
        fun of(source: Uri, destination: Uri): UCrop = UCrop(source, destination)

        /** The cropped image's Uri from a RESULT_OK result. */
        @JvmStatic
        @Suppress("DEPRECATION")
        fun getOutput(intent: Intent): Uri? = intent.getParcelableExtra(EXTRA_OUTPUT_URI)

        /** Why the crop failed, from a RESULT_ERROR result. */
        @JvmStatic
        @Suppress("DEPRECATION")
        fun getError(intent: Intent): Throwable? = intent.getSerializableExtra(EXTRA_ERROR) as? Throwable
    }
}
