/*
 * Shows emoji categories as one scrolling list in which each category name is a header row
 * followed by its emoji rows. The init block flattens the categories once into items. View type,
 * binding and the lookup helpers all index into that same list, so positions stay fixed for the
 * adapter's life. Tapping an emoji row passes its string to onEmojiClick.
 */
package com.calnetor.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calnetor.R
import com.calnetor.utils.EmojiHelper

class PremiumEmojiAdapter(
    private val categories: List<EmojiHelper.EmojiCategory>,
    private val onEmojiClick: (String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_EMOJI = 1
    }

    /**
     * Flat rows in display order. For example, category A with [x, y] and category B with [z] give
     * [A, x, y, B, z].
     */
    private val items = mutableListOf<Any>()

    init {
        categories.forEach {
            items.add(it.name)
            items.addAll(it.emojis)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A row counts as a header by its value, not its position: it must be a String equal to
        // some category's name, so every call scans the categories.
        return if (items[position] is String && categories.any { it.name == items[position] }) TYPE_HEADER else TYPE_EMOJI
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_HEADER) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_emoji_header, parent, false)
            HeaderViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_emoji, parent, false)
            EmojiViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            holder.title.text = items[position] as String
        } else if (holder is EmojiViewHolder) {
            holder.emoji.text = items[position] as String
            holder.itemView.setOnClickListener { onEmojiClick(items[position] as String) }
        }
    }

    override fun getItemCount(): Int = items.size

    fun getPositionOfCategory(categoryName: String): Int {
        // Returns -1 when no row matches; with the example above, B gives 3.
        return items.indexOfFirst { it is String && it == categoryName }
    }

    fun getItemAt(position: Int): Any {
        return items[position]
    }

    /**
     * With [A, x, y, B, z], position 2 steps back through 2, 1 and 0 and returns A, while position
     * 4 stops at 3 and returns B.
     */
    fun getCategoryForPosition(position: Int): String {
        // Walk back to the nearest header at or before this position
        for (i in position downTo 0) {
            if (getItemViewType(i) == TYPE_HEADER) {
                return items[i] as String
            }
        }
        // Reached only when no header lies at or before position; with no categories the result is
        // empty.
        return categories.firstOrNull()?.name ?: ""
    }

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tvHeaderName)
    }

    class EmojiViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val emoji: TextView = view.findViewById(R.id.tvEmoji)
    }
}
