package com.calnetor.activities

import androidx.recyclerview.widget.GridLayoutManager

import com.calnetor.adapters.PremiumEmojiAdapter

class EmojiSpanSizeLookup(private val adapter: PremiumEmojiAdapter) : GridLayoutManager.SpanSizeLookup() {
    /**
     * Keep 8 equal to the grid's span count. A larger size makes GridLayoutManager throw, and a
     * smaller one lets headers share a row.
     */
    override fun getSpanSize(position: Int): Int {
        // If it's a header (Category name), span the whole 8 columns
        return if (adapter.getItemViewType(position) == 0) 8 else 1
    }
}
