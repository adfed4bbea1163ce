/*
 * On each scroll, finds the category of the first visible emoji grid cell and tints the category
 * buttons. The matching button turns green and all the others turn grey.
 */
package com.calnetor.activities

import android.view.View
import android.widget.ImageButton

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calnetor.adapters.PremiumEmojiAdapter

class EmojiCategoryScrollListener(
        private val adapter: PremiumEmojiAdapter,
        private val categoryButtons: Map<Int, String>,
        private val view: View
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // The cast throws ClassCastException if the RecyclerView uses any other layout manager.
        val layoutManager = recyclerView.layoutManager as GridLayoutManager
        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        if (firstVisible != RecyclerView.NO_POSITION) {
            var category =
                when (val item = adapter.getItemAt(firstVisible)) {
                    is String -> {
                        // If the first item is a category title, use it
                        if (item.length > 2) item else adapter.getCategoryForPosition(firstVisible)
                    }
                    else -> adapter.getCategoryForPosition(firstVisible)
                }

            categoryButtons.forEach { (id, catName) ->
                val color = if (catName == category) 0xFF075E54.toInt() else 0xFF808080.toInt()
                (view.findViewById<View>(id) as? ImageButton)?.setColorFilter(color)
            }
        }
    }
}
