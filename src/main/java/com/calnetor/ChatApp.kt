/*
 * Sets up app-wide state at process start, before any activity is created: it applies the saved
 * theme choice as the default night mode and initializes Cloudinary and the notification channels.
 * It then registers lifecycle callbacks that forward every activity's start and stop to
 * AppLockManager.
 */
package com.calnetor

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import com.calnetor.utils.AppLockManager
import com.calnetor.utils.CloudinaryHelper
import com.calnetor.utils.NotificationHelper

class ChatApp : Application() {

    override fun onCreate() {
        super.onCreate()
        
        val prefs = getSharedPreferences("CalneTorPrefs", Context.MODE_PRIVATE)
        // A missing key falls back to "System default". That value, like any value other than
        // "Light" or "Dark", reaches the else branch and follows the system setting.
        val theme = prefs.getString("app_theme", "System default")
        
        when (theme) {
            "Light" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            "Dark" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            else -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }

        // Initialize Cloudinary
        CloudinaryHelper.init(this)

        // Initialize Notification Channels
        NotificationHelper.createNotificationChannels(this)

        // Every screen counts towards the app lock's open-screen count, not only BaseActivity ones
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) = AppLockManager.onActivityStarted()
            // Only start and stop are forwarded, and only stop passes the activity along; the
            // other callbacks are empty.
            override fun onActivityStopped(activity: Activity) = AppLockManager.onActivityStopped(activity)
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
