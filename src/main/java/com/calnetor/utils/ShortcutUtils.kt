/*
 * Builds launcher shortcuts that open ChatActivity for one contact, carrying userId, userName and
 * userImage extras. addChatShortcut asks the launcher to pin a shortcut, while
 * updateDynamicShortcuts pushes a long-lived dynamic shortcut that carries a Person and a share
 * category. Both first build the intent. They then either create the shortcut at once with a
 * default icon, or wait for Glide to load the profile image as a circle-cropped bitmap and fall
 * back to the default icon if loading fails. Pinned shortcuts use the receiver ID plus "_pin" as
 * their ID, while dynamic ones use the bare receiver ID.
 */
package com.calnetor.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.Toast
import androidx.core.app.Person
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.calnetor.R
import com.calnetor.activities.ChatActivity

object ShortcutUtils {

    fun addChatShortcut(context: Context, chatId: String, receiverId: String, receiverName: String, profileImageUrl: String?) {
        // Returns silently when pinning is unsupported, so no toast appears in that case.
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return
        }

        val shortcutIntent = Intent(context, ChatActivity::class.java).apply {
            action = Intent.ACTION_VIEW
            putExtra("userId", receiverId)
            putExtra("userName", receiverName)
            putExtra("userImage", profileImageUrl ?: "")
            // NEW_TASK is needed because the launcher starts this intent from outside any of the
            // app's tasks. CLEAR_TOP reuses an existing ChatActivity in the task by closing the
            // activities above it.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

        if (profileImageUrl.isNullOrEmpty()) {
            createShortcut(context, receiverId, receiverName, null, shortcutIntent)
        } else {
            // The application context keeps the load from being tied to the caller's lifecycle, so
            // it can finish after the calling screen is gone. Glide calls back later on the main
            // thread, so the shortcut is created asynchronously.
            Glide.with(context.applicationContext)
                .asBitmap()
                .load(profileImageUrl)
                .circleCrop()
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        createShortcut(context, receiverId, receiverName, resource, shortcutIntent)
                    }
                    // This target keeps no reference to the bitmap, so there is nothing to
                    // release.
                    override fun onLoadCleared(placeholder: Drawable?) {}
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        createShortcut(context, receiverId, receiverName, null, shortcutIntent)
                    }
                })
        }
    }

    fun updateDynamicShortcuts(context: Context, receiverId: String, receiverName: String, profileImageUrl: String?) {
        // Blank or whitespace-only names become "User", and that label is used for both the intent
        // extra and the shortcut. Other names are kept untrimmed, so " Ana " stays " Ana ".
        val finalName = if (receiverName.trim().isEmpty()) "User" else receiverName
        
        val shortcutIntent = Intent(context, ChatActivity::class.java).apply {
            action = Intent.ACTION_VIEW
            putExtra("userId", receiverId)
            putExtra("userName", finalName)
            putExtra("userImage", profileImageUrl ?: "")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

        if (profileImageUrl.isNullOrEmpty()) {
            pushShortcut(context, receiverId, finalName, null, shortcutIntent)
        } else {
            Glide.with(context.applicationContext)
                .asBitmap()
                .load(profileImageUrl)
                .circleCrop()
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        pushShortcut(context, receiverId, finalName, resource, shortcutIntent)
                    }
                    override fun onLoadCleared(placeholder: Drawable?) {}
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        pushShortcut(context, receiverId, finalName, null, shortcutIntent)
                    }
                })
        }
    }

    /**
     * The receiver ID is both the shortcut ID and the Person key, so pushing again for the same
     * receiver updates that shortcut instead of adding another.
     */
    private fun pushShortcut(context: Context, id: String, label: String, iconBitmap: Bitmap?, intent: Intent) {
        // With no bitmap this falls back to ic_person, whereas pinned shortcuts fall back to
        // ic_chat.
        val icon = iconBitmap?.let { IconCompat.createWithBitmap(it) }
            ?: IconCompat.createWithResource(context, R.drawable.ic_person)

        val person = Person.Builder()
            .setName(label)
            .setKey(id)
            .setIcon(icon)
            .build()

        // setLongLived lets the system keep the shortcut for conversation and sharing features
        // after it leaves the dynamic list. The capability binding ties it to sending a message,
        // with the receiver ID as the recipient.
        val shortcut = ShortcutInfoCompat.Builder(context, id)
            .setShortLabel(label)
            .setLongLabel(label)
            .setIcon(icon)
            .setIntent(intent)
            .setLongLived(true)
            .setPerson(person)
            .setCategories(mutableSetOf("com.calnetor.share_category"))
            .addCapabilityBinding("actions.intent.SEND_MESSAGE", "recipient", listOf(id))
            .build()

        ShortcutManagerCompat.pushDynamicShortcut(context, shortcut)
    }

    private fun createShortcut(context: Context, receiverId: String, receiverName: String, iconBitmap: Bitmap?, intent: Intent) {
        val iconCompat = if (iconBitmap != null) {
            IconCompat.createWithBitmap(iconBitmap)
        } else {
            IconCompat.createWithResource(context, R.drawable.ic_chat)
        }
        
        // The "_pin" suffix keeps this ID distinct from the dynamic shortcut pushed for the same
        // receiver.
        val shortcutInfo = ShortcutInfoCompat.Builder(context, receiverId + "_pin")
            .setShortLabel(receiverName)
            .setLongLabel(receiverName)
            .setIcon(iconCompat)
            .setIntent(intent)
            .build()

        // No callback is passed and the request is asynchronous, so the toast only confirms that
        // the request was sent, not that the user accepted the pin.
        ShortcutManagerCompat.requestPinShortcut(context, shortcutInfo, null)
        
        Toast.makeText(context, "Shortcut request sent to Home Screen", Toast.LENGTH_SHORT).show()
    }
}
