/*
 * Plays the message-sent tone from a SoundPool sample once it is ready. Before then, or if init
 * failed, it falls back to a one-shot MediaPlayer. init should run once early with any context.
 * Each play call reads the preference first and returns silently when it is off.
 */
package com.calnetor.utils

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.SoundPool
import android.preference.PreferenceManager
import com.calnetor.R

/**
 * Short interface sounds. The message-sent tone is loaded once into a SoundPool by init; until it
 * has loaded, a MediaPlayer plays it instead. The "message_sent_sound" switch in the default
 * preferences (on unless turned off in chat settings) mutes it.
 */
object SoundManager {

    private var soundPool: SoundPool? = null
    private var messageSentSoundId = 0
    /**
     * Volatile so that a flag set by the load-complete listener is seen by whichever thread plays.
     */
    @Volatile private var messageSentLoaded = false

    fun init(context: Context) {
        // A second call does nothing, so the sample is loaded only once.
        if (soundPool != null) return
        try {
            val attributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
            val pool = SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(attributes)
                .build()
            pool.setOnLoadCompleteListener { _, sampleId, status ->
                if (sampleId == messageSentSoundId && status == 0) messageSentLoaded = true
            }
            messageSentSoundId = pool.load(context.applicationContext, R.raw.message_sent, 1)
            soundPool = pool
        } catch (e: Exception) {
            // A failure leaves soundPool null, so every later play uses MediaPlayer.
            soundPool = null
        }
    }

    fun playMessageSentSound(context: Context) {
        val enabled = PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("message_sent_sound", true)
        if (!enabled) return

        val pool = soundPool
        if (pool != null && messageSentLoaded) {
            // Plays at full volume on both channels, priority 1, with no loop (0) and normal rate.
            pool.play(messageSentSoundId, 1f, 1f, 1, 0, 1f)
            return
        }
        try {
            // create returns null when the resource cannot be prepared. Each fallback play builds
            // a new player, and release frees it when the tone ends.
            val player = MediaPlayer.create(context.applicationContext, R.raw.message_sent) ?: return
            player.setOnCompletionListener { it.release() }
            player.start()
        } catch (e: Exception) {
            // A missing or unplayable sound is skipped silently.
        }
    }
}
