/*
 * Runs one call from this device's side: onCreate checks the extras and the one-screen guard, then
 * waits on an existing calls document (incoming) or creates one (outgoing). After that a snapshot
 * listener on the document drives the screen: ONGOING connects audio and the chronometer, and
 * ENDED, MISSED or REJECTED lead to finishCall. Answering only writes the new status; rejecting,
 * hanging up and the ring timeout write it and also close at once. finishCall is guarded by
 * isFinished, so whichever path arrives first closes the call and the rest are ignored.
 */
package com.calnetor.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.ListenerRegistration
import com.calnetor.R
import com.calnetor.databinding.ActivityVoiceCallBinding
import android.widget.Chronometer
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import de.hdodenhof.circleimageview.CircleImageView
import com.calnetor.models.Call
import com.calnetor.models.CallStatus
import com.calnetor.models.CallType
import com.calnetor.models.Chat
import com.calnetor.models.Message
import com.calnetor.models.MessageStatus
import com.calnetor.models.MessageType
import com.calnetor.utils.FirebaseUtils
import com.calnetor.utils.NotificationHelper
import java.util.Date
import java.util.UUID

/**
 * Voice call screen, outgoing (is_incoming=false: creates calls/<id> as CALLING) or incoming
 * (is_incoming=true with call_id). The call's state lives in the Firestore document; both sides
 * listen to it and close when it reaches ENDED, MISSED or REJECTED. The caller leaves the CALL
 * message in the chat.
 */
open class VoiceCallActivity : BaseActivity() {

    companion object {
        /**
         * Actions sent through LocalBroadcastManager to controlReceiver, which maps them to
         * endCall, toggleSpeaker and toggleMute.
         */
        const val INTERNAL_ACTION_END_CALL = "INTERNAL_ACTION_END_CALL"
        const val INTERNAL_ACTION_TOGGLE_SPEAKER = "INTERNAL_ACTION_TOGGLE_SPEAKER"
        const val INTERNAL_ACTION_TOGGLE_MUTE = "INTERNAL_ACTION_TOGGLE_MUTE"

        // An unanswered call becomes MISSED after this long.
        private const val RING_TIMEOUT_MS = 30_000L

        @Volatile
        /** The type of the call a call screen holds, so no second call screen is opened. */
        internal var activeType: CallType? = null

        /** True while a voice call screen holds a call. */
        @JvmStatic
        fun isActive(): Boolean = activeType == CallType.VOICE
    }

    /** The views both call screens share; the video screen fills them from its own layout. */
    protected class CallViews(
        val root: View, val btnAnswer: FloatingActionButton, val btnEndCall: FloatingActionButton,
        val btnMute: ImageButton, val btnReject: FloatingActionButton, val btnSpeaker: ImageButton,
        val chronometer: Chronometer, val ivCallerImage: CircleImageView, val layoutIncoming: LinearLayout,
        val layoutOngoing: LinearLayout, val tvCallStatus: TextView, val tvCallerName: TextView
    )

    /**
     * Used in the duplicate-screen check in onCreate and in every text that depends on the type:
     * the incoming label and the chat message's icon and name.
     */
    protected open val callType = CallType.VOICE

    /**
     * Called once in onCreate, before setupButtons, so a subclass can build its own binding here
     * and use it in setupButtons.
     */
    protected open fun inflateViews(): CallViews = ActivityVoiceCallBinding.inflate(layoutInflater).run {
        CallViews(root, btnAnswer, btnEndCall, btnMute, btnReject, btnSpeaker, chronometer, ivCallerImage,
            layoutIncoming, layoutOngoing, tvCallStatus, tvCallerName)
    }

    /**
     * Set only when onCreate passes its guards; ownsCall becomes true right after it, so code run
     * only when ownsCall is true can rely on it.
     */
    private lateinit var binding: CallViews
    private lateinit var audioManager: AudioManager

    private var receiverId: String = ""
    private var receiverName: String = ""
    private var receiverImage: String = ""
    private var isIncoming = false
    private var callId: String? = null

