/*
 * Asks every placed home-screen widget of this app to redraw by sending each of its providers an
 * explicit update broadcast.
 */
package com.calnetor.widgets

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent

/**
 * Refreshes this app's home-screen widgets after chat data changes.
 */
object WidgetUtils {

    /**
     * Sends the standard widget update broadcast to each of this app's widget providers that has
     * widgets placed, with their ids. Providers are found from the installed widget list, so a
     * device or build without any does nothing.
     */
    fun updateAllWidgets(context: Context) {
        try {
            // When no widget manager is available, nothing is sent.
            val manager = AppWidgetManager.getInstance(context) ?: return
            manager.installedProviders
                .filter { it.provider.packageName == context.packageName }
                .forEach { info ->
                    val ids = manager.getAppWidgetIds(info.provider)
                    if (ids.isNotEmpty()) {
                        // Naming the provider's component means only that provider receives the
                        // broadcast, with exactly its placed ids.
                        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                            .setComponent(info.provider)
                            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
                        context.sendBroadcast(intent)
                    }
                }
        } catch (e: Exception) {
            // Widget refresh is best effort; a failure must not disturb the caller.
        }
    }
}
