package com.calnetor.auth

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.calnetor.AppRunner
import com.calnetor.R
import com.calnetor.activities.AccountSwitchingActivity
import com.calnetor.activities.LoginActivity
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * AppRunner's way of running the app, with one difference: Robolectric keeps a single record of
 * started activities for the whole app (the same start is listed for every activity and for the
 * application), so each start is opened once, by the activity on top, which is the one that asked;
 * and screens come and go in Android's order (the new one starts before the old one stops).
 */
class Runner {
    private class Entry(val controller: ActivityController<out Activity>, val caller: Activity?, val requestCode: Int) {
        val activity: Activity get() = controller.get()
        var stopped = false
    }

    private val stack = mutableListOf<Entry>()
    private lateinit var anyActivity: Activity // the record of starts is the same from every activity
    val external = mutableListOf<Intent>()
    val current: Activity get() = stack.last().activity

    fun launch(): Activity {
        AppRunner.startServers()
        val context = RuntimeEnvironment.getApplication()
        android.provider.Settings.Secure.putString(context.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "robolectric-device")
        open(context.packageManager.getLaunchIntentForPackage(context.packageName)!!, null, -1)
        return current
    }

    private fun open(intent: Intent, caller: Activity?, requestCode: Int) {
        val context = RuntimeEnvironment.getApplication()
        val component = intent.component ?: intent.resolveActivity(context.packageManager)
        if (component == null || component.packageName != context.packageName) {
            external += intent
            return
        }
        val below = stack.lastOrNull()?.takeIf { !it.stopped && !it.activity.isFinishing }
        below?.controller?.pause()
        val cls = Class.forName(component.className).asSubclass(Activity::class.java)
        val built = Robolectric.buildActivity(cls, intent)
        anyActivity = built.get()
        stack += Entry(built.setup(), caller, requestCode)
        below?.run { controller.stop(); stopped = true }
    }

    fun settle(millis: Long = 2000): Activity? {
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis / 10 + 1))
            do {
                var moved = false
                val top = stack.lastOrNull()?.activity
                val starts = generateSequence { shadowOf(top ?: anyActivity).nextStartedActivityForResult }.toList().asReversed()
                while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit
                for (started in starts) { open(started.intent, top, started.requestCode); moved = true }
                for (entry in stack.toList().asReversed()) {
                    if (!entry.activity.isFinishing) continue
                    val caller = entry.caller
                    if (caller != null && entry.requestCode >= 0 && !caller.isFinishing) {
                        shadowOf(caller).callOnActivityResult(entry.requestCode, shadowOf(entry.activity).resultCode, shadowOf(entry.activity).resultIntent)
                    }
                    if (!entry.stopped) entry.controller.pause()
                    stack.remove(entry)
                    stack.lastOrNull()?.takeIf { it.stopped && !it.activity.isFinishing }?.let { it.controller.restart().resume(); it.stopped = false }
                    if (!entry.stopped) entry.controller.stop()
                    entry.controller.destroy()
                    moved = true
                }
                shadowOf(Looper.getMainLooper()).idle()
            } while (moved && stack.isNotEmpty())
        }
        return stack.lastOrNull()?.activity
    }

    /** Home, then back to the app after [awayMillis]: the top screen stops and starts again. */
    fun leaveAndReturn(awayMillis: Long = 1000): Activity? {
        val top = stack.last()
        top.controller.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(awayMillis))
        top.controller.restart().resume()
        return settle(500)
    }

    fun back(): Activity? {
        current.onBackPressed()
        return settle(500)
    }

    /** Lets the app settle (waiting up to 2 s for work on other threads) and checks the screen it lands on. */
    inline fun <reified T> lands(millis: Long = 2000): T {
        var screen = settle(millis)
        for (i in 1..20) if (screen !is T) { Thread.sleep(100); screen = settle(100) }
        assertTrue("expected ${T::class.simpleName}, on ${screen?.javaClass?.simpleName}; toast: ${toast()}", screen is T)
        return screen as T
    }

    fun type(id: Int, text: String) = current.findViewById<EditText>(id).setText(text)
    fun click(id: Int) = current.findViewById<View>(id).performClick()
    fun error(id: Int) = current.findViewById<EditText>(id).error?.toString()
}

fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

/** A cold start, signed out, on to the Login screen (through the account switcher if accounts are saved). */
fun toLogin(): Runner {
    FirebaseAuth.getInstance().signOut()
    val app = Runner()
    app.launch()
    if (app.settle() is AccountSwitchingActivity) app.click(R.id.btnLogIntoAnother)
    app.lands<LoginActivity>()
    return app
}

/** CompleteProfile's date of birth: the picker opens at 2000 and its OK button sets the date. */
fun Runner.pickDob() {
    click(R.id.cardDob)
    (org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.DatePickerDialog)
        .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
    settle(100)
}

/** users/<uid> as stored now. */
fun userDoc(uid: String = com.calnetor.utils.FirebaseUtils.currentUserId!!): com.google.firebase.firestore.DocumentSnapshot {
    val task = com.calnetor.utils.FirebaseUtils.firestore.collection("users").document(uid).get()
    shadowOf(Looper.getMainLooper()).idle()
    return task.result
}

/** Writes fields of users/<uid>, as another screen or the back end would. */
fun setUser(vararg fields: Pair<String, Any>, uid: String = com.calnetor.utils.FirebaseUtils.currentUserId!!) {
    com.calnetor.utils.FirebaseUtils.firestore.collection("users").document(uid).update(mapOf(*fields))
    shadowOf(Looper.getMainLooper()).idle()
}

/** The latest dialog, after the app has settled. */
fun dialog(): android.app.Dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