    // True for the instance that holds the call; a bare relaunch from the notification does not.
    private var ownsCall = false
    /**
     * Set once in onConnected; in endCall it picks ENDED with a duration over MISSED or REJECTED,
     * and it gates the ongoing notification.
     */
    private var isConnected = false
    /**
     * One-way flag set by finishCall; asynchronous callbacks check it so results that arrive after
     * the call closed do nothing.
     */
    private var isFinished = false
    /**
     * Wall-clock milliseconds at connection, from which endCall derives whole seconds.
     */
    private var connectedAt = 0L
    private var isMuted = false
    private var isSpeakerOn = false
    /**
     * Filled asynchronously by Glide; notifications posted before it loads pass null.
     */
    private var receiverBitmap: Bitmap? = null

    private var callListener: ListenerRegistration? = null
    private var mediaPlayer: MediaPlayer? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single instance, so the same object can be posted and later removed with removeCallbacks.
     */
    private val timeoutRunnable = Runnable { onRingTimeout() }

    /**
     * Registered only by the instance that owns the call and unregistered in that instance's
     * onDestroy.
     */
    private val controlReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                INTERNAL_ACTION_END_CALL -> endCall()
                INTERNAL_ACTION_TOGGLE_SPEAKER -> toggleSpeaker()
                INTERNAL_ACTION_TOGGLE_MUTE -> toggleMute()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // activeType == callType also closes a second screen of the same type while one holds a
        // call; a screen of the other type does not match this check.
        val extraReceiverId = intent.getStringExtra("receiver_id")
        // The ongoing-call notification opens this class without extras: the screen that holds
        // the call is below, so this instance only closes.
        if (extraReceiverId.isNullOrEmpty() || activeType == callType) {
            finish()
            return
        }
        val currentUserId = FirebaseUtils.getCurrentUserId()
        // A missing user or a call to oneself finishes here, before any view or state is set, so
        // ownsCall stays false and onDestroy does nothing.
        if (currentUserId == null || extraReceiverId == currentUserId) {
            Toast.makeText(this, "You cannot call yourself", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        binding = inflateViews()
        setContentView(binding.root)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // From here on onDestroy hangs up and cleans up for this instance, and activeType turns
        // away another screen of this type.
        ownsCall = true
        activeType = callType
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        receiverId = extraReceiverId
        receiverName = intent.getStringExtra("receiver_name") ?: ""
        receiverImage = intent.getStringExtra("receiver_image") ?: ""
        isIncoming = intent.getBooleanExtra("is_incoming", false)
        callId = intent.getStringExtra("call_id")

        // Registered with the local broadcast manager, so only broadcasts sent inside this app
        // reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(controlReceiver, IntentFilter().apply {
            addAction(INTERNAL_ACTION_END_CALL)
            addAction(INTERNAL_ACTION_TOGGLE_SPEAKER)
            addAction(INTERNAL_ACTION_TOGGLE_MUTE)
        })

        showReceiver()
        setupButtons()

