/*
 * Gives list screens a swipe gesture with painted feedback. ItemTouchHelper calls onChildDraw on
 * every frame of a swipe with the row's horizontal offset. The callback paints the uncovered strip
 * and its icon, then the default handling moves the row. The four drawables are loaded once from
 * the construction context, and any that is missing is simply not painted.
 */
package com.calnetor.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.calnetor.R

/**
 * Swipe actions on list rows: a left swipe uncovers a delete action, a right swipe a call action.
 * Reordering is off. Subclasses decide what each direction does in onSwiped.
 */
abstract class SwipeToActionCallback(context: Context) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    private val deleteBackground: Drawable? = ContextCompat.getDrawable(context, R.drawable.bg_swipe_delete)
    private val deleteIcon: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_delete_white)
    private val callBackground: Drawable? = ContextCompat.getDrawable(context, R.drawable.bg_swipe_call)
    private val callIcon: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_call_white)

    /**
     * The constructor passes 0 drag directions, so no drag starts, and returning false refuses any
     * move.
     */
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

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
        // Both sizes are 24 dp in pixels. At density 2 they are 48 px, and a 144 px row at top 0
        // gives iconTop 48, centring the icon vertically.
        val density = recyclerView.context.resources.displayMetrics.density
        val iconSize = (24 * density).toInt()
        val iconMargin = (24 * density).toInt()
        val iconTop = itemView.top + (itemView.height - iconSize) / 2

        // The uncovered strip is painted behind the row, with the icon near the edge it leaves.
        if (dX > 0) {
            // The strip grows from the left edge by dX, the distance swiped so far.
            callBackground?.setBounds(itemView.left, itemView.top, itemView.left + dX.toInt(), itemView.bottom)
            callBackground?.draw(c)
            val iconLeft = itemView.left + iconMargin
            callIcon?.setBounds(iconLeft, iconTop, iconLeft + iconSize, iconTop + iconSize)
            // The icon is drawn only once the strip is wider than the margin, so it never shows on
            // a strip too narrow to hold it.
            if (dX > iconMargin) callIcon?.draw(c)
        } else if (dX < 0) {
            deleteBackground?.setBounds(itemView.right + dX.toInt(), itemView.top, itemView.right, itemView.bottom)
            deleteBackground?.draw(c)
            val iconRight = itemView.right - iconMargin
            deleteIcon?.setBounds(iconRight - iconSize, iconTop, iconRight, iconTop + iconSize)
            // dX is negative here, so -dX is the strip's width.
            if (-dX > iconMargin) deleteIcon?.draw(c)
        }

        // Called last: the default handling moves the row by dX over the strip painted here.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}
