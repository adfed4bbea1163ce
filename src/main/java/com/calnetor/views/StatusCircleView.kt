/*
 * Draws a ring whose segments show how many statuses exist and how many were viewed. setStatusInfo
 * stores the counts and requests a redraw, and onDraw reads them. A count of zero or less draws
 * nothing, one draws a full ring, and more draw equal gapped arcs from the top, with viewed
 * segments first in grey.
 */
package com.calnetor.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.calnetor.R

class StatusCircleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var isMe = false
    private var statusCount = 0
    private var viewedCount = 0
    
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = 8f
    }

    private val rectF = RectF()
    private val unviewedColor = context.getColor(R.color.primary)
    private val viewedColor = Color.LTGRAY
    private val gapAngle = 4f // Gap between status segments

    fun setStatusInfo(count: Int, viewed: Int, isMe: Boolean = false) {
        this.statusCount = count
        this.viewedCount = viewed
        this.isMe = isMe
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        
        val w = width.toFloat()
        val h = height.toFloat()
        // Insets the oval by half the 8 px stroke plus 2 px, 6 px in all, so the ring is not
        // clipped at the view edges.
        val padding = paint.strokeWidth / 2 + 2f
        rectF.set(padding, padding, w - padding, h - padding)

        // The oval is set before this check, but a count of zero or less leaves the view blank.
        if (statusCount <= 0) return

        if (statusCount == 1) {
            // Single status: full ring with color based on viewed state
            paint.color = if (viewedCount > 0) viewedColor else unviewedColor
            canvas.drawArc(rectF, 0f, 360f, false, paint)
        } else {
            // Multiple statuses: segmented ring
            val sweepAngle = (360f / statusCount) - gapAngle
            
            for (i in 0 until statusCount) {
                // Angles start at 3 o'clock, so -90 moves the first segment to 12 o'clock; with 4
                // statuses each slot is 90°, the sweep 86° and the first arc runs from -88° to
                // -2°.
                val startAngle = (i * (360f / statusCount)) - 90f + (gapAngle / 2)
                
                // The first viewedCount segments are drawn as viewed
                if (i < viewedCount) {
                    paint.color = viewedColor
                } else {
                    paint.color = unviewedColor
                }
                
                canvas.drawArc(rectF, startAngle, sweepAngle, false, paint)
            }
        }
    }
}
