/*
 * Shows a sequence of stories ("statuses") loaded from the Firestore "statuses" collection, one at
 * a time, with a row of progress bars and a five-second timer that moves to the next one. The
 * launching intent supplies either one id or a list of ids; once loaded, the statuses sit in
 * statusList and showStatus(index) is the single entry point that draws one, records the view,
 * resets the bars and restarts the timer. Taps, swipes, the timer and the reply box all route into
 * navigateNext, navigatePrevious or finish. For someone else's status the viewer can react, reply
 * into the shared chat or save the image. For their own status they can see who viewed it or
 * archive it by zeroing its expiry.
 */
package com.calnetor.activities

import android.graphics.Bitmap
import android.os.Bundle
import android.os.CountDownTimer
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calnetor.R
import com.calnetor.databinding.ActivityViewStatusBinding
import com.calnetor.models.Status
import com.calnetor.utils.FirebaseUtils
import com.google.firebase.firestore.FieldValue
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ViewStatusActivity : AppCompatActivity() {
    private lateinit var binding: ActivityViewStatusBinding

    private lateinit var gestureDetector: GestureDetector

    /**
     * Holds every status that loaded; after a multi-id load it is sorted by timestamp, and its
     * indexes line up one-to-one with progressBars.
     */
    private val statusList = ArrayList<Status>()
    /**
     * Position in both statusList and progressBars of the status on screen; the timer's onTick
     * uses it to pick which bar to fill.
     */
    private var currentStatusIndex = 0
    /**
     * One horizontal bar per entry of statusList, rebuilt by setupProgressBars whenever the list
     * is filled.
     */
    private val progressBars = ArrayList<ProgressBar>()
    /**
     * The status on screen, assigned in showStatus; every later method reads it from here, so they
     * only make sense after showStatus has run at least once.
     */
    private lateinit var status: Status


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityViewStatusBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupEdgeToEdge()

        setupGestureDetector()

        // A single "statusId" extra wins over the "statusIds" list; the list is read only when no
        // single id was passed.
        val singleStatusId = intent.getStringExtra("statusId")
        val statusIds = intent.getStringArrayListExtra("statusIds")

        if (singleStatusId != null) {
            // Load single status by ID
            loadSingleStatus(singleStatusId)
        } else {
            // Load multiple statuses by IDs
            if (statusIds.isNullOrEmpty()) {
                // Returning here stops onCreate from starting a load with nothing to fetch.
                finish()
                return
            }
            loadStatuses(statusIds)
        }
    }

    /**
     * Fetches one document and shows it only if it still exists and has not expired; every other
     * outcome shows a toast and closes the screen.
     */
    private fun loadSingleStatus(statusId: String) {
        FirebaseUtils.firestore.collection("statuses")
            .document(statusId)
            .get()
            .addOnSuccessListener { doc ->
                if (!doc.exists()) {
                    Toast.makeText(this, "Status is no longer available", Toast.LENGTH_SHORT).show()
                    finish()
                    return@addOnSuccessListener
                }
                
                val status = doc.toObject(Status::class.java)
                // A status whose expiresAt is earlier than now is treated as expired; deleteStatus
                // sets expiresAt to 0 so that an archived status always fails this check.
                if (status != null && status.expiresAt >= System.currentTimeMillis()) {
                    statusList.add(status)
                    setupProgressBars()
                    showStatus(0)
                } else {
                    Toast.makeText(this, "This status has expired", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
            .addOnFailureListener {
                Toast.makeText(this, "Failed to load status", Toast.LENGTH_SHORT).show()
                finish()
            }
    }

    /**
     * Lets content draw behind the transparent system bars, then pads the top bar by the status
     * bar height and the bottom area by the navigation bar height so controls stay clear of them.
     */
    private fun setupEdgeToEdge() {
        window.statusBarColor = android.graphics.Color.TRANSPARENT
        window.navigationBarColor = android.graphics.Color.TRANSPARENT

        ViewCompat.setOnApplyWindowInsetsListener(binding.layoutTopBar) { view, insets ->
            val statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            view.setPadding(0, statusBarHeight, 0, 0)
            insets
        }

        ViewCompat.setOnApplyWindowInsetsListener(binding.layoutBottom) { view, insets ->
            val navBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            // 16 dp converted to pixels, for example 40 px at a density of 2.5; the navigation bar
            // height is added on top of the bottom padding only.
            val padding = (16 * resources.displayMetrics.density).toInt()
            view.setPadding(padding, padding, padding, padding + navBarHeight)
            insets
        }
    }

    /**
     * Builds the detector that turns raw touches on the status content into taps and swipes, then
     * attaches it to the image and text views.
     */
    private fun setupGestureDetector() {
        gestureDetector = GestureDetector(
            this,
            object : GestureDetector.SimpleOnGestureListener() {
                // Returning true on the initial down event is what lets the detector go on to
                // report single taps and flings for the same gesture.
                override fun onDown(e: MotionEvent): Boolean {
                    return true
                }

                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    // While the reply box has focus, a tap only closes the keyboard; clearing
                    // focus also fires the reply box's focus listener, which restarts the timer.
                    if (binding.etReply.hasFocus()) {
                        // If typing, tap to close keyboard
                        binding.etReply.clearFocus()
                        val inputMethodManager =
                            getSystemService(INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
                        inputMethodManager.hideSoftInputFromWindow(binding.etReply.windowToken, 0)
                    } else {
                        // Navigate to next status
                        navigateNext()
                    }
                    return true
                }

                override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                    // Without a start event there is no distance to measure, so the fling is
                    // ignored.
                    if (e1 == null) return false

                    try {
                        val diffX = e2.x - e1.x
                        val diffY = e2.y - e1.y

                        // The larger axis decides the direction. For example, diffX -150, diffY 20
                        // and velocityX -300 pass both thresholds of 100, so this counts as a left
                        // swipe and moves to the next status.
                        if (kotlin.math.abs(diffX) > kotlin.math.abs(diffY)) {
                            if (kotlin.math.abs(diffX) > SWIPE_THRESHOLD && kotlin.math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                                if (diffX > 0) {
                                    onSwipeRight()
                                } else {
                                    onSwipeLeft()
                                }
                                return true
                            }
                        } else {
                            if (kotlin.math.abs(diffY) > SWIPE_THRESHOLD && kotlin.math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                                if (diffY > 0) {
                                    onSwipeDown()
                                } else {
                                    onSwipeUp()
                                }
                                return true
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return false
                }
            })

        // Setup touch listener for gestures
        val touchListener = View.OnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
        }

        // Only the image view and the text layout receive gestures, so touches on the top bar,
        // reply area and buttons keep their own handling.
        binding.ivStatus.setOnTouchListener(touchListener)
        binding.layoutTextStatus.setOnTouchListener(touchListener)
    }

    private fun onSwipeLeft() {
        // Next Status
        navigateNext()
    }

    private fun onSwipeRight() {
        // Previous Status
        navigatePrevious()
    }

    private fun onSwipeUp() {
        // Exit View Status
        finish()
    }

    /**
     * The reply layout is visible only on other users' statuses, so on the user's own status a
     * downward swipe does nothing.
     */
    private fun onSwipeDown() {
        // Focus Reply box / Show keyboard
        if (binding.layoutReply.visibility == View.VISIBLE) {
            binding.etReply.requestFocus()
            val inputMethodManager =
                getSystemService(INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
            inputMethodManager.showSoftInput(
                binding.etReply,
                android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT
            )
        }
    }

    /**
     * Starts one Firestore read per id in parallel and builds the viewer only once every read has
     * finished, whether it succeeded or failed.
     */
    private fun loadStatuses(statusIds: List<String>) {
        binding.progressBar.visibility = View.VISIBLE

        // Counts finished reads from both listeners; whichever callback brings it to
        // statusIds.size does the setup. With 3 ids, 2 successes and 1 failure, the third callback
        // to arrive shows the first status. Task listeners without an executor run on the main
        // thread, so the counter is not updated concurrently.
        var loadedCount = 0

        for (statusId in statusIds) {
            FirebaseUtils.firestore.collection("statuses")
                .document(statusId)
                .get()
                .addOnSuccessListener { doc ->
                    val status = doc.toObject(Status::class.java)
                    if (status != null) {
                        statusList.add(status)
                    }

                    loadedCount++
                    if (loadedCount == statusIds.size) {
                        binding.progressBar.visibility = View.GONE
                        // Reads finish in any order, so sorting by timestamp is what gives a
                        // stable playback order.
                        statusList.sortBy { it.timestamp }
                        setupProgressBars()
                        showStatus(0)
                    }
                }
                .addOnFailureListener {
                    loadedCount++
                    if (loadedCount == statusIds.size) {
                        binding.progressBar.visibility = View.GONE
                        // If every read failed or returned nothing usable there is nothing to
                        // show, so the screen closes.
                        if (statusList.isEmpty()) {
                            finish()
                        } else {
                            if (statusList.size > 1) {
                                statusList.sortBy { it.timestamp }
                            }
                            setupProgressBars()
                            showStatus(0)
                        }
                    }
                }
        }
    }

    /**
     * Replaces any existing bars with one per status so the bar count always matches
     * statusList.size.
     */
    private fun setupProgressBars() {
        binding.layoutProgressBars.removeAllViews()
        progressBars.clear()

        val progressBarHeight = (4 * resources.displayMetrics.density).toInt()
        val marginBetween = (4 * resources.displayMetrics.density).toInt()

        statusList.forEachIndexed { index, _ ->
            val progressBar = ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal)
            // Zero width with weight 1 gives each bar an equal share of the row; for example, four
            // statuses get a quarter each, minus the gaps.
            val params = LinearLayout.LayoutParams(
                0,
                progressBarHeight,
                1f
            )
            // Only bars after the first get a start margin, so the gaps sit between bars and never
            // at the row's leading edge.
            if (index > 0) {
                params.marginStart = marginBetween
            }
            progressBar.layoutParams = params
            progressBar.max = 100
            progressBar.progress = 0
            // Filled portions are opaque white and the unfilled track is white at partial alpha.
            progressBar.progressTintList = android.content.res.ColorStateList.valueOf(0xFFFFFFFF.toInt())
            progressBar.progressBackgroundTintList = android.content.res.ColorStateList.valueOf(
                android.graphics.Color.argb(80, 255, 255, 255)
            )

            binding.layoutProgressBars.addView(progressBar)
            progressBars.add(progressBar)
        }
    }

    /**
     * Shows the status at index, or closes the screen when index is outside the list; this is also
     * how an empty list ends the viewer.
     */
    private fun showStatus(index: Int) {
        if (index < 0 || index >= statusList.size) {
            finish()
            return
        }

        currentStatusIndex = index
        status = statusList[index]

        // Drawing first sets the visibilities and restarts the timer; updateProgressBars then
        // resets the bars to match the new index before the first tick.
        displayStatus()
        markAsViewed()
        updateProgressBars()
    }

    private fun displayStatus() {
        // Set user info
        binding.tvUserName.text = status.userName
        // formatTime always uses the "Today at" prefix and shows only the hour and minute of the
        // timestamp.
        binding.tvTime.text = formatTime(status.timestampDate)

        // Load profile image
        if (status.userImage.isNotEmpty()) {
            // With no profile image URL, the previous image stays in place, including one left
            // over from an earlier status in the list.
            Glide.with(this)
                .load(status.userImage)
                .circleCrop()
                .placeholder(R.drawable.ic_person)
                .into(binding.ivProfile)
        }

        // Show status content based on type
        if (status.statusType == "TEXT") {
            // A text status hides the image view and shows the coloured text layout instead;
            // animateStatusEntry uses the same type test to choose which view to animate.
            binding.ivStatus.visibility = View.GONE
            binding.layoutTextStatus.visibility = View.VISIBLE
            binding.tvTextStatus.text = status.textStatus

            try {
                // parseColor throws on a malformed or empty string, and that case falls back to a
                // fixed green background.
                val color = android.graphics.Color.parseColor(status.backgroundColor)
                binding.layoutTextStatus.setBackgroundColor(color)
            } catch (e: Exception) {
                binding.layoutTextStatus.setBackgroundColor(android.graphics.Color.parseColor("#25D366"))
            }
        } else {
            // Image status
            binding.ivStatus.visibility = View.VISIBLE
            binding.layoutTextStatus.visibility = View.GONE

            Glide.with(this)
                .load(status.imageUrl)
                .into(binding.ivStatus)

            // Show caption
            if (status.caption.isNotEmpty()) {
                binding.tvCaption.text = status.caption
                binding.tvCaption.visibility = View.VISIBLE
            } else {
                binding.tvCaption.visibility = View.GONE
            }
        }

        // Check if this is my own status
        val currentUserId = FirebaseUtils.currentUserId
        // The current user's own status gets the views count, viewers list and delete button;
        // anyone else's gets reply, reactions and download instead.
        if (status.userId == currentUserId) {
            // My own status - show views count
            val viewCount = status.viewedBy.size
            // The count comes from viewedBy as loaded. One entry reads "1 view", and zero or
            // several read as "0 views", "3 views".
            binding.tvViews.text = "$viewCount ${if (status.viewedBy.size == 1) "view" else "views"}"
            binding.layoutViews.visibility = View.VISIBLE

            // Make the layout clickable to view the list
            binding.layoutViews.setOnClickListener {
                showViewersList()
            }

            binding.layoutReply.visibility = View.GONE
            binding.layoutReactions.visibility = View.GONE
            // btnDownload and btnDelete are nullable in the binding, so the safe calls simply skip
            // them when the inflated layout lacks those views.
            binding.btnDownload?.visibility = View.GONE

            // Setup delete button
            binding.btnDelete?.visibility = View.VISIBLE
            binding.btnDelete?.setOnClickListener {
                showDeleteConfirmation()
            }
        } else {
            // Other's status - show reply and reactions
            binding.layoutViews.visibility = View.GONE
            binding.layoutReply.visibility = View.VISIBLE
            binding.layoutReactions.visibility = View.VISIBLE
            setupReactionButtons()

            // Setup download button
            binding.btnDelete?.visibility = View.GONE
            binding.btnDownload?.visibility = View.VISIBLE
            binding.btnDownload?.setOnClickListener {
                downloadStatus()
            }

            // Send status as message reply
            binding.btnSendReply.setOnClickListener {
                // Blank or whitespace-only replies are ignored; after a send the box is emptied
                // and the keyboard hidden.
                val replyText = binding.etReply.text.toString().trim()
                if (replyText.isNotEmpty()) {
                    sendStatusReply(replyText)
                    binding.etReply.setText("")
                    val inputMethodManager =
                        getSystemService(INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(binding.etReply.windowToken, 0)
                }
            }

            // Handle keyboard focus changes to pause/resume progress
            binding.etReply.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    // Focusing the reply box stops the auto-advance. Losing focus starts a fresh
                    // five-second timer from zero rather than resuming where it stopped.
                    progressTimer?.cancel()
                } else {
                    startProgressTimer()
                }
            }
        }

        // Show my reaction if exists
        if (currentUserId != null) {
            // The reactions map is keyed by user id, so only the current user's own entry is shown
            // here.
            val myReaction = status.reactions[currentUserId]
            if (myReaction != null) {
                binding.tvMyReaction.text = "You reacted: $myReaction"
                binding.tvMyReaction.visibility = View.VISIBLE
            } else {
                binding.tvMyReaction.visibility = View.GONE
            }
        }

        // Start auto-advance timer (5 seconds per status)
        startProgressTimer()

        // Start entry animation
        animateStatusEntry()

        // Close button
        binding.btnClose.setOnClickListener {
            finish()
        }
    }

    /**
     * Wires the five reaction buttons to their emoji. Because displayStatus calls this for every
     * status shown, the click listeners are replaced each time.
     */
    private fun setupReactionButtons() {
        val reactions = mapOf(
            binding.btnLike to "\u2764\ufe0f",
            binding.btnHaha to "\ud83d\ude02",
            binding.btnWow to "\ud83d\ude2e",
            binding.btnSad to "\ud83d\ude22",
            binding.btnAngry to "\ud83d\ude21"
        )

        // A single click stores the reaction on the status, sends the same emoji as a chat reply
        // to the owner and plays the emoji rain animation.
        reactions.forEach { (button, emoji) ->
            button.setOnClickListener {
                addReaction(emoji)
                // Also send as quick reply
                sendStatusReply(emoji)
                // Trigger visual rain
                binding.emojiRainView.startRain(emoji)
            }
        }
    }

    private fun animateStatusEntry() {
        // Starts the visible content view slightly shrunk and transparent, then grows and fades it
        // in over 400 ms, decelerating.
        val viewToAnimate = if (status.statusType == "TEXT") binding.layoutTextStatus else binding.ivStatus

        viewToAnimate.alpha = 0f
        viewToAnimate.scaleX = 0.9f
        viewToAnimate.scaleY = 0.9f

        viewToAnimate.animate()
            .alpha(1f)
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(400)
            .setInterpolator(android.view.animation.DecelerateInterpolator())
            .start()
    }

    /**
     * Sends text as a chat message to the status owner, carrying a snapshot of the status so the
     * chat can render what was replied to; it does nothing when no user is signed in.
     */
    private fun sendStatusReply(text: String) {
        val currentUserId = FirebaseUtils.currentUserId ?: return
        // The chat id below puts the smaller of the two user ids first, so both users arrive at
        // the same document; for users "a" and "b" either side gets "a_b".
        val receiverId = status.userId

        // Create Chat ID
        val chatId = if (currentUserId < receiverId) {
            "${currentUserId}_${receiverId}"
        } else {
            "${receiverId}_${currentUserId}"
        }

        // Create Message with status reference
        val messageId = java.util.UUID.randomUUID().toString()

        val isTextStatus = status.statusType == "TEXT"
        // The preview is the text for text statuses, otherwise the caption, or a fixed photo label
        // when the caption is empty.
        val statusPreview = if (isTextStatus) status.textStatus else {
            if (status.caption.isNotEmpty()) status.caption else "\ud83d\udcf7 Photo Status"
        }
        // Only the field matching the status type is filled: image statuses send the image URL and
        // an empty colour, and text statuses send the colour and an empty URL.
        val imageUrl = if (isTextStatus) "" else status.imageUrl
        val bgColor = if (isTextStatus) status.backgroundColor else ""

        // A random UUID serves as both the message's own id and its document id, so each reply
        // creates a new document rather than overwriting one.
        val message = com.calnetor.models.Message(
            messageId = messageId,
            senderId = currentUserId,
            receiverId = receiverId,
            message = text,
            type = com.calnetor.models.MessageType.TEXT,
            status = com.calnetor.models.MessageStatus.SENT,
            timestamp = java.util.Date(),
            replyStatusId = status.statusId,
            replyStatusImageUrl = imageUrl,
            replyStatusText = statusPreview,
            replyStatusColor = bgColor,
            replyStatusUserName = status.userName
        )

        // Save Message to Firestore
        FirebaseUtils.firestore.collection("chats").document(chatId)
            .collection("messages").document(messageId)
            .set(message)
            .addOnSuccessListener {
                // Update Chat Metadata
                updateChatMetadata(chatId, receiverId, currentUserId, "\ud83d\udcac Responded to your status")
                // The chat metadata update and the toast both run only after the message write
                // succeeds; a failed write shows nothing.
                Toast.makeText(this, "Reply sent!", Toast.LENGTH_SHORT).show()
                binding.etReply.clearFocus()
            }
    }

    /**
     * Updates the chat's last-message fields and adds one to the receiver's unread count through a
     * dotted field path, leaving other users' counts untouched.
     */
    private fun updateChatMetadata(chatId: String, receiverId: String, currentUserId: String, lastMsg: String) {
        val updateData = hashMapOf<String, Any>(
            "lastMessage" to lastMsg,
            "lastMessageTime" to java.util.Date(),
            "lastMessageSenderId" to currentUserId,
            "unreadCount.$receiverId" to com.google.firebase.firestore.FieldValue.increment(1L)
        )

        // update fails when the chat document does not exist yet, and in that case the whole chat
        // is created with both participants and an unread count of 1 for the receiver.
        FirebaseUtils.firestore.collection("chats").document(chatId)
            .update(updateData)
            .addOnFailureListener {
                // Try set if update fails (chat doesn't exist)
                val newChat = com.calnetor.models.Chat(
                    chatId = chatId,
                    participants = listOf(currentUserId, receiverId),
                    lastMessage = lastMsg,
                    lastMessageTime = java.util.Date(),
                    lastMessageSenderId = currentUserId,
                    unreadCount = mapOf(receiverId to 1L)
                )
                FirebaseUtils.firestore.collection("chats").document(chatId).set(newChat)
            }
    }

    private fun addReaction(emoji: String) {
        val currentUserId = FirebaseUtils.currentUserId ?: return
        // Each user holds one reaction, and a new one replaces the old. Only this user's entry
        // is written back.
        val updatedReactions = status.reactions.toMutableMap()
        updatedReactions[currentUserId] = emoji

        // The dotted path writes just this user's key inside the reactions map on the server.
        FirebaseUtils.firestore.collection("statuses")
            .document(status.statusId)
            .update("reactions.$currentUserId", emoji)
            .addOnSuccessListener {
                // The local copy is swapped only after the write succeeds, so the viewers list and
                // the reaction label read the new emoji without reloading the status.
                status = status.copy(reactions = updatedReactions)
                binding.tvMyReaction.text = "You reacted: $emoji"
                binding.tvMyReaction.visibility = View.VISIBLE
                Toast.makeText(this, "Reaction added!", Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * Opens a bottom sheet listing the users in viewedBy, each with any reaction they left; with
     * no viewers it shows a toast and opens nothing.
     */
    private fun showViewersList() {
        if (status.viewedBy.isEmpty()) {
            Toast.makeText(this, "No views yet", Toast.LENGTH_SHORT).show()
            return
        }

        // The timer is stopped while the sheet is open; the dismiss listener below is empty, so
        // closing the sheet does not restart it.
        progressTimer?.cancel()
        val dialog = com.google.android.material.bottomsheet.BottomSheetDialog(this)
        val dialogBinding = com.calnetor.databinding.BottomSheetViewersBinding.inflate(layoutInflater)
        dialog.setContentView(dialogBinding.root)
        
        dialogBinding.tvTitle.text = "Viewed by ${status.viewedBy.size}"
        
        val viewers = mutableListOf<com.calnetor.models.User>()
        var loadedCount = 0
        
        // Load user details for each viewer
        for (uid in status.viewedBy) {
            // One user read per viewer id; the list is bound once the success count reaches the
            // number of ids, in whatever order the reads completed.
            FirebaseUtils.firestore.collection("users").document(uid).get()
                .addOnSuccessListener { doc ->
                    val user = doc.toObject(com.calnetor.models.User::class.java)
                    if (user != null) {
                        viewers.add(user)
                    }
                    loadedCount++
                    if (loadedCount == status.viewedBy.size) {
                        // All loaded, setup list
                        setupViewersRecyclerView(dialogBinding, viewers)
                    }
                }
        }
        
        dialog.setOnDismissListener { }
        
        dialog.show()
    }

    /**
     * Binds the fetched users to a plain adapter over the given list, inflating the simple user
     * row for each one.
     */
    private fun setupViewersRecyclerView(dialogBinding: com.calnetor.databinding.BottomSheetViewersBinding, viewers: List<com.calnetor.models.User>) {
        dialogBinding.rvViewers.layoutManager = LinearLayoutManager(this)
        dialogBinding.rvViewers.adapter = object : RecyclerView.Adapter<ViewerViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewerViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_user_simple, parent, false)
                return ViewerViewHolder(view)
            }

            override fun onBindViewHolder(holder: ViewerViewHolder, position: Int) {
                val user = viewers[position]
                holder.name.text = user.displayName
                
                if (user.profileImageUrl.isNotEmpty()) {
                    // Glide is tied to the activity rather than to the row view, so loads follow
                    // the activity's lifecycle.
                    Glide.with(this@ViewStatusActivity).load(user.profileImageUrl).circleCrop().into(holder.image)
                }
                
                // Show reaction if exists
                val reaction = status.reactions[user.uid]
                // The reaction is looked up in the current status by the viewer's uid, so it
                // reflects any reaction added earlier on this screen.
                if (reaction != null) {
                    holder.reaction.text = reaction
                    holder.reaction.visibility = View.VISIBLE
                } else {
                    holder.reaction.visibility = View.GONE
                }
            }

            override fun getItemCount() = viewers.size
        }
    }

    /**
     * Caches the three views of one viewer row so onBindViewHolder doesn't look them up again.
     */
    class ViewerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.ivProfile)
        val name: TextView = view.findViewById(R.id.tvUserName)
        val reaction: TextView = view.findViewById(R.id.tvReaction)
    }

    /**
     * Bars before the current index are shown full, and the current and later bars are reset to
     * empty; the timer then fills the current one.
     */
    private fun updateProgressBars() {
        progressBars.forEachIndexed { index, progressBar ->
            when {
                index < currentStatusIndex -> {
                    // Fully progressed
                    progressBar.progress = 100
                }
                index == currentStatusIndex -> {
                    // Currently viewing
                    progressBar.progress = 0
                }
                else -> {
                    // Not yet viewed
                    progressBar.progress = 0
                }
            }
        }
    }

    /**
     * Stops the running timer first so it cannot also advance; past the last status the screen
     * closes.
     */
    fun navigateNext() {
        progressTimer?.cancel()
        if (currentStatusIndex < statusList.size - 1) {
            showStatus(currentStatusIndex + 1)
        } else {
            // Finished all statuses
            finish() 
        }
    }

    /**
     * On the first status this only stops the timer and leaves the same status on screen.
     */
    private fun navigatePrevious() {
        progressTimer?.cancel()
        if (currentStatusIndex > 0) {
            showStatus(currentStatusIndex - 1)
        }
    }

    /**
     * The single active auto-advance timer; each start cancels the previous one, so at most one is
     * ever counting.
     */
    private var progressTimer: CountDownTimer? = null

    private fun startProgressTimer() {
        val duration = 5000L // 5 seconds
        progressTimer?.cancel()
        // Ticks every 50 ms, so a bar gets about a hundred updates over its five seconds.
        progressTimer = object : CountDownTimer(duration, 50) {
            override fun onTick(millisUntilFinished: Long) {
                // Elapsed share of the duration as a percentage: with 3000 ms left, (5000 - 3000)
                // * 100 / 5000 = 40.
                val progress = ((duration - millisUntilFinished) * 100 / duration).toInt()
                if (currentStatusIndex < progressBars.size) {
                    progressBars[currentStatusIndex].progress = progress
                }
            }

            // Expiry behaves like a tap: it moves on to the next status or closes after the last.
            override fun onFinish() {
                navigateNext()
            }
        }
        progressTimer?.start()
    }

    /**
     * Records the signed-in user as a viewer of someone else's status; their own status and
     * already listed viewers cause no write.
     */
    private fun markAsViewed() {
        val currentUserId = FirebaseUtils.currentUserId ?: return

        // Don't mark own status as viewed
        if (status.userId == currentUserId) return

        // Add to viewedBy list if not already there
        if (!status.viewedBy.contains(currentUserId)) {
            // Only this user is added to the stored list; other entries are left as they are.
            FirebaseUtils.firestore.collection("statuses")
                .document(status.statusId)
                .update("viewedBy", FieldValue.arrayUnion(currentUserId))
        }
    }

    /**
     * Asks before archiving; only the Delete button calls deleteStatus.
     */
    private fun showDeleteConfirmation() {
        AlertDialog.Builder(this)
            .setTitle("Delete Status")
            .setMessage("Are you sure you want to delete this status? This action cannot be undone.")
            .setPositiveButton("Delete") { dialog, _ ->
                deleteStatus()
                dialog.dismiss()
            }
            .setNegativeButton("Cancel") { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Archives rather than removes: the document stays, and setting expiresAt to 0 makes the
     * expiry check treat it as expired. The screen closes only on success.
     */
    private fun deleteStatus() {
        val statusId = status.statusId
        Toast.makeText(this, "Moving status to archive...", Toast.LENGTH_SHORT).show()

        FirebaseUtils.firestore.collection("statuses").document(statusId)
            .update("expiresAt", 0) // Set expiration to 0 so it's immediately filtered out
            .addOnSuccessListener {
                Toast.makeText(this, "Status hidden and archived", Toast.LENGTH_SHORT).show()
                finish()
            }
            .addOnFailureListener { e ->
                Toast.makeText(this, "Failed to archive status: ${e.message}", Toast.LENGTH_SHORT)
                    .show()
            }
    }

    /**
     * Saving applies only to image statuses. Android 10 and later save straight through
     * MediaStore; older versions need the storage permission first and continue in
     * onRequestPermissionsResult.
     */
    private fun downloadStatus() {
        if (status.statusType == "TEXT") {
            Toast.makeText(this, "Text status cannot be downloaded", Toast.LENGTH_SHORT).show()
            return
        }

        // Check storage permission (Android 9 and below)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            downloadImageToGallery()
        } else {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                downloadImageToGallery()
            } else {
                requestPermissions(
                    arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    STORAGE_PERMISSION_CODE
                )
            }
        }
    }

    /**
     * Fetches the full bitmap through Glide and writes it as a JPEG at quality 100 under
     * Pictures/CalneTor/Status, named by the current time in milliseconds.
     */
    private fun downloadImageToGallery() {
        val imageUrl = status.imageUrl
        if (imageUrl.isEmpty()) {
            Toast.makeText(this, "No image to download", Toast.LENGTH_SHORT).show()
            return
        }

        Toast.makeText(this, "Downloading...", Toast.LENGTH_SHORT).show()

        // Download using Glide
        val futureTarget = com.bumptech.glide.Glide.with(this)
            .asBitmap()
            .load(imageUrl)
            .submit()

        // futureTarget.get() blocks until the bitmap is ready, so the fetch and file writing run
        // on a separate thread, and every toast is posted back with runOnUiThread.
        Thread {
            try {
                val bitmap = futureTarget.get()

                val fileName = "Status_${System.currentTimeMillis()}.jpg"

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    val contentValues = android.content.ContentValues().apply {
                        put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                        put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                        put(
                            android.provider.MediaStore.MediaColumns.RELATIVE_PATH,
                            android.os.Environment.DIRECTORY_PICTURES + "/CalneTor/Status"
                        )
                    }

                    // The file is stored under Pictures/CalneTor/Status. insert returns null
                    // on failure, in which case nothing is written and no toast appears.
                    val uri = contentResolver.insert(
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        contentValues
                    )

                    uri?.let {
                        val outputStream = contentResolver.openOutputStream(it)
                        outputStream?.use { stream ->
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                        }
                        runOnUiThread {
                            Toast.makeText(this, "Status saved to gallery", Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                } else {
                    // Older versions write straight to the public Pictures directory, creating the
                    // subfolders if needed.
                    val picturesDir = android.os.Environment.getExternalStoragePublicDirectory(
                        android.os.Environment.DIRECTORY_PICTURES
                    )
                    val calneTorDir = java.io.File(picturesDir, "CalneTor/Status")
                    if (!calneTorDir.exists()) {
                        calneTorDir.mkdirs()
                    }

                    val imageFile = java.io.File(calneTorDir, fileName)
                    val outputStream = java.io.FileOutputStream(imageFile)
                    outputStream.use { stream ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    }

                    // Scan file so it shows up in gallery immediately
                    val intent = android.content.Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    // The media-scan broadcast is what makes the new file appear in gallery apps
                    // on these older versions.
                    intent.data = android.net.Uri.fromFile(imageFile)
                    sendBroadcast(intent)

                    runOnUiThread {
                        Toast.makeText(this, "Status saved to gallery", Toast.LENGTH_SHORT).show()
                    }
                }

            } catch (e: Exception) {
                runOnUiThread {
                    Toast.makeText(this, "Download failed: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }

    /**
     * Continues a download that was waiting on the storage permission; an empty result array,
     * which comes from a cancelled request, counts as denied.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == STORAGE_PERMISSION_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                downloadImageToGallery()
            } else {
                Toast.makeText(this, "Storage permission denied", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here keeps a pending tick or onFinish from calling navigateNext after the
        // activity is gone.
        progressTimer?.cancel()
    }

    /**
     * Formats only the hour and minute in 12-hour form with the default locale; in an English
     * locale, 14:05 becomes "Today at 02:05 PM".
     */
    private fun formatTime(date: Date): String {
        val sdf = SimpleDateFormat("hh:mm a", Locale.getDefault())
        return "Today at ${sdf.format(date)}"
    }

    /**
     * The two thresholds are the minimum swipe distance in pixels and the fling speed in pixels
     * per second; the permission request code shares the value 100 only by coincidence and is
     * matched separately.
     */
    companion object {
        private const val SWIPE_THRESHOLD = 100
        private const val SWIPE_VELOCITY_THRESHOLD = 100
        private const val STORAGE_PERMISSION_CODE = 100
    }
}
