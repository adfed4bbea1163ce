/*
 * Animates a burst of one symbol rising from below the bottom edge with a sideways wobble and
 * fading near the top. startRain seeds items into the shared list and requests a draw. Each onDraw
 * call moves every item one step, draws it, drops finished ones and schedules the next frame while
 * any remain, so the animation stops by itself once the list is empty.
 */
package com.calnetor.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import java.util.Random
import java.util.concurrent.CopyOnWriteArrayList

class EmojiRainView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private data class EmojiItem(
        val text: String,
        var x: Float,
        var y: Float,
        val speed: Float,
        val size: Float,
        val xOffset: Float,
        var wobble: Float = 0f,
        val wobbleSpeed: Float
    )

    // Thread-safe liste
    private val emojis = CopyOnWriteArrayList<EmojiItem>()
    private val random = Random()
    private val paint = Paint().apply { isAntiAlias = true }

    // Dışarıdan sadece bu çağrılacak
    fun startRain(emoji: String) {
        val count = 12 
        
        for (i in 0 until count) {
            val fontSize = 60f + random.nextFloat() * 60f 
            val startX = random.nextFloat() * width
            // Items start 0 to 300 px below the bottom edge so they enter from off screen at
            // different moments.
            val startY = height + random.nextFloat() * 300f 
            
            val speed = 15f + random.nextFloat() * 15f 
            val wobbleSpeed = 0.05f + random.nextFloat() * 0.1f

            emojis.add(EmojiItem(emoji, startX, startY, speed, fontSize, startX, 0f, wobbleSpeed))
        }
        
        // The list is capped at 100 by dropping the oldest entries from the front, so 105 items
        // lose the first 5.
        if (emojis.size > 100) {
            val keepCount = 100
            val removeCount = emojis.size - keepCount
            for (i in 0 until removeCount) {
                if (emojis.isNotEmpty()) emojis.removeAt(0)
            }
        }

        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (emojis.isEmpty()) return

        // The copy-on-write list iterates over a snapshot, so emojis.remove(item) inside the loop
        // does not disturb this iterator.
        val iterator = emojis.iterator()
        var hasVisibleEmojis = false

        while (iterator.hasNext()) {
            val item = iterator.next()
            
            item.y -= item.speed
            item.wobble += item.wobbleSpeed
            // x swings up to 50 px either side of the start column, the phase advancing by
            // wobbleSpeed each frame.
            item.x = item.xOffset + (kotlin.math.sin(item.wobble.toDouble()) * 50f).toFloat()

            // ALFA HESAPLAMA
            // Sadece yukarı çıkarken kaybolsun (ekranın üst üçte birine gelince)
            // Aşağı inerken (alttan girerken) hemen tam görünür olsun
            var alphaVal = 255
            if (item.y < height / 3) {
                // With height 900 the fade zone is 300 px, and y 150 gives alpha 127; negative y
                // clamps to 0.
                alphaVal = (255 * (item.y / (height / 3))).toInt().coerceIn(0, 255)
            }
            
            paint.alpha = alphaVal
            paint.textSize = item.size

            // Tamamen ekran üstüne çıkana kadar çiz
            if (item.y + item.size > 0 && alphaVal > 0) {
                canvas.drawText(item.text, item.x, item.y, paint)
                hasVisibleEmojis = true
            } else {
                emojis.remove(item)
            }
        }

        // Frames keep being requested at display rate until the list is empty.
        if (hasVisibleEmojis || emojis.isNotEmpty()) {
            postInvalidateOnAnimation()
        }
    }
}
