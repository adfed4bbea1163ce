/*
 * Extensions and helpers shared by the auth tests: screen waits with lands, field access by id on
 * the current screen, and toasts and dialogs from Robolectric's shadows. It also reads and writes
 * users/<uid> in Firestore, idling the main looper so the task or its listeners finish first.
 */
package com.calnetor.auth

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.calnetor.AppRunner
import com.calnetor.R
import com.calnetor.activities.AccountSwitchingActivity
import com.calnetor.activities.LoginActivity
import com.calnetor.utils.FirebaseUtils
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Lets the app settle (waiting up to 2 s for work on other threads) and checks the screen it lands on. */
inline fun <reified T> AppRunner.lands(millis: Long = 2000): T {
    var screen = settle(millis)
    // After the first settle, up to 20 rounds of a 100 ms sleep and settle(100) run until the
    // screen is T. A screen arriving on round 3 returns after about 300 ms more.
    for (i in 1..20) if (screen !is T) { Thread.sleep(100); screen = settle(100) }
    assertTrue("expected ${T::class.simpleName}, on ${screen.javaClass.simpleName}; toast: ${toast()}", screen is T)
    return screen as T
}

fun AppRunner.type(id: Int, text: String) = current.findViewById<EditText>(id).setText(text)
fun AppRunner.click(id: Int) = current.findViewById<View>(id).performClick()
/**
 * Null when the field shows no error.
 */
fun AppRunner.error(id: Int) = current.findViewById<EditText>(id).error?.toString()

/** Home, then back to the app: the top screen stops and starts again; [whileAway] runs in between. */
fun AppRunner.leaveAndReturn(whileAway: () -> Unit = {}) {
    home()
    whileAway()
    reopen()
}

/**
 * The text of the latest toast Robolectric recorded, or null when there is none.
 */
fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

/** A cold start, signed out, on to the Login screen (through the account switcher if accounts are saved). */
fun toLogin(): AppRunner {
    FirebaseAuth.getInstance().signOut()
    val app = AppRunner()
    app.launch()
    if (app.settle() is AccountSwitchingActivity) app.click(R.id.btnLogIntoAnother)
    app.lands<LoginActivity>()
    return app
}

/** CompleteProfile's date of birth: the picker opens at 2000 and its OK button sets the date. */
fun AppRunner.pickDob() {
    click(R.id.cardDob)
    (org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.DatePickerDialog)
        .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
    settle(100)
}

/** users/<uid> as stored now. */
fun userDoc(uid: String = FirebaseUtils.currentUserId!!): com.google.firebase.firestore.DocumentSnapshot {
    val task = FirebaseUtils.firestore.collection("users").document(uid).get()
    // Task.result throws unless the task is complete, so the looper is idled first.
    shadowOf(Looper.getMainLooper()).idle()
    return task.result
}

/** Writes fields of users/<uid>, as another screen or the back end would. */
fun setUser(vararg fields: Pair<String, Any>, uid: String = FirebaseUtils.currentUserId!!) {
    // update requires users/<uid> to exist; idling then runs the app's listeners before the caller
    // checks.
    FirebaseUtils.firestore.collection("users").document(uid).update(mapOf(*fields))
    shadowOf(Looper.getMainLooper()).idle()
}

/** The latest dialog, after the app has settled. */
fun dialog(): android.app.Dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
