/*
 * A RecyclerView swipe callback that allows only rightward swipes and reports the swiped adapter
 * position to onReply. It is meant to be attached through attachToRecyclerView, which stores the
 * RecyclerView that onSwiped uses to redraw the swiped row back to rest. While dragging,
 * onChildDraw caps the row's offset at 100 dp and draws a reply icon that fades in and grows with
 * the offset. It also gives haptic feedback once each time the cap is reached.
 */
package com.calnetor.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.calnetor.R

class MessageSwipeController(
    context: Context,
    private val onReply: (Int) -> Unit
) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {

    /**
     * If the drawable cannot be loaded, only the row moves and no icon is drawn.
     */
    private val replyIcon: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_reply)
    /**
     * Latch that makes the haptic pulse fire once per arrival at the cap; it resets when the drag
     * falls back below the cap.
     */
    private var swipeThresholdMet = false
    private var recyclerView: RecyclerView? = null // Store reference to recyclerView

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // notifyItemChanged then rebinds the row so it returns to its unswiped position instead of
        // staying off screen.
        onReply(viewHolder.adapterPosition)
        // Reset the view state so it doesn't stay swiped
        recyclerView?.adapter?.notifyItemChanged(viewHolder.adapterPosition)
    }

    fun attachToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        ItemTouchHelper(this).attachToRecyclerView(recyclerView)
    }

    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float {
        // A swipe counts once the row has moved 30% of its width.
        return 0.3f
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        val itemView = viewHolder.itemView
        val density = recyclerView.context.resources.displayMetrics.density
        
        // Clamp the swipe offset to a maximum distance
        val maxSwipeDistance = 100 * density
        // Example: at density 3 the cap is 300 px, so a dX of 450 still draws the row at 300.
        val displacement = dX.coerceAtMost(maxSwipeDistance)

        // Check if threshold met for vibration
        if (dX >= maxSwipeDistance && !swipeThresholdMet) {
            swipeThresholdMet = true
            viewHolder.itemView.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY)
        } else if (dX < maxSwipeDistance) {
            swipeThresholdMet = false
        }

        // Draw Reply Icon
        if (dX > 0) {
            val iconSize = (28 * density).toInt()
            val iconMargin = (20 * density).toInt()
            val iconTop = itemView.top + (itemView.height - iconSize) / 2
            val iconBottom = iconTop + iconSize
            val iconLeft = itemView.left + iconMargin
            val iconRight = iconLeft + iconSize

            replyIcon?.let {
                // Scale icon as it swipes
                val scale = (displacement / maxSwipeDistance).coerceIn(0.5f, 1.2f)
                val centerX = (iconLeft + iconRight) / 2
                val centerY = (iconTop + iconBottom) / 2
                val scaledSize = (iconSize * scale).toInt()
                
                // Alpha follows the same ratio, so at 150 of 300 px the icon is drawn at 127 of
                // 255.
                it.alpha = (255 * (displacement / maxSwipeDistance)).toInt().coerceIn(0, 255)
                it.setBounds(
                    centerX - scaledSize / 2,
                    centerY - scaledSize / 2,
                    centerX + scaledSize / 2,
                    centerY + scaledSize / 2
                )
                it.draw(c)
            }
        }

        // Use the displacement for the item itself
        super.onChildDraw(c, recyclerView, viewHolder, displacement, dY, actionState, isCurrentlyActive)
    }
}
