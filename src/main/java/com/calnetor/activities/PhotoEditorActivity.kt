/*
 * Lets the user edit a photo received as a URI: the image is loaded into a preview, a color filter
 * can be applied to it, and draggable text, emoji stickers and @mentions can be placed over it.
 * When the user sends, the image container is flattened into a JPEG in the cache, and its URI is
 * returned along with the caption and the mentioned user ids. Each overlay is a TextView added to
 * layoutImageContainer, and all of them share the DraggableTouchListener behavior: a tap opens the
 * text dialog, and dropping the view on the trash bin deletes it. mentionedUserIds and
 * mentionedUserNames are parallel lists. addMention adds to both, the delete path removes from
 * both at the same index, and each mention overlay carries its uid in its tag.
 */
package com.calnetor.activities

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Rect
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.QuerySnapshot
import com.calnetor.R
import com.calnetor.databinding.ActivityPhotoEditorBinding
import com.calnetor.models.User
import com.calnetor.utils.FirebaseUtils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class PhotoEditorActivity : AppCompatActivity() {

    /**
     * Assigned first in onCreate; the insets listener, setup methods and every inner class read
     * views through it.
     */
    private lateinit var binding: ActivityPhotoEditorBinding
    /**
     * Comes from the "imageUri" extra; a null value ends the activity before any setup runs.
     */
    private var originalUri: Uri? = null
    /**
     * The decoded full-size image. FilterAdapter also reads it to draw thumbnails, and it stays
     * null if decoding failed.
     */
    private var currentBitmap: Bitmap? = null
    /**
     * The last filter picked; it is null after choosing "Original", which clears the preview's
     * filter.
     */
    private var currentFilter: ColorMatrixColorFilter? = null

    /**
     * Built on first access in setupFilters, when the five filter matrices are also created.
     */
    private val filterAdapter by lazy { FilterAdapter(::onFilterSelected) }
    /**
     * Kept index-aligned with mentionedUserNames, so an id and its display name always share a
     * position. The picker filters out ids already here, which keeps duplicates out.
     */
    private val mentionedUserIds = mutableListOf<String>()
    private val mentionedUserNames = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPhotoEditorBinding.inflate(layoutInflater)
        setContentView(binding.root)

        window.statusBarColor = android.graphics.Color.BLACK
        window.navigationBarColor = android.graphics.Color.BLACK
        
        // Pad the top tools and the caption bar past the system bars
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
             
            // Top Toolbar - Push down past status bar
            binding.layoutTopTools.setPadding(
                binding.layoutTopTools.paddingLeft,
                systemBars.top + 8.dpToPx(),
                binding.layoutTopTools.paddingRight,
                binding.layoutTopTools.paddingBottom
            )
 
            // Bottom Caption Bar - Push up past nav bar
            binding.layoutCaption.setPadding(
                binding.layoutCaption.paddingLeft,
                binding.layoutCaption.paddingTop,
                binding.layoutCaption.paddingRight,
                systemBars.bottom + 8.dpToPx()
            )
            
            // The insets are returned as received, so they are still passed on after the padding
            // is applied here.
            insets
        }

        originalUri = intent.getParcelableExtra("imageUri")
        // Finishing and returning here means setupImage, setupFilters and setupListeners never run
        // without an image.
        if (originalUri == null) {
            finish()
            return
        }

        setupImage()
        setupFilters()
        setupListeners()
    }
    
    // Converts dp to pixels
    private fun Int.dpToPx(): Int = (this * resources.displayMetrics.density).toInt()

    /**
     * Decodes the whole image on the calling thread. On IOException it shows a toast and requests
     * finish, but onCreate still goes on to call setupFilters and setupListeners.
     */
    private fun setupImage() {
        try {
            currentBitmap = MediaStore.Images.Media.getBitmap(contentResolver, originalUri)
            binding.ivPreview.setImageBitmap(currentBitmap)
        } catch (e: IOException) {
            e.printStackTrace()
            Toast.makeText(this, "Failed to load image", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * A horizontal strip whose items call onFilterSelected through the lazily built adapter.
     */
    private fun setupFilters() {
        binding.rvFilters.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.rvFilters.adapter = filterAdapter
    }

    private fun setupListeners() {
        binding.btnClose.setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }

        binding.btnFilter.setOnClickListener {
            // Each tap flips the filter strip between VISIBLE and GONE.
            binding.rvFilters.visibility = if (binding.rvFilters.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }

        binding.btnSticker.setOnClickListener { showEmojiBottomSheet() }

        binding.btnText.setOnClickListener { showAddTextDialog() }

        binding.btnMention.setOnClickListener { showMentionPicker() }

        binding.fabSend.setOnClickListener {
            saveAndFinish()
        }
    }

    /**
     * Runs as two asynchronous steps. It first reads contacts whose addedByUserId is the current
     * user, then loads the matching users documents, and only then shows the picker. With no
     * signed-in user it returns without any message.
     */
    private fun showMentionPicker() {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return

        FirebaseUtils.getFirestore().collection("contacts")
            .whereEqualTo("addedByUserId", currentUserId)
            .get()
            .addOnSuccessListener { contactsSnapshot ->
                val contactUids = contactsSnapshot.documents.mapNotNull { it.getString("userId") }
                
                if (contactUids.isEmpty()) {
                    Toast.makeText(this, "No contacts to mention", Toast.LENGTH_SHORT).show()
                    return@addOnSuccessListener
                }

                // The uid list is split into groups of at most ten, with one whereIn query per
                // group. For example, 23 uids make three queries covering 10, 10 and 3 uids.
                val userQueries = contactUids.chunked(10).map { chunk ->
                    FirebaseUtils.getFirestore().collection("users")
                        .whereIn("uid", chunk)
                        .get()
                }
                // whenAllSuccess yields the snapshots in the same order as userQueries, and their
                // User objects are concatenated before filtering.
                Tasks.whenAllSuccess<QuerySnapshot>(userQueries)
                    .addOnSuccessListener { snapshots ->
                        val contacts = snapshots.flatMap { it.toObjects(User::class.java) }.filter { it.uid !in mentionedUserIds }
                        if (contacts.isEmpty()) {
                            Toast.makeText(this, "All contacts already mentioned", Toast.LENGTH_SHORT).show()
                            return@addOnSuccessListener
                        }
                        showContactPickerDialog(contacts)
                    }
            }
    }

    private fun showContactPickerDialog(contacts: List<User>) {
        // A user is labeled by displayName, or by phoneNumber when the name is empty. names keeps
        // the order of contacts, so a dialog index maps straight back to a user.
        val names = contacts.map { it.displayName.ifEmpty { it.phoneNumber } }.toTypedArray()
        
        AlertDialog.Builder(this)
            .setTitle("Mention a friend")
            .setItems(names) { _, which ->
                val selectedUser = contacts[which]
                addMention(selectedUser)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun addMention(user: User) {
        mentionedUserIds.add(user.uid)
        val name = user.displayName.ifEmpty { user.phoneNumber }
        mentionedUserNames.add(name)
        
        val mentionText = "@${name}"
        addTextOverlay(mentionText, Color.WHITE, Typeface.DEFAULT_BOLD)
        // addTextOverlay appends the new view last, so the last child is the mention just added.
        // Its uid tag is what the delete path uses to drop the mention from both lists.
        binding.layoutImageContainer.getChildAt(binding.layoutImageContainer.childCount - 1).tag = user.uid
        Toast.makeText(this, "Mentioned $name", Toast.LENGTH_SHORT).show()
    }

    /**
     * Handles both adding and editing text. A null targetView creates a new overlay; otherwise the
     * Done button rewrites that view's text, color and typeface in place.
     */
    private fun showAddTextDialog(
        initialText: String = "",
        initialColor: Int = Color.WHITE,
        initialTypeface: Typeface = Typeface.DEFAULT_BOLD,
        targetView: TextView? = null
    ) {
        // A plain Dialog with a translucent, untitled full-screen theme rather than a bottom
        // sheet.
        val dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(R.layout.bottom_sheet_add_text)
        
        val etInput = dialog.findViewById<EditText>(R.id.etTextInput)
        val btnClose = dialog.findViewById<View>(R.id.btnCloseText)
        val btnDone = dialog.findViewById<View>(R.id.btnDoneText)
        val rvFonts = dialog.findViewById<RecyclerView>(R.id.rvFonts)
        val rvColors = dialog.findViewById<RecyclerView>(R.id.rvColors)

        // These locals are captured by the color and font callbacks and read back when Done is
        // pressed.
        var selectedColor = initialColor
        var selectedTypeface = initialTypeface

        // Pre-fill and style
        etInput.setText(initialText)
         if (initialText.isNotEmpty()) {
            // Puts the cursor after the pre-filled text when editing.
            etInput.setSelection(initialText.length)
        }
        etInput.setTextColor(selectedColor)
        etInput.typeface = selectedTypeface
        etInput.requestFocus()
        
        // Show keyboard
        dialog.window?.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        // Color Adapter Logic
        rvColors.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // A tapped color updates both the pending choice and the live preview in the input field.
        rvColors.adapter = ColorAdapter { color ->
            selectedColor = color
            etInput.setTextColor(color)
        }

        // Font Adapter Logic
        val fonts = listOf(
            FontItem("Classic", Typeface.DEFAULT),
            FontItem("Bold", Typeface.DEFAULT_BOLD),
            FontItem("Serif", Typeface.SERIF),
            FontItem("Mono", Typeface.MONOSPACE),
            FontItem("Italic", Typeface.defaultFromStyle(Typeface.ITALIC))
        )
        rvFonts.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // FontAdapter starts with position 0 highlighted, so "Classic" appears selected even when
        // the dialog edits text in another typeface.
        val fontAdapter = FontAdapter(fonts) { typeface ->
             selectedTypeface = typeface
             etInput.typeface = typeface
        }
        rvFonts.adapter = fontAdapter

        btnClose.setOnClickListener { dialog.dismiss() }
        
        btnDone.setOnClickListener {
            val text = etInput.text.toString()
            // Empty input closes the dialog without adding a view or changing the edited one.
            if (text.isNotEmpty()) {
                if (targetView != null) {
                    // Edit existing
                    targetView.text = text
                    targetView.setTextColor(selectedColor)
                    targetView.typeface = selectedTypeface
                } else {
                    // Add New
                    addTextOverlay(text, selectedColor, selectedTypeface)
                }
            }
            dialog.dismiss()
        }

        dialog.show()
    }

     /**
      * Creates a 30sp TextView centered in the container and makes it draggable. Its position
      * afterwards is changed only through x and y, not through the layout params.
      */
     private fun addTextOverlay(text: String, color: Int, typeface: Typeface) {
        val tvText = TextView(this).apply {
            this.text = text
            textSize = 30f 
            setTextColor(color)
            this.typeface = typeface
            // Draws a black shadow with radius 4 offset by (2, 2), which keeps light text readable
            // on bright photos.
            setShadowLayer(4f, 2f, 2f, Color.BLACK)
            
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply { this.gravity = Gravity.CENTER }

            // Each overlay gets its own listener because the listener keeps per-gesture state in
            // dX, dY, downRawX and downRawY.
            setOnTouchListener(DraggableTouchListener())
        }
        binding.layoutImageContainer.addView(tvText)
    }

    /**
     * Shows the emoji list in a five-column grid. Picking one adds a sticker and closes the sheet.
     */
    private fun showEmojiBottomSheet() {
        val dialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.bottom_sheet_emoji_picker, null)
        dialog.setContentView(view)

        val rvEmoji = view.findViewById<RecyclerView>(R.id.rvEmoji)
        rvEmoji.layoutManager = GridLayoutManager(this, 5)
        rvEmoji.adapter = EmojiAdapter { emoji ->
            addSticker(emoji)
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Stickers are 50sp with no shadow and no tag, so deleting one leaves the mention lists
     * untouched.
     */
    private fun addSticker(emoji: String) {
        val tv = TextView(this).apply {
            text = emoji
            textSize = 50f
            setTextColor(Color.WHITE)
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply { this.gravity = Gravity.CENTER }
            
            setOnTouchListener(DraggableTouchListener())
        }
        binding.layoutImageContainer.addView(tv)
    }

    /**
     * Sets the filter on the preview view only; the bitmap pixels are not changed.
     */
    private fun onFilterSelected(filter: FilterItem) {
        currentFilter = filter.colorFilter
        binding.ivPreview.colorFilter = currentFilter
    }

    /**
     * Disabling the send button first keeps repeated taps from saving more than once. The result
     * is whatever layoutImageContainer draws at its current size, overlays included.
     */
    private fun saveAndFinish() {
        binding.fabSend.isEnabled = false
        binding.rvFilters.visibility = View.GONE
        
        val finalBitmap = Bitmap.createBitmap(
            binding.layoutImageContainer.width,
            binding.layoutImageContainer.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(finalBitmap)
        // draw() renders the container and its children onto the canvas at their current
        // positions.
        binding.layoutImageContainer.draw(canvas)
        
        try {
            val cachePath = File(cacheDir, "edited_images")
            cachePath.mkdirs()
            // The file name comes from the current time in milliseconds, so each save writes a new
            // file in edited_images.
            val file = File(cachePath, "IMG_${System.currentTimeMillis()}.jpg")
            val stream = FileOutputStream(file)
            // JPEG at quality 90; any transparent areas of the ARGB bitmap are not kept in this
            // format.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)
            stream.close()
            
            val resultIntent = Intent()
            resultIntent.putExtra("resultUri", Uri.fromFile(file))
            resultIntent.putExtra("caption", binding.etCaption.text.toString())
            // A copy of the id list goes into the intent, while mentionedUserNames stays inside
            // the activity.
            resultIntent.putStringArrayListExtra("mentionedUserIds", ArrayList(mentionedUserIds))
            setResult(RESULT_OK, resultIntent)
            finish()
            
        } catch (e: IOException) {
            e.printStackTrace()
            Toast.makeText(this, "Failed to save image", Toast.LENGTH_SHORT).show()
            // The send button is re-enabled so the user can retry after a failed write.
            binding.fabSend.isEnabled = true
        }
    }

    // --- Filters & Adapters (Inner Classes) ---
    
    data class FilterItem(val name: String, val colorFilter: ColorMatrixColorFilter?)
    data class FontItem(val name: String, val typeface: Typeface)

    // Drag touch listener for text and sticker overlays
    inner class DraggableTouchListener : View.OnTouchListener {
        /**
         * The offset from the finger's raw screen position to the view's x at touch-down. Adding
         * it to later raw positions keeps the grab point under the finger. For example, view.x 100
         * and rawX 250 give dX -150, and a move to rawX 300 puts the view at x 150.
         */
        var dX = 0f
        var dY = 0f
        /**
         * The touch-down position, compared with the release point to tell a tap from a drag.
         */
        var downRawX = 0f
        var downRawY = 0f

        override fun onTouch(view: View, event: MotionEvent): Boolean {
            val trashBin = binding.tvDeleteDrop
            
            // The code switches on event.action, and any action other than down, move or up is
            // ignored.
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    dX = view.x - event.rawX
                    dY = view.y - event.rawY
                    downRawX = event.rawX
                    downRawY = event.rawY
                    
                    // Show trash bin
                    trashBin.visibility = View.VISIBLE
                    // The trash bin fades and scales back to full size over 200 ms each time a
                    // drag starts.
                    trashBin.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(200).start()
                }
                MotionEvent.ACTION_MOVE -> {
                    // A zero-duration animation moves the view to the new position straight away.
                    view.animate()
                        .x(event.rawX + dX)
                        .y(event.rawY + dY)
                        .setDuration(0)
                        .start()

                    // Check overlap with trash bin
                    if (isViewOverlapping(view, trashBin)) {
                        // While overlapping, the bin turns red and grows by 20%, and the dragged
                        // view drops to half opacity.
                        trashBin.background.setTint(Color.RED)
                        trashBin.scaleX = 1.2f
                        trashBin.scaleY = 1.2f
                        view.alpha = 0.5f // Visual cue that it will be deleted
                    } else {
                        // 0xCCFF0000 is a Long literal, so toInt() is needed to get the ARGB color
                        // int.
                        trashBin.background.setTint(0xCCFF0000.toInt())
                        trashBin.scaleX = 1.0f
                        trashBin.scaleY = 1.0f
                        view.alpha = 1.0f
                    }
                }
                MotionEvent.ACTION_UP -> {
                    val upRawX = event.rawX
                    val upRawY = event.rawY
                    val upDX = upRawX - downRawX
                    val upDY = upRawY - downRawY
                    // The straight-line distance in raw pixels between the down and up points.
                    val distance = Math.hypot(upDX.toDouble(), upDY.toDouble())

                    // The overlap test runs first, so even a short tap ends in deletion if the
                    // view sits on the bin.
                    if (isViewOverlapping(view, trashBin)) {
                        binding.layoutImageContainer.removeView(view)
                        (view.tag as? String)?.let { uid ->
                            val index = mentionedUserIds.indexOf(uid)
                            if (index >= 0) {
                                mentionedUserIds.removeAt(index)
                                mentionedUserNames.removeAt(index)
                            }
                        }
                        Toast.makeText(this@PhotoEditorActivity, "Item deleted", Toast.LENGTH_SHORT).show()
                    } else if (distance < 10 && view is TextView) {
                        // Tap on Text -> Edit
                        val text = view.text.toString()
                        // Reached when the finger moved less than 10 pixels. For example, a move
                        // of (6, 8) gives exactly 10 and is treated as a drag, not a tap. Emoji
                        // stickers are TextViews too, so tapping one opens the text dialog with
                        // the emoji as its text.
                        val color = view.currentTextColor
                        val typeface = view.typeface ?: Typeface.DEFAULT
                        showAddTextDialog(text, color, typeface, view)
                    }
                    
                    // Hide trash bin
                    view.alpha = 1.0f
                    // The bin's look is reset on every release, whether or not the view was
                    // deleted.
                    trashBin.visibility = View.GONE
                    trashBin.scaleX = 1.0f
                    trashBin.scaleY = 1.0f
                    trashBin.background.setTint(0xCCFF0000.toInt()) 
                }
            }
            // Returning true consumes every event, so the view receives the move and up events of
            // each gesture.
            return true
        }

        /**
         * Compares the two views' visible rectangles in window coordinates, and any shared area
         * counts as overlap.
         */
        private fun isViewOverlapping(v1: View, v2: View): Boolean {
            val rect1 = Rect()
            v1.getGlobalVisibleRect(rect1)

            val rect2 = Rect()
            v2.getGlobalVisibleRect(rect2)

            return Rect.intersects(rect1, rect2)
        }
    }

    /**
     * Shows a fixed list of emoji strings. A tap passes the tapped string to onSelect.
     */
    private inner class EmojiAdapter(val onSelect: (String) -> Unit) : RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder>() {
        val emojis = listOf("\ud83d\ude02", "\u2764\ufe0f", "\ud83d\ude0d", "\ud83e\udd23", "\ud83d\ude0a", "\ud83d\ude4f", "\ud83d\ude2d", "\ud83d\udc4d", "\ud83d\udd25", "\ud83e\udd70", "\ud83d\ude18", "\ud83e\udd14", "\ud83d\ude0e", "\ud83e\udd7a", "\ud83d\ude29", "\u2728", "\ud83c\udf89", "\ud83c\udf39", "\ud83d\udcaf", "\ud83d\ude05", "\ud83d\ude14", "\ud83d\ude01", "\ud83d\ude09", "\ud83d\ude44", "\ud83d\ude24", "\ud83d\ude34", "\ud83d\ude2e", "\ud83d\udc4b", "\ud83d\udc4c", "\ud83d\udc95")
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmojiViewHolder {
            val tv = TextView(parent.context).apply { textSize = 32f; gravity = Gravity.CENTER; setPadding(16, 16, 16, 16) }
            return EmojiViewHolder(tv)
        }
        override fun onBindViewHolder(holder: EmojiViewHolder, position: Int) {
            holder.tv.text = emojis[position]
            // The listener is rebound on each bind with the emoji at that position.
            holder.tv.setOnClickListener { onSelect(emojis[position]) }
        }
        override fun getItemCount() = emojis.size
        inner class EmojiViewHolder(val tv: TextView) : RecyclerView.ViewHolder(tv)
    }

    /**
     * Six entries, where "Original" carries a null filter that clears the preview. Each thumbnail
     * shows currentBitmap with that entry's filter applied.
     */
    inner class FilterAdapter(private val onSelect: (FilterItem) -> Unit) : RecyclerView.Adapter<FilterAdapter.ViewHolder>() {
        private val filters = listOf(
            FilterItem("Original", null),
            FilterItem("Sepia", createSepiaFilter()),
            FilterItem("Gray", createGrayscaleFilter()),
            FilterItem("Vivid", createVividFilter()),
            FilterItem("Cool", createCoolFilter()),
            FilterItem("Warm", createWarmFilter())
        )
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_filter, parent, false))
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val filter = filters[position]
            holder.tvName.text = filter.name
            // With no decoded bitmap, the thumbnail keeps whatever the item layout shows.
            if (currentBitmap != null) {
                holder.ivThumb.setImageBitmap(currentBitmap)
                holder.ivThumb.colorFilter = filter.colorFilter
            }
            holder.itemView.setOnClickListener { onSelect(filter) }
        }
        override fun getItemCount() = filters.size
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val ivThumb: ImageView = view.findViewById(R.id.ivFilterThumb)
            val tvName: TextView = view.findViewById(R.id.tvFilterName)
        }
    }
    
    /**
     * Ten swatches; the last two are literal ARGB values.
     */
    private inner class ColorAdapter(val onSelect: (Int) -> Unit) : RecyclerView.Adapter<ColorAdapter.ColorViewHolder>() {
        val colors = listOf(
            Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN,
            Color.BLUE, Color.CYAN, Color.MAGENTA, 0xFFFF9800.toInt(), 0xFF9C27B0.toInt() // Orange, Purple
        )
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_color, parent, false)
            return ColorViewHolder(v)
        }
        override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
            val color = colors[position]
            // The swatch background is tinted first. Black then gets the bordered drawable, which
            // is tinted again because it replaces the first one.
            holder.view.background.setTint(color)
            // Light border so black stays visible
            if (color == Color.BLACK) {
                holder.view.background = ContextCompat.getDrawable(holder.view.context, R.drawable.bg_circle_light)
                holder.view.background.setTint(color)
            }
            holder.view.setOnClickListener { onSelect(color) }
        }
        override fun getItemCount() = colors.size
        inner class ColorViewHolder(val view: View) : RecyclerView.ViewHolder(view)
    }

    private inner class FontAdapter(
        val fonts: List<FontItem>,
        val onSelect: (Typeface) -> Unit
    ) : RecyclerView.Adapter<FontAdapter.FontViewHolder>() {
        
        /**
         * The index of the highlighted capsule, which is filled with black text; all others are
         * outlined with white text.
         */
        var selectedPosition = 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FontViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_font, parent, false)
            return FontViewHolder(view)
        }

        override fun onBindViewHolder(holder: FontViewHolder, position: Int) {
            val font = fonts[position]
            holder.tvName.text = font.name
            holder.tvName.typeface = font.typeface
            
            if (position == selectedPosition) {
                holder.tvName.background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.bg_capsule_filled)
                holder.tvName.setTextColor(Color.BLACK)
            } else {
                holder.tvName.background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.bg_capsule_outline)
                holder.tvName.setTextColor(Color.WHITE)
            }
            
            holder.itemView.setOnClickListener {
                val previous = selectedPosition
                // adapterPosition is read at click time. Both the old and new positions are
                // rebound so only one capsule stays highlighted.
                selectedPosition = holder.adapterPosition
                notifyItemChanged(previous)
                notifyItemChanged(selectedPosition)
                onSelect(font.typeface)
            }
        }

        override fun getItemCount() = fonts.size

        inner class FontViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tvName: TextView = view.findViewById(R.id.tvFontName)
        }
    }



    /**
     * Removes saturation, then scales red, green and blue by 1, 0.95 and 0.82. A gray pixel of 200
     * becomes (200, 190, 164).
     */
    private fun createSepiaFilter(): ColorMatrixColorFilter {
        val matrix = ColorMatrix()
        matrix.setSaturation(0f)
        val sepia = ColorMatrix()
        sepia.setScale(1f, 0.95f, 0.82f, 1f)
        // postConcat applies the sepia scale after the desaturation, so the tint acts on gray
        // values.
        matrix.postConcat(sepia)
        return ColorMatrixColorFilter(matrix)
    }

    private fun createGrayscaleFilter(): ColorMatrixColorFilter {
        val matrix = ColorMatrix()
        // Saturation 0 turns every pixel into a luminance-weighted gray.
        matrix.setSaturation(0f)
        return ColorMatrixColorFilter(matrix)
    }

    private fun createVividFilter(): ColorMatrixColorFilter {
        val matrix = ColorMatrix()
        // A saturation of 1.5 pushes colors further from gray than the original.
        matrix.setSaturation(1.5f)
        return ColorMatrixColorFilter(matrix)
    }

    /**
     * Multiplies only the blue channel by 5, and results are clamped at 255. Blue 40 becomes 200,
     * while 60 and above saturate to 255.
     */
    private fun createCoolFilter(): ColorMatrixColorFilter {
        val matrix = ColorMatrix()
        matrix.set(floatArrayOf(
            1f, 0f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f, 0f,
            0f, 0f, 5f, 0f, 0f,
            0f, 0f, 0f, 1f, 0f
        ))
        return ColorMatrixColorFilter(matrix)
    }

    /**
     * Doubles only the red channel, clamped at 255, so red 100 becomes 200 and anything from 128
     * up becomes 255.
     */
    private fun createWarmFilter(): ColorMatrixColorFilter {
       val matrix = ColorMatrix()
       matrix.set(floatArrayOf(
           2f, 0f, 0f, 0f, 0f,
           0f, 1f, 0f, 0f, 0f,
           0f, 0f, 1f, 0f, 0f,
           0f, 0f, 0f, 1f, 0f
       ))
       return ColorMatrixColorFilter(matrix)
   }
}
