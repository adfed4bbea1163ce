/*
 * Drives the app's activities in a Robolectric test as a stack of activity controllers, replaying
 * Android's lifecycle order for starts, finishes, results, Home and return. launch starts the
 * servers and opens the launch activity. After any interaction, settle lets the main looper run
 * and turns the starts and finishes it recorded into lifecycle calls. The bottom of the stack is
 * at index 0 and the screen on top is last. The companion knows every runner of the process so
 * that home reaches all of them, and intents leaving the app are only collected.
 */
package com.calnetor

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/**
 * Runs the app as Android would: the launcher intent, then every activity it starts, in one task
 * on the main looper. Results of activities started for a result go back to their caller; an
 * activity that finishes is destroyed and the one below it comes back to the front. In Android's
 * order: the screen on top is paused, the next one comes up, then the covered one is stopped.
 */
class AppRunner {
    /**
     * caller and requestCode say where a result goes when this screen finishes; requestCode -1
     * means none is expected.
     */
    private class Entry(val controller: ActivityController<out Activity>, val caller: Activity?, val requestCode: Int) {
        val activity: Activity get() = controller.get()
        var stopped = false
        /**
         * stopped is recorded so that stop is sent at most once, even when several paths stop the
         * same entry.
         */
        fun stop() { if (!stopped) controller.stop(); stopped = true }
    }

    private val stack = mutableListOf<Entry>()

    /** Intents the app sent outside itself (system settings, share sheets, ...). */
    val external = mutableListOf<Intent>()

    /**
     * The top entry's activity; the stack must hold at least one entry.
     */
    val current: Activity get() = stack.last().activity

    fun launch(intent: Intent? = null): Activity {
        startServers()
        runners += this
        val context = RuntimeEnvironment.getApplication()
        // A device always has an ANDROID_ID; Robolectric's has none until one is set.
        android.provider.Settings.Secure.putString(context.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "robolectric-device")
        // Opened with no caller and request code -1, so its result is never delivered. The !!
        // fails at once if the app has no launch activity.
        open(intent ?: context.packageManager.getLaunchIntentForPackage(context.packageName)!!, null, -1)
        return current
    }

    companion object {
        /** Every runner of this process: Home sends the screens of all of them to the background. */
        private val runners = mutableSetOf<AppRunner>()

        /** The stand-in upload and Drive servers, on this machine, once per run; the app finds them through its settings. */
        fun startServers() {
            // Checked once per process through the Cloudinary property, with the Drive property
            // set alongside. CloudinaryHelper and DriveServiceHelper read these properties on
            // every call, so later uploads and Drive requests reach these servers.
            if (System.getProperty("calnetor.cloudinary.url") == null) {
                System.setProperty("calnetor.cloudinary.url", com.calnetor.stubs.CloudinaryServer.start(0))
                System.setProperty("calnetor.drive.url", com.calnetor.stubs.DriveServer.start(0))
            }
        }
    }

