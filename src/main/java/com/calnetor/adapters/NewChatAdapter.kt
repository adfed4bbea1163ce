/*
 * Builds a mixed list of action rows, section headers and contact rows from NewChatItem entries.
 * getItemViewType maps each item's subclass to a type constant, onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder branches on the holder class and casts the item
 * at that position. Action taps report the action's id, contact taps report the User, and the
 * optional QR callback serves actions that ask for a QR button. The items list is fixed at
 * construction.
 */
package com.calnetor.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calnetor.R
import com.calnetor.models.User
import de.hdodenhof.circleimageview.CircleImageView

class NewChatAdapter(
    private val items: List<NewChatItem>,
    private val onActionClick: (Int) -> Unit,
    private val onContactClick: (User) -> Unit,
    private val onQrScanClick: (() -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * These view type ids must stay distinct and each match a case in onCreateViewHolder,
         * because RecyclerView reuses holders only between items of the same type.
         */
        const val TYPE_ACTION = 0
        const val TYPE_HEADER = 1
        const val TYPE_CONTACT = 2
    }

    override fun getItemViewType(position: Int): Int {
        // The when is exhaustive over the sealed class, so a new NewChatItem subclass will not
        // compile here until it is given a type.
        return when (items[position]) {
            is NewChatItem.ActionItem -> TYPE_ACTION
            is NewChatItem.HeaderItem -> TYPE_HEADER
            is NewChatItem.ContactItem -> TYPE_CONTACT
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_ACTION -> {
                val view = inflater.inflate(R.layout.item_new_chat_action, parent, false)
                ActionViewHolder(view)
            }
            TYPE_HEADER -> {
                val view = inflater.inflate(R.layout.item_emoji_header, parent, false)
                HeaderViewHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.item_contact_new_chat, parent, false)
                ContactViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (holder) {
            is ActionViewHolder -> {
                // The cast holds because the holder class was chosen from this same item's view
                // type, and changing one mapping without the other would throw ClassCastException.
                val action = item as NewChatItem.ActionItem
                holder.title.text = action.title
                holder.icon.setImageResource(action.iconRes)
                holder.itemView.setOnClickListener {
                    onActionClick(action.id)
                }
                
                // Handle QR button visibility and click
                if (action.showQrButton && onQrScanClick != null) {
                    holder.qrButton.visibility = View.VISIBLE
                    holder.qrButton.setOnClickListener {
                        onQrScanClick.invoke()
                    }
                } else {
                    holder.qrButton.visibility = View.GONE
                }
            }
            is HeaderViewHolder -> {
                val header = item as NewChatItem.HeaderItem
                holder.title.text = header.title
            }
            is ContactViewHolder -> {
                val contact = item as NewChatItem.ContactItem
                holder.bind(contact.user)
                holder.itemView.setOnClickListener {
                    onContactClick(contact.user)
                }
            }
        }
    }

    override fun getItemCount(): Int = items.size

    class ActionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.ivActionIcon)
        val title: TextView = view.findViewById(R.id.tvActionTitle)
        val qrButton: ImageView = view.findViewById(R.id.ivQrCode)
    }

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tvHeaderName)
    }

    class ContactViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The views are looked up once per holder, so later binds reuse them without searching the
         * layout again.
         */
        val image: CircleImageView = view.findViewById(R.id.ivUserImage)
        val name: TextView = view.findViewById(R.id.tvUserName)
        val status: TextView = view.findViewById(R.id.tvUserStatus)

        fun bind(user: User) {
            name.text = user.displayName
            status.text = user.status
            Glide.with(itemView.context)
                .load(user.profileImageUrl)
                .placeholder(R.drawable.ic_person)
                .into(image)
        }
    }
}
