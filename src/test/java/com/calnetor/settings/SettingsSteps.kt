/*
 * Shared steps for the settings tests, written as AppRunner extensions plus helpers for the latest
 * dialog and toast. Navigation steps act on the activity on top and return whatever settle leaves
 * there, so each call expects the previous step to have finished. Dialog helpers always read
 * ShadowDialog's latest dialog, so they must run after that dialog has opened.
 */
package com.calnetor.settings

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.calnetor.AppRunner
import com.calnetor.Journeys
import com.calnetor.R
import com.calnetor.activities.SettingsActivity
import com.calnetor.models.User
import com.calnetor.utils.FirebaseUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import kotlin.reflect.KClass

/** Opens Settings from the main screen's bottom bar. */
fun AppRunner.openSettings(): SettingsActivity {
    // Setting selectedItemId runs the same selection listener a user tap would.
    current.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.nav_settings
    return settle() as SettingsActivity
}

/** Taps a row of the screen on top and returns the screen it opens. */
fun AppRunner.tap(id: Int, millis: Long = 2000): Activity {
    Journeys.click(current, id)
    return settle(millis)
}

/** Back until [screen] is on top (the runner may hold a second copy of a screen that was opened). */
fun AppRunner.backTo(screen: KClass<out Activity>): Activity {
    // At most four back presses: it returns as soon as the wanted screen is on top, and otherwise
    // fails naming both classes.
    repeat(4) { if (screen.isInstance(current)) return current; back() }
    check(screen.isInstance(current)) { "expected $screen, got $current" }
    return current
}

fun dialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

/** Presses a button of the latest dialog. */
fun AppRunner.press(which: Int, millis: Long = 1000): Activity {
    dialog().getButton(which).performClick()
    return settle(millis)
}

/** The first EditText of the latest dialog. */
fun dialogInput(): EditText {
    // Depth-first search of the view tree that returns the first EditText it meets.
    fun find(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    return find(dialog().window!!.decorView)!!
}

/** Picks an item of the latest list dialog. */
fun AppRunner.choose(item: Int): Activity {
    val list = dialog().listView
    // performItemClick needs a row view, so one is built from the adapter for that position.
    list.performItemClick(list.adapter.getView(item, null, list), item, item.toLong())
    return settle(500)
}

fun toast(): String? = ShadowToast.getTextOfLatestToast()

/** The signed-in user's document as the app reads it. */
fun AppRunner.user(): User {
    var user: User? = null
    // The success listener runs during settle; if it has not run by then, user!! throws.
    FirebaseUtils.firestore.collection("users").document(FirebaseUtils.currentUserId!!).get()
        .addOnSuccessListener { user = it.toObject(User::class.java) }
    settle(100)
    return user!!
}

/**
 * Runs the in-app screen [caller] just started for a result and hands its result back to [caller],
 * for screens that finish on their own (the crop screen).
 */
fun AppRunner.runForResult(caller: Activity): Activity {
    val started = shadowOf(caller).nextStartedActivityForResult
    // Also takes the next start off the application's queue.
    shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    // Builds and sets up the started screen from its intent's class name. It must finish during
    // setup, leaving its result code and intent on its shadow.
    val screen = Robolectric.buildActivity(Class.forName(started.intent.component!!.className).asSubclass(Activity::class.java), started.intent).setup()
    val shadow = shadowOf(screen.get())
    shadowOf(caller).receiveResult(started.intent, shadow.resultCode, shadow.resultIntent)
    screen.destroy()
    return settle()
}

/** Settles until [done] holds, letting real time pass for work on other threads (uploads). */
fun AppRunner.waitFor(done: () -> Boolean): Activity {
    // Up to 100 tries, each sleeping 100 ms of real time and then settling, before failing with
    // the current screen and the latest toast.
    repeat(100) { if (done()) return current; Thread.sleep(100); settle(200) }
    check(done()) { "gave up waiting; on $current, toast ${toast()}" }
    return current
}