    private fun open(intent: Intent, caller: Activity?, requestCode: Int) {
        val context = RuntimeEnvironment.getApplication()
        // An implicit intent is resolved through the package manager. No match, or an activity in
        // another package, is recorded in external and not run.
        val component = intent.component ?: intent.resolveActivity(context.packageManager)
        if (component == null || component.packageName != context.packageName) {
            external += intent
            return
        }
        val cls = Class.forName(component.className).asSubclass(Activity::class.java)
        // CLEAR_TASK empties the task; CLEAR_TOP and REORDER_TO_FRONT bring back an instance already in it.
        val flags = intent.flags
        // Only marked finishing here; settle later pauses, stops and destroys them.
        if (flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) stack.forEach { it.activity.finish() }
        // Only the newest live instance of the class is reused, and only when the intent asks for
        // it.
        val existing = stack.lastOrNull { it.activity.javaClass == cls && !it.activity.isFinishing }
            ?.takeIf { flags and (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0 }
        // The screen in front is paused before the next comes up, unless it is already stopped or
        // is itself the one being brought back.
        val top = stack.lastOrNull()?.takeIf { !it.stopped && it !== existing }
        top?.controller?.pause()
        if (existing != null) {
            // Entries above the reused one are finished, and settle tears them down.
            if (flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0) stack.dropWhile { it !== existing }.drop(1).forEach { it.activity.finish() }
            stack.remove(existing)
            stack += existing
            existing.controller.newIntent(intent)
            // A reused screen that was stopped is restarted and resumed after receiving the new
            // intent.
            if (existing.stopped) { existing.controller.restart().resume(); existing.stopped = false }
        } else {
            // setup runs create, start and resume and makes the window visible.
            stack += Entry(Robolectric.buildActivity(cls, intent).setup(), caller, requestCode)
        }
        top?.stop()
    }

    /** Lets time pass, then follows the activities started and finished meanwhile; returns the one on top. */
    fun settle(millis: Long = 2000): Activity {
        // Ten slices of millis/10 + 1 ms each, so settle(2000) lets 2010 ms pass, and starts and
        // finishes are followed after every slice.
        repeat(10) {
            idle { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis / 10 + 1)) }
            do {
                if (stack.isEmpty()) break
                var moved = false
                // Robolectric logs every start once in each of two global lists: take it from the one
                // that keeps the request code, drop its twin, and credit it to the screen on top.
                val instrumentation = shadowOf(stack.last().activity)
                // Read from the top screen's own record because it keeps the request code. Each
                // start is credited to whichever screen is on top when it is opened.
                var started = instrumentation.nextStartedActivityForResult
                while (started != null) {
                    // Drains the application's copy of the same start so that list does not grow.
                    shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
                    open(started.intent, stack.lastOrNull()?.activity, started.requestCode)
                    moved = true
                    started = instrumentation.nextStartedActivityForResult
                }
                // Remembered before any removal, so it can be told later whether the visible
                // screen is the one that went away.
                val shown = stack.last()
                // A screen the app recreated (a theme change) is gone from under its controller.
                stack.removeAll { it.activity.isDestroyed }
                // Finishing screens are paused, the screen below comes back (given their results
                // before it resumes), then they are stopped and destroyed.
                val done = stack.filter { it.activity.isFinishing }.asReversed()
                // done is topmost first. Screens not yet stopped are paused; ones already stopped
                // go straight to stop and destroy.
                done.filter { !it.stopped }.forEach { it.controller.pause() }
                stack.removeAll(done)
                // The new top comes back only if it was stopped and the screen shown in front just
                // left the stack while still visible. After home, with every screen stopped,
                // nothing comes back.
                val back = stack.lastOrNull()?.takeIf { it.stopped && shown !in stack && !shown.stopped }
                back?.controller?.restart()
                for (entry in done) {
                    val shadow = shadowOf(entry.activity)
                    val caller = entry.caller
                    // Results go only to a caller that is still alive and only for request codes
                    // of 0 or more, after the screen below restarts and before it resumes.
                    if (caller != null && entry.requestCode >= 0 && !caller.isFinishing) {
                        shadowOf(caller).callOnActivityResult(entry.requestCode, shadow.resultCode, shadow.resultIntent)
                    }
                }
                back?.let { it.controller.resume(); it.stopped = false }
                // Entry.stop skips entries already stopped, so each gets one stop before destroy.
                done.forEach { it.stop(); it.controller.destroy() }
                // Any change loops again, since a restarted or resumed screen may start or finish
                // others.
                if (done.isNotEmpty() || back != null) moved = true
                idle { shadowOf(Looper.getMainLooper()).idle() }
            } while (moved && stack.isNotEmpty())
        }
        return current
    }

    /**
     * Robolectric can fail to tear down the window of a screen that a theme change recreated
     * ("synchronization barrier token has not been posted"); that window is gone either way.
     */
    private fun idle(step: () -> Unit) {
        try {
            step()
        } catch (e: IllegalStateException) {
            // Any other IllegalStateException is rethrown.
            if (e.message?.contains("synchronization  barrier") != true) throw e
        }
    }

    /** The Home key: the app goes to the background, the screen on top of each runner paused and stopped, this one's last. */
    fun home() {
        // runners - this + this places this runner last in the set's order, so its screen stops
        // after the others'.
        for (runner in runners - this + this) runner.stack.lastOrNull()?.takeIf { !it.stopped && !it.activity.isDestroyed }?.run { controller.pause(); stop() }
        settle(1000)
    }

    /** Back to the app from its icon or the recent apps: the screen on top restarts and resumes. */
    fun reopen(): Activity {
        // Only a stopped top is restarted; one that is already running just settles.
        stack.last().takeIf { it.stopped }?.run { controller.restart().resume(); stopped = false }
        return settle(500)
    }

    /** The Back key on the screen on top. */
    fun back(): Activity {
        // Runs the activity's own back handling, and settle tears down any finish it causes.
        current.onBackPressed()
        return settle(500)
    }

    fun visibleTexts(view: View = current.window.decorView): List<String> {
        // A view that is not visible hides its whole subtree.
        if (view.visibility != View.VISIBLE) return emptyList()
        // A TextView, EditText included, gives its text, or its hint when the text is empty. Blank
        // strings are dropped.
        val own = (view as? TextView)?.let { listOfNotNull(it.text?.toString(), it.hint?.toString().takeIf { _ -> it.text.isNullOrEmpty() }) }
            ?.filter { it.isNotBlank() } ?: emptyList()
        // Depth-first in child order, so a parent's own text comes before its children's.
        val children = (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { visibleTexts(g.getChildAt(it)) } } ?: emptyList()
        return own + children
    }

    fun screenshot(file: File) {
        val root = current.window.decorView
        // At least 1×1 because createBitmap rejects a zero width or height, which a window not yet
        // laid out has.
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        // PNG is lossless, so the quality value 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
