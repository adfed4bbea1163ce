/*
 * Lets the user compose a text status on a coloured background, with cycling colours and fonts,
 * draggable emoji stickers and @mentions of contacts, then renders the text container to a JPEG
 * and returns it as an activity result. onCreate inflates the binding, pads the top tools and post
 * button around the system bars, wires the listeners and paints the first colour. The colour and
 * font indices, the mention lists and the children of layoutTextContainer are the state the post
 * button reads. The post button treats any container child beyond one as a sticker. saveAndFinish
 * hides the controls, waits 100 ms, draws the container into a bitmap and returns the file URI,
 * colour, text and mentioned IDs.
 */
package com.calnetor.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.calnetor.R
import com.calnetor.adapters.PremiumEmojiAdapter
import com.calnetor.databinding.ActivityTextStatusBinding
import com.calnetor.models.User
import com.calnetor.utils.EmojiHelper
import com.calnetor.utils.FirebaseUtils
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.QuerySnapshot

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class TextStatusActivity : AppCompatActivity() {

    private lateinit var binding: ActivityTextStatusBinding
    /**
     * Index into backgroundColors, advanced modulo the list size, so a tap at index 11 wraps back
     * to 0; saveAndFinish also reads it to report the chosen colour.
     */
    private var currentColorIndex = 0
    /**
     * Index into fonts; it is incremented before use, so the first tap applies fonts[1] (SERIF),
     * and the fifth tap returns to DEFAULT_BOLD.
     */
    private var currentFontIndex = 0

    /**
     * Kept as hex strings because updateBackground parses them and the selected string itself, not
     * the parsed int, is returned as the backgroundColor extra.
     */
    private val backgroundColors = listOf(
        "#25D366", "#34B7F1", "#F05454", "#8B5CF6", "#F59E0B", 
        "#10B981", "#E91E63", "#9C27B0", "#673AB7", "#3F51B5",
        "#009688", "#795548"
    )

    private val fonts = listOf(
        Typeface.DEFAULT_BOLD, Typeface.SERIF, Typeface.MONOSPACE,
        Typeface.create("sans-serif-light", Typeface.NORMAL),
        Typeface.create("cursive", Typeface.BOLD)
    )

    /**
     * Filled together in addMention, so positions in the two lists line up; the ID list also
     * filters already-mentioned users out of the picker.
     */
    private val mentionedUserIds = mutableListOf<String>()
    private val mentionedUserNames = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTextStatusBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Lets the window draw under the status and navigation bars, which is why the insets
        // listener below has to push the controls back out of them.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        
        // Insets are in pixels and 8 dp is added below the status bar, e.g. a 24 px bar on a
        // density-2 screen gives a top padding of 24 + 16 = 40 px.
        ViewCompat.setOnApplyWindowInsetsListener(binding.rootView) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            
            // Adjust top tools
            binding.layoutTopTools.setPadding(0, systemBars.top + dpToPx(8), 0, 0)
            (binding.btnClose.layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = systemBars.top + dpToPx(8)
            }
            // Reassigning the same params object makes the button request a new layout, so the
            // mutated margin takes effect.
            binding.btnClose.layoutParams = binding.btnClose.layoutParams

            // Adjust FAB for navigation bar
            (binding.fabPost.layoutParams as ViewGroup.MarginLayoutParams).apply {
                bottomMargin = systemBars.bottom + dpToPx(24)
            }
            binding.fabPost.layoutParams = binding.fabPost.layoutParams
            
            // Returning the insets unconsumed lets child views receive them as well.
            insets
        }

        setupListeners()
        // Runs once at start so the screen shows the colour at index 0 before any tap.
        updateBackground()
    }

    private fun dpToPx(dp: Int): Int {
        // Fractions are truncated toward zero: 8 dp at density 2.75 is 22.0, and 24 dp at 1.33
        // becomes 31 px.
        return (dp * resources.displayMetrics.density).toInt()
    }

    private fun setupListeners() {
        binding.btnClose.setOnClickListener { finish() }
        
        binding.btnChangeBg.setOnClickListener {
            currentColorIndex = (currentColorIndex + 1) % backgroundColors.size
            updateBackground()
        }

        binding.btnChangeFont.setOnClickListener {
            currentFontIndex = (currentFontIndex + 1) % fonts.size
            binding.etStatusText.typeface = fonts[currentFontIndex]
        }

        binding.btnSticker.setOnClickListener {
            showEmojiBottomSheet()
        }

        binding.btnMention.setOnClickListener {
            showMentionPicker()
        }

        binding.etStatusText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clears the error the post button sets on an empty status as soon as the user
                // types.
                binding.etStatusText.error = null
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        binding.fabPost.setOnClickListener {
            // Trimming makes a status of only spaces or newlines count as empty.
            val hasText = binding.etStatusText.text.toString().trim().isNotEmpty()
            // Stickers are appended to this container by addEmojiSticker and removed by trash
            // drops, so any child beyond the first counts as a sticker.
            val hasStickers = binding.layoutTextContainer.childCount > 1
            
            if (hasText || hasStickers) {
                saveAndFinish()
            } else {
                binding.etStatusText.error = "Please enter some text"
            }
        }

        // Hide keyboard when tapping outside EditText
        binding.layoutTextContainer.setOnClickListener {
            // Focus is cleared before hiding the keyboard, so the field no longer holds focus
            // after the tap.
            binding.etStatusText.clearFocus()
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    private fun showMentionPicker() {
        // Without a signed-in user the button does nothing.
        val uid = FirebaseUtils.getCurrentUserId() ?: return
        // Reads the signed-in user's contact documents and takes each one's userId field;
        // documents lacking it are dropped by mapNotNull.
        FirebaseUtils.getFirestore().collection("contacts")
            .whereEqualTo("addedByUserId", uid)
            .get()
            .addOnSuccessListener { querySnapshot ->
                val contactIds = querySnapshot.documents.mapNotNull { it.getString("userId") }
                if (contactIds.isEmpty()) {
                    Toast.makeText(this, "No contacts to mention", Toast.LENGTH_SHORT).show()
                    return@addOnSuccessListener
                }

                // Fetch user details for contact IDs
                val userQueries = contactIds.chunked(10).map { chunk ->
                    FirebaseUtils.getFirestore().collection("users")
                        .whereIn("uid", chunk)
                        .get()
                }
                // The success listener runs only when every batch succeeds, and it receives the
                // snapshots in the order of the tasks.
                Tasks.whenAllSuccess<QuerySnapshot>(userQueries)
                    .addOnSuccessListener { userSnapshots ->
                        val users = userSnapshots.flatMap { it.toObjects(User::class.java) }.filter { 
                            !mentionedUserIds.contains(it.uid) 
                        }
                        if (users.isEmpty()) {
                            Toast.makeText(this, "All contacts already mentioned", Toast.LENGTH_SHORT).show()
                            return@addOnSuccessListener
                        }
                        showContactPickerDialog(users)
                    }
            }
    }

    private fun showContactPickerDialog(users: List<User>) {
        // Falls back to the phone number when the display name is empty; the array keeps the order
        // of users, so the clicked index maps straight back to its User.
        val names = users.map { if (it.displayName.isEmpty()) it.phoneNumber else it.displayName }.toTypedArray()
        
        AlertDialog.Builder(this)
            .setTitle("Mention a friend")
            .setItems(names) { _, which ->
                addMention(users[which])
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun addMention(user: User) {
        // No duplicate check is made here; it relies on the picker having filtered out IDs already
        // in this list.
        mentionedUserIds.add(user.uid)
        val displayName = if (user.displayName.isEmpty()) user.phoneNumber else user.displayName
        mentionedUserNames.add(displayName)

        val currentText = binding.etStatusText.text.toString()
        val mentionText = "@$displayName "
        // The mention is appended at the end regardless of the cursor, e.g. "Hi" becomes "Hi@Ana
        // "; setText also fires the TextWatcher, clearing any error.
        binding.etStatusText.setText(currentText + mentionText)
        // Moves the cursor past the inserted mention so typing continues after it.
        binding.etStatusText.setSelection(binding.etStatusText.text.length)
        
        Toast.makeText(this, "Mentioned $displayName", Toast.LENGTH_SHORT).show()
    }

    private fun updateBackground() {
        // A six-digit hex string parses to a fully opaque colour.
        val color = Color.parseColor(backgroundColors[currentColorIndex])
        binding.rootView.setBackgroundColor(color)
    }

    private fun showEmojiBottomSheet() {
        val dialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.bottom_sheet_premium_emoji_picker, null)
        val rvEmojis = view.findViewById<RecyclerView>(R.id.rvEmojis)
        
        val categories = EmojiHelper.getEmojiCategories()
        // Picking an emoji places one sticker and closes the sheet, so each pick needs the sheet
        // reopened.
        val adapter = PremiumEmojiAdapter(categories) { emoji ->
            addEmojiSticker(emoji)
            dialog.dismiss()
        }
        
        val spanCount = 8
        val layoutManager = GridLayoutManager(this, spanCount).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Items of view type 0 fill the whole row of eight columns; every other type takes
                // one cell, so eight of them fit per row.
                override fun getSpanSize(position: Int): Int {
                    val type = adapter.getItemViewType(position)
                    return if (type == 0) spanCount else 1
                }
            }
        }
        
        rvEmojis.layoutManager = layoutManager
        rvEmojis.adapter = adapter
        rvEmojis.setHasFixedSize(true)
        // Keeps up to 30 off-screen item views ready for reuse.
        rvEmojis.setItemViewCacheSize(30)
        rvEmojis.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH)
        rvEmojis.isDrawingCacheEnabled = true
        
        // Posting defers the scroll until the list has been laid out.
        rvEmojis.post {
            rvEmojis.scrollToPosition(0)
        }

        // Category support
        val btnCategoryRecent = view.findViewById<ImageButton>(R.id.btnCatRecent)
        // The Recent tab starts with the selected tint to match the list opening at position 0.
        btnCategoryRecent?.setColorFilter(0xFF075E54.toInt())
        
        // Button ID to category name; the name is passed to getPositionOfCategory on click and
        // compared with the adapter's category on scroll, so this pairing decides which tab is
        // tinted.
        val categoryMap = mapOf(
            R.id.btnCatRecent to "Recent",
            R.id.btnCatSmileys to "Smileys & People",
            R.id.btnCatPeople to "Animals & Nature",
            R.id.btnCatNature to "Food & Drink",
            R.id.btnCatFood to "Activities",
            R.id.btnCatActivities to "Travel & Places",
            R.id.btnCatSymbols to "Symbols",
            R.id.btnCatFlags to "Flags"
        )
        
        categoryMap.forEach { (btnId, catName) ->
            view.findViewById<View>(btnId)?.setOnClickListener {
                val scrollPos = adapter.getPositionOfCategory(catName)
                // A position of -1 means the adapter found no such category, so the list is left
                // where it is while the tabs are still recoloured.
                if (scrollPos != -1) {
                    (rvEmojis.layoutManager as LinearLayoutManager)
                        .scrollToPositionWithOffset(scrollPos, 0)
                }
                // The clicked tab gets the selected tint and every other tab the other tint.
                categoryMap.keys.forEach { bId ->
                    (view.findViewById<View>(bId) as? ImageButton)?.setColorFilter(
                        if (bId == btnId) 0xFF075E54.toInt() else 0xFF808080.toInt()
                    )
                }
            }
        }
        
        // Intelligent Sync: Update category tabs on scroll
        rvEmojis.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Runs on every scroll, including the programmatic scrolls that tab clicks trigger, so
            // the tint follows the list either way.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = recyclerView.layoutManager as GridLayoutManager
                val firstVisiblePos = layoutManager.findFirstVisibleItemPosition()
                if (firstVisiblePos != -1) {
                    val item = adapter.getItemAt(firstVisiblePos)
                    // A String item longer than two characters is used directly as the category
                    // name, e.g. "Flags"; shorter items ask the adapter which category holds the
                    // position.
                    val currentCategory = when (item) {
                        is String -> if (item.length > 2) item else adapter.getCategoryForPosition(firstVisiblePos)
                        else -> adapter.getCategoryForPosition(firstVisiblePos)
                    }
                    
                    categoryMap.forEach { (btnId, catName) ->
                        (view.findViewById<View>(btnId) as? ImageButton)?.setColorFilter(
                            if (catName == currentCategory) 0xFF075E54.toInt() else 0xFF808080.toInt()
                        )
                    }
                }
            }
        })

        dialog.setContentView(view)
        // The sheet view exists only once the dialog is showing, so expansion is set here;
        // skipCollapsed makes a downward drag go straight to hidden.
        dialog.setOnShowListener { d ->
            val bottomSheet = (d as BottomSheetDialog).findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            bottomSheet?.let {
                val behavior = BottomSheetBehavior.from(it)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.skipCollapsed = true
            }
        }
        dialog.show()
    }

    private fun addEmojiSticker(emoji: String) {
        val tv = TextView(this).apply {
            text = emoji
            // The size is in sp, so stickers scale with the user's font size setting.
            textSize = 60f
            // The params are FrameLayout parameters with centre gravity, so each new sticker is
            // laid out in the middle before any drag.
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
            // Each sticker gets its own listener instance, so the drag offsets are kept per view.
            setOnTouchListener(DraggableTouchListener())
        }
        binding.layoutTextContainer.addView(tv)
    }

    inner class DraggableTouchListener : View.OnTouchListener {
        var dX = 0f
        var dY = 0f

        override fun onTouch(view: View, event: MotionEvent): Boolean {
            val trashBin = binding.tvDeleteDrop
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Stores the offset between the view's position and the finger's screen
                    // position, e.g. view.x 100 and rawX 250 give dX = -150, so a finger at 300
                    // moves the view to 150.
                    dX = view.x - event.rawX
                    dY = view.y - event.rawY
                    // The trash target appears only while a sticker is touched.
                    trashBin.visibility = View.VISIBLE
                }
                MotionEvent.ACTION_MOVE -> {
                    view.x = event.rawX + dX
                    view.y = event.rawY + dY
                    
                    // Check if overlapping trash bin
                    if (isViewOverlapping(view, trashBin)) {
                        // Enlarging the trash and fading the sticker show that releasing now will
                        // delete it.
                        trashBin.scaleX = 1.2f
                        trashBin.scaleY = 1.2f
                        view.alpha = 0.5f
                    } else {
                        trashBin.scaleX = 1.0f
                        trashBin.scaleY = 1.0f
                        view.alpha = 1.0f
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // A sticker released over the trash is removed; otherwise it stays where it
                    // was released.
                    if (isViewOverlapping(view, trashBin)) {
                        binding.layoutTextContainer.removeView(view)
                    }
                    trashBin.visibility = View.GONE
                }
            }
            // Returning true consumes every event, so the view keeps receiving the MOVE and UP
            // events of the same drag.
            return true
        }

        private fun isViewOverlapping(v1: View, v2: View): Boolean {
            val rect1 = Rect()
            // Both views are compared in screen coordinates through their visible rectangles, so
            // the test does not depend on their parents.
            v1.getGlobalVisibleRect(rect1)
            val rect2 = Rect()
            v2.getGlobalVisibleRect(rect2)
            return Rect.intersects(rect1, rect2)
        }
    }

    private fun saveAndFinish() {
        // Disabled so a second tap during the 100 ms delay cannot start another save; the failure
        // branch re-enables it.
        binding.fabPost.isEnabled = false
        
        // Hide top tools and hint before capture
        binding.layoutTopTools.visibility = View.GONE
        binding.btnClose.visibility = View.GONE
        // Clearing the hint keeps it from being drawn into the image when the field holds only
        // stickers.
        binding.etStatusText.hint = ""
        
        // Hide keyboard
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.etStatusText.windowToken, 0)

        // Take a screenshot of the container
        // Post to ensure layout updates (keyboard hide/button hide) are rendered
        binding.rootView.postDelayed({
            val layoutContainer = binding.layoutTextContainer
            // The bitmap matches the container's current pixel size; JPEG encoding below drops its
            // alpha channel.
            val bitmap = Bitmap.createBitmap(layoutContainer.width, layoutContainer.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            layoutContainer.draw(canvas)
            
            try {
                // A timestamped name in the cache directory keeps successive posts from
                // overwriting each other.
                val cachePath = File(cacheDir, "text_status_${System.currentTimeMillis()}.jpg")
                val out = FileOutputStream(cachePath)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
                out.close()
                
                val resultIntent = Intent().apply {
                    putExtra("resultUri", Uri.fromFile(cachePath))
                    putExtra("backgroundColor", backgroundColors[currentColorIndex])
                    // True when the container holds only its first child, meaning no stickers were
                    // added.
                    putExtra("isTextOnly", binding.layoutTextContainer.childCount == 1)
                    putExtra("originalText", binding.etStatusText.text.toString())
                    // Passes a copy of the ID list into the intent.
                    putStringArrayListExtra("mentionedUserIds", ArrayList(mentionedUserIds))
                }
                setResult(android.app.Activity.RESULT_OK, resultIntent)
                finish()
            } catch (e: IOException) {
                e.printStackTrace()
                Toast.makeText(this, "Failed to save status", Toast.LENGTH_SHORT).show()
                // On a write failure the controls come back and the post button works again, so
                // the user can retry.
                binding.fabPost.isEnabled = true
                binding.layoutTopTools.visibility = View.VISIBLE
                binding.btnClose.visibility = View.VISIBLE
            }
        }, 100)
    }
}
