// Stand-in for uCrop's crop screen (com.yalantis.ucrop.UCropActivity), which is not served here. It
// shows no editor: it crops the picked image centred to the requested aspect ratio, scales it down
// to the requested maximum size, writes it to the destination Uri in the requested format, and
// finishes with RESULT_OK and the output Uri, or with UCrop.RESULT_ERROR and the Throwable.
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import kotlin.math.roundToInt

class UCropActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringExtra(UCrop.EXTRA_TOOLBAR_TITLE)?.let { title = it }
        try {
            val (output, size) = crop()
            // Only the Uri and size go back, while uCrop's result also carries the crop aspect
            // ratio and offsets.
            setResult(RESULT_OK, Intent()
                .putExtra(UCrop.EXTRA_OUTPUT_URI, output)
                .putExtra(UCrop.EXTRA_OUTPUT_WIDTH, size.first)
                .putExtra(UCrop.EXTRA_OUTPUT_HEIGHT, size.second))
        } catch (e: Throwable) {
            setResult(UCrop.RESULT_ERROR, Intent().putExtra(UCrop.EXTRA_ERROR, e))
        }
        finish()
    }

    @Suppress("DEPRECATION")
    private fun crop(): Pair<Uri, Pair<Int, Int>> {
        val source = intent.getParcelableExtra<Uri>(UCrop.EXTRA_INPUT_URI) ?: throw IllegalArgumentException("No input Uri")
        val destination = intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI) ?: throw IllegalArgumentException("No output Uri")
        val ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f)
        val ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f)
        val maxWidth = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0)
        val maxHeight = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0)
        val format = intent.getStringExtra(UCrop.EXTRA_COMPRESSION_FORMAT)
            ?.let { name -> Bitmap.CompressFormat.values().firstOrNull { it.name == name } }
            ?: Bitmap.CompressFormat.JPEG
        val quality = intent.getIntExtra(UCrop.EXTRA_COMPRESSION_QUALITY, 90)

        // The image's size first, to decode no more pixels than the result needs.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        openInput(source).use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IOException("Cannot decode image $source")
        val (cropWidth, cropHeight) = cropSize(bounds.outWidth, bounds.outHeight, ratioX, ratioY)
        var sampleSize = 1
        if (maxWidth > 0 && maxHeight > 0) {
            while (cropWidth / (sampleSize * 2) >= maxWidth && cropHeight / (sampleSize * 2) >= maxHeight) sampleSize *= 2
        }
        // EXIF orientation is not applied, so a rotated photo stays as stored, while uCrop turns
        // it upright first.
        val decoded = openInput(source).use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sampleSize })
        } ?: throw IOException("Cannot decode image $source")

        // Centred crop to the ratio, in the decoded bitmap's pixels.
        val (width, height) = cropSize(decoded.width, decoded.height, ratioX, ratioY)
        var result = Bitmap.createBitmap(decoded, (decoded.width - width) / 2, (decoded.height - height) / 2, width, height)
        if (maxWidth > 0 && maxHeight > 0 && (width > maxWidth || height > maxHeight)) {
            val scale = minOf(maxWidth.toFloat() / width, maxHeight.toFloat() / height)
            result = Bitmap.createScaledBitmap(result, maxOf(1, (width * scale).roundToInt()), maxOf(1, (height * scale).roundToInt()), true)
        }

        openOutput(destination).use { out ->
            if (!result.compress(format, quality, out)) throw IOException("Cannot write $destination")
        }
        return destination to (result.width to result.height)
    }

    // The largest width x height of the given ratio that fits the image (the whole image without a ratio).
    private fun cropSize(width: Int, height: Int, ratioX: Float, ratioY: Float): Pair<Int, Int> {
        if (ratioX <= 0f || ratioY <= 0f) return width to height
        val ratio = ratioX / ratioY
        return if (width.toFloat() / height > ratio) {
            maxOf(1, (height * ratio).roundToInt()).coerceAtMost(width) to height
        } else {
            width to maxOf(1, (width / ratio).roundToInt()).coerceAtMost(height)
        }
    }

    private fun openInput(uri: Uri) =
        contentResolver.openInputStream(uri) ?: throw IOException("Cannot open $uri")

    private fun openOutput(uri: Uri): OutputStream =
        if (uri.scheme == "file") FileOutputStream(uri.path!!)
        else contentResolver.openOutputStream(uri) ?: throw IOException("Cannot open $uri")
}
