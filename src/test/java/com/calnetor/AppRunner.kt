package com.calnetor

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/** Runs the app as Android would: launcher intent, then every activity it starts, on one main looper. */
class AppRunner {
    private val controllers = mutableListOf<ActivityController<out Activity>>()
    lateinit var current: Activity
        private set

    fun launch(intent: Intent? = null): Activity {
        val context = RuntimeEnvironment.getApplication()
        val start = intent ?: context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        return open(start)
    }

    fun open(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val controller = Robolectric.buildActivity(cls, intent).setup()
        controllers += controller
        current = controller.get()
        return current
    }

    /** Lets time pass, then follows the activities started meanwhile; returns the one on top. */
    fun settle(millis: Long = 2000): Activity {
        repeat(10) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis / 10 + 1))
            var next = shadowOf(current).nextStartedActivity
            while (next != null) {
                val from = current
                open(next)
                if (from.isFinishing) controllers.first { it.get() === from }.pause().stop().destroy()
                next = shadowOf(current).nextStartedActivity
            }
        }
        return current
    }

    fun visibleTexts(view: View = current.window.decorView): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        val own = (view as? TextView)?.let { listOfNotNull(it.text?.toString(), it.hint?.toString().takeIf { _ -> it.text.isNullOrEmpty() }) }
            ?.filter { it.isNotBlank() } ?: emptyList()
        val children = (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { visibleTexts(g.getChildAt(it)) } } ?: emptyList()
        return own + children
    }

    fun screenshot(file: File) {
        val root = current.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