        if (isIncoming) {
            startIncoming()
        } else {
            startOutgoing()
        }
    }

    /**
     * The image is loaded twice: once into the view with a placeholder, and once as a Bitmap kept
     * for the call notification. For an outgoing call this runs again after the user document
     * supplies the name and image.
     */
    private fun showReceiver() {
        binding.tvCallerName.text = receiverName
        if (receiverImage.isNotEmpty()) {
            Glide.with(this)
                .load(receiverImage)
                .placeholder(R.drawable.ic_person)
                .into(binding.ivCallerImage)
            Glide.with(this)
                .asBitmap()
                .load(receiverImage)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        receiverBitmap = resource
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
        } else {
            binding.ivCallerImage.setImageResource(R.drawable.ic_person)
        }
    }

    /**
     * Once started, the chronometer ticks each second and each tick posts the notification again
     * with the elapsed time; before connection updateCallNotification returns at once.
     */
    protected open fun setupButtons() {
        binding.btnAnswer.setOnClickListener { answerCall() }
        binding.btnReject.setOnClickListener { rejectCall() }
        binding.btnEndCall.setOnClickListener { endCall() }
        binding.btnMute.setOnClickListener { toggleMute() }
        binding.btnSpeaker.setOnClickListener { toggleSpeaker() }
        binding.chronometer.setOnChronometerTickListener { updateCallNotification() }
        updateControlIcons()
    }

    /**
     * An incoming call needs the id of an existing document; without one the screen closes. Each
     * side runs its own ring timer, so whichever fires first writes MISSED, and the other side
     * sees it through the listener.
     */
    private fun startIncoming() {
        val id = callId
        if (id.isNullOrEmpty()) {
            finish()
            return
        }
        binding.layoutIncoming.visibility = View.VISIBLE
        binding.layoutOngoing.visibility = View.GONE
        binding.chronometer.visibility = View.GONE
        // For a VIDEO call this reads "Incoming video call".
        binding.tvCallStatus.text = "Incoming ${callType.name.lowercase()} call"
        playTone(R.raw.incoming_ringtone)
        handler.postDelayed(timeoutRunnable, RING_TIMEOUT_MS)
        listenToCall(id)
    }

    private fun startOutgoing() {
        binding.layoutIncoming.visibility = View.GONE
        binding.layoutOngoing.visibility = View.VISIBLE
        binding.chronometer.visibility = View.GONE
        binding.tvCallStatus.text = "Calling..."

        // Callers that know only the id (call back from a missed call) leave name and image to
        // the user document.
        if (receiverName.isEmpty()) {
            FirebaseUtils.firestore.collection("users").document(receiverId).get()
                .addOnSuccessListener { doc ->
                    receiverName = doc.getString("displayName") ?: ""
                    receiverImage = doc.getString("profileImageUrl") ?: ""
                    showReceiver()
                    // placeCall runs after the lookup either way; on failure the call goes out
                    // with an empty receiver name.
                    placeCall()
                }
                .addOnFailureListener { placeCall() }
        } else {
            placeCall()
        }
    }

    /**
     * The document id is generated on the device and stored in callId before any write, so endCall
     * already has an id to update. The caller's name and image come from their own user document;
     * if that read fails they are written empty and the call still goes out.
     */
    private fun placeCall() {
        // The user may have hung up while the receiver lookup was running.
        if (isFinished) return
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return finish()
        val callRef = FirebaseUtils.firestore.collection("calls").document()
        callId = callRef.id

        FirebaseUtils.firestore.collection("users").document(currentUserId).get()
            .addOnCompleteListener { task ->
                val me = if (task.isSuccessful) task.result else null
                val call = Call(
                    callId = callRef.id,
                    callerId = currentUserId,
                    callerName = me?.getString("displayName") ?: "",
                    callerImage = me?.getString("profileImageUrl") ?: "",
                    receiverId = receiverId,
                    receiverName = receiverName,
                    receiverImage = receiverImage,
                    callType = callType,
                    callStatus = CallStatus.CALLING,
                    startTime = System.currentTimeMillis()
                )
                callRef.set(call)
                    .addOnSuccessListener {
                        // The screen may have closed while the write was in flight; then no tone,
                        // timer or listener starts.
                        if (isFinished) return@addOnSuccessListener
                        binding.tvCallStatus.text = "Ringing..."
                        playTone(R.raw.dialing_tone)
                        handler.postDelayed(timeoutRunnable, RING_TIMEOUT_MS)
                        listenToCall(callRef.id)
                    }
                    .addOnFailureListener {
                        Toast.makeText(this, "Could not place the call", Toast.LENGTH_SHORT).show()
                        // Goes through finishCall so the usual cleanup runs; since callId is set,
                        // the caller still writes a CALL message, ENDED with 0:00.
                        finishCall(CallStatus.ENDED, 0L, "Call failed")
                    }
            }
    }

    /**
     * Any earlier registration is removed first, so only one listener is live. Errors are ignored,
     * leaving the screen to wait for the next snapshot or the ring timeout, and isFinished keeps
     * this side's own status write from closing the call twice.
     */
    private fun listenToCall(id: String) {
        callListener?.remove()
        callListener = FirebaseUtils.firestore.collection("calls").document(id)
            .addSnapshotListener { snapshot, error ->
                if (error != null || isFinished) return@addSnapshotListener
                if (snapshot == null || !snapshot.exists()) {
                    // The record was deleted: nothing is left to end.
                    finishCall(CallStatus.ENDED, 0L, "Call ended", writeRecord = false)
                    return@addSnapshotListener
                }
                val call = snapshot.toObject(Call::class.java) ?: return@addSnapshotListener
                when (call.callStatus) {
                    CallStatus.CALLING -> {}
                    CallStatus.ONGOING -> onConnected()
                    // The duration is read from the document, as written by the side that hung up.
                    CallStatus.ENDED -> finishCall(CallStatus.ENDED, call.duration, "Call ended")
                    // The receiver shows "Missed call" and the caller "No answer".
                    CallStatus.MISSED -> finishCall(CallStatus.MISSED, 0L, if (isIncoming) "Missed call" else "No answer")
                    CallStatus.REJECTED -> finishCall(CallStatus.REJECTED, 0L, "Call declined")
                }
            }
    }

    /**
     * Only ONGOING is written here; the screen switches when the listener sees that status, so
     * both sides connect through onConnected.
     */
    private fun answerCall() {
        val id = callId ?: return
        stopTone()
        FirebaseUtils.firestore.collection("calls").document(id)
            .update("callStatus", CallStatus.ONGOING.name)
            .addOnFailureListener {
                Toast.makeText(this, "Could not answer the call", Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * The status write is not awaited and finishCall closes at once; on the receiver side a
     * rejection leaves no chat message and no notification.
     */
    private fun rejectCall() {
        val id = callId ?: return finish()
        FirebaseUtils.firestore.collection("calls").document(id)
            .update("callStatus", CallStatus.REJECTED.name)
        finishCall(CallStatus.REJECTED, 0L, "Call declined")
    }

    /**
     * Hangs up: a connected call ends with its duration; an unanswered one is MISSED for the
     * other side (caller cancels) or REJECTED (receiver declines).
     */
    private fun endCall() {
        if (isFinished) return
        val id = callId
        val status = when {
            isConnected -> CallStatus.ENDED
            isIncoming -> CallStatus.REJECTED
            else -> CallStatus.MISSED
        }
        // Whole seconds since connection: 95,400 ms connected gives 95, shown in the message as
        // 1:35.
        val duration = if (isConnected) (System.currentTimeMillis() - connectedAt) / 1000 else 0L
        if (id != null) {
            FirebaseUtils.firestore.collection("calls").document(id)
                .update("callStatus", status.name, "duration", duration)
        }
        finishCall(status, duration, "Call ended")
    }

    /**
     * Writes MISSED and closes locally without waiting for the listener to report it.
     */
    private fun onRingTimeout() {
        if (isConnected || isFinished) return
        val id = callId ?: return
        FirebaseUtils.firestore.collection("calls").document(id)
            .update("callStatus", CallStatus.MISSED.name)
        finishCall(CallStatus.MISSED, 0L, if (isIncoming) "Missed call" else "No answer")
    }

    /**
     * Reached only when the listener sees ONGOING, and the guard makes repeated ONGOING snapshots
     * do nothing. Mute and speaker choices made while ringing are applied here, together with the
     * switch to communication mode.
     */
    private fun onConnected() {
        if (isConnected) return
        isConnected = true
        connectedAt = System.currentTimeMillis()
        handler.removeCallbacks(timeoutRunnable)
        stopTone()

        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager.isSpeakerphoneOn = isSpeakerOn
        audioManager.isMicrophoneMute = isMuted

        binding.layoutIncoming.visibility = View.GONE
        binding.layoutOngoing.visibility = View.VISIBLE
        binding.tvCallStatus.text = "Connected"
        binding.chronometer.visibility = View.VISIBLE
        // Resetting the base makes the timer count from connection, not from when the screen
        // opened.
        binding.chronometer.base = SystemClock.elapsedRealtime()
        binding.chronometer.start()
        onCallConnected()
        updateCallNotification()
    }

    /** What else a call screen shows once the call is connected. */
    protected open fun onCallConnected() {}

    /**
     * Closes the call once: stops tones, timer and notification, restores audio, leaves the call
     * message (caller side) or the missed-call notification (receiver side), then closes the screen.
     */
    private fun finishCall(status: CallStatus, duration: Long, statusText: String, writeRecord: Boolean = true) {
        if (isFinished) return
        isFinished = true
        handler.removeCallbacks(timeoutRunnable)
        callListener?.remove()
        callListener = null
        stopTone()
        releaseAudio()
        NotificationHelper.cancelCallNotification(this)

        binding.chronometer.stop()
        binding.tvCallStatus.text = statusText
        binding.layoutIncoming.visibility = View.GONE

        // writeRecord is false only when the document has disappeared. Otherwise the caller writes
        // a chat message for every outcome, while the receiver only posts a notification, and only
        // for MISSED.
        if (writeRecord) {
            if (!isIncoming && callId != null) {
                writeCallMessage(status, duration)
            } else if (isIncoming && status == CallStatus.MISSED) {
                NotificationHelper.showMissedCallNotification(this, receiverName, receiverId, callType == CallType.VIDEO)
            }
        }

        // The final status text stays visible for one second before the screen closes; onDestroy
        // then finds isFinished set and does not hang up again.
        handler.postDelayed({ finish() }, 1000)
    }

    /**
     * The caller leaves the call in the chat, as ChatActivity writes a message: chats/<chatId>/
     * messages/<id>, then the chat's last message. A missed call also counts for the receiver.
     */
    private fun writeCallMessage(status: CallStatus, duration: Long) {
        val currentUserId = FirebaseUtils.getCurrentUserId() ?: return
        // Ordering the two ids gives one chat id for the pair no matter who calls: ids "b7" and
        // "a3" give "a3_b7".
        val chatId = if (currentUserId < receiverId) "${currentUserId}_$receiverId" else "${receiverId}_$currentUserId"
        // For a voice call: MISSED gives "📞 Missed voice call", REJECTED gives "📞 Voice call •
        // Declined", and 125 seconds gives "📞 Voice call • 2:05".
        val text = when (status) {
            CallStatus.MISSED -> "$callIcon Missed ${callType.name.lowercase()} call"
            CallStatus.REJECTED -> "$callIcon $callName • Declined"
            else -> "$callIcon $callName • ${formatDuration(duration)}"
        }
        val message = Message(
            messageId = UUID.randomUUID().toString(),
            senderId = currentUserId,
            receiverId = receiverId,
            message = text,
            timestamp = Date(),
            type = MessageType.CALL,
            status = MessageStatus.SENT,
            callStatus = status.name,
            callType = callType.name
        )
        val chatRef = FirebaseUtils.firestore.collection("chats").document(chatId)
        chatRef.collection("messages").document(message.messageId).set(message)
            .addOnSuccessListener {
                // Dotted keys change one map entry: the receiver's unread count, and for a missed
                // call their missed-call count, go up by one. participants gains both ids without
                // duplicates, and both ids are removed from archivedBy.
                val updates = hashMapOf<String, Any>(
                    "lastMessage" to text,
                    "lastMessageTime" to Date(),
                    "lastMessageSenderId" to currentUserId,
                    "unreadCount.$receiverId" to FieldValue.increment(1),
                    "participants" to FieldValue.arrayUnion(currentUserId, receiverId),
                    "archivedBy" to FieldValue.arrayRemove(currentUserId, receiverId)
                )
                if (status == CallStatus.MISSED) {
                    updates["missedCallCount.$receiverId"] = FieldValue.increment(1)
                }
                // If the update fails, the fallback set writes a whole Chat document with the
                // counts starting at 1.
                chatRef.update(updates)
                    .addOnFailureListener {
                        // The chat document may not exist yet, so create it
                        chatRef.set(
                            Chat(
                                chatId = chatId,
                                participants = listOf(currentUserId, receiverId),
                                lastMessage = text,
                                lastMessageTime = Date(),
                                lastMessageSenderId = currentUserId,
                                unreadCount = mapOf(receiverId to 1L),
                                missedCallCount = if (status == CallStatus.MISSED) mapOf(receiverId to 1L) else emptyMap()
                            )
                        )
                    }
            }
    }

    private val callIcon get() = if (callType == CallType.VIDEO) "📹" else "📞"
    private val callName get() = if (callType == CallType.VIDEO) "Video call" else "Voice call"

    /**
     * Minutes are not capped at 59: 3725 seconds gives "62:05".
     */
    private fun formatDuration(seconds: Long): String = String.format("%d:%02d", seconds / 60, seconds % 60)

    /**
     * The change reaches the AudioManager at once, even while ringing, and onConnected applies the
     * flag again when it switches to communication mode.
     */
    private fun toggleMute() {
        if (!ownsCall) return
        isMuted = !isMuted
        audioManager.isMicrophoneMute = isMuted
        updateControlIcons()
        updateCallNotification()
    }

    private fun toggleSpeaker() {
        if (!ownsCall) return
        isSpeakerOn = !isSpeakerOn
        audioManager.isSpeakerphoneOn = isSpeakerOn
        updateControlIcons()
        updateCallNotification()
    }

    /**
     * Sets the icons from the flags only, so it can run at any time; the video screen extends it.
     */
    protected open fun updateControlIcons() {
        binding.btnMute.setImageResource(if (isMuted) R.drawable.ic_mic_off else R.drawable.ic_mic_on)
        binding.btnSpeaker.setImageResource(if (isSpeakerOn) R.drawable.ic_speaker_on else R.drawable.ic_speaker_off)
    }

    /**
     * javaClass is the runtime class, so a video screen passes VideoCallActivity rather than this
     * class.
     */
    private fun updateCallNotification() {
        if (!isConnected || isFinished) return
        NotificationHelper.showOngoingCallNotification(
            this,
            receiverName,
            binding.chronometer.text.toString(),
            isSpeakerOn,
            isMuted,
            receiverBitmap,
            javaClass
        )
    }

    /**
     * Any tone already playing is released first; MediaPlayer.create returns null when the
     * resource cannot be played, and then nothing plays and mediaPlayer stays null.
     */
    private fun playTone(resId: Int) {
        stopTone()
        mediaPlayer = MediaPlayer.create(this, resId)?.apply {
            isLooping = true
            start()
        }
    }

    private fun stopTone() {
        mediaPlayer?.let {
            if (it.isPlaying) it.stop()
            it.release()
        }
        mediaPlayer = null
    }

    /**
     * Resets to normal mode with the mic unmuted and the speaker off, whatever the state was
     * before the call.
     */
    private fun releaseAudio() {
        audioManager.isMicrophoneMute = false
        audioManager.isSpeakerphoneOn = false
        audioManager.mode = AudioManager.MODE_NORMAL
    }

    /**
     * Instances that do not own the call skip everything, so they never clear the activeType held
     * by the real call screen. When the activity is destroyed without finishing, the call is not
     * hung up, but its listener, timers, tone, receiver and activeType are still released.
     */
    override fun onDestroy() {
        if (ownsCall) {
            // Leaving the screen hangs up a call that is still open.
            if (isFinishing && !isFinished) endCall()
            // Removes every posted runnable, including the ring timeout and the delayed finish.
            handler.removeCallbacksAndMessages(null)
            callListener?.remove()
            stopTone()
            LocalBroadcastManager.getInstance(this).unregisterReceiver(controlReceiver)
            NotificationHelper.cancelCallNotification(this)
            activeType = null
        }
        super.onDestroy()
    }
}
