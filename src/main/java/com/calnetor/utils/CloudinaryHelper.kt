/*
 * Sends a photo or audio file to the configured media server and returns the stored file's address
 * through a main-thread callback. init must run first: it builds the one shared client and keeps
 * the context that upload reads, and an upload before that reports null at once. Each upload
 * copies the client and context into locals and runs the given request on one of two daemon worker
 * threads. It takes secure_url or else url from the response map and posts that, or null, back
 * through a main-looper Handler.
 */
package com.calnetor.utils

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.cloudinary.Cloudinary
import java.io.File
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Uploads profile, group and status photos and voice messages to Cloudinary (unsigned uploads
 * through an upload preset) and hands back the stored file's URL. The server address is read from
 * the system property calnetor.cloudinary.url at each upload (default: this machine). Uploads run
 * on a background thread; the callback runs on the main thread with the URL, or null on failure.
 */
object CloudinaryHelper {

    private const val TAG = "CloudinaryHelper"
    const val URL_PROPERTY = "calnetor.cloudinary.url"
    private const val DEFAULT_URL = "http://127.0.0.1:8970"
    private const val CLOUD_NAME = "chat-media"
    private const val UPLOAD_PRESET = "chat_unsigned"

    /**
     * Both are volatile so that a caller or worker thread sees the values written by init without
     * taking its lock.
     */
    @Volatile private var cloudinary: Cloudinary? = null
    @Volatile private var appContext: Context? = null
    /**
     * At most two uploads run at once and further ones queue. Daemon threads do not keep the
     * process alive.
     */
    private val executor: ExecutorService = Executors.newFixedThreadPool(2) { r ->
        Thread(r, "cloudinary-upload").apply { isDaemon = true }
    }

    /** Called by ChatApp and MainActivity: the client is built once; later calls only refresh the context. */
    @Synchronized
    fun init(context: Context) {
        // When applicationContext is null, the given context itself is kept.
        appContext = context.applicationContext ?: context
        if (cloudinary == null) {
            cloudinary = Cloudinary(mapOf("cloud_name" to CLOUD_NAME, "secure" to true))
        }
    }

    // Images go up as bytes read through the ContentResolver (content:// and file:// alike).
    fun uploadImage(uri: Uri, callback: (String?) -> Unit) {
        upload(callback) { client, context ->
            val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                ?: throw IOException("Cannot open $uri")
            client.uploader().unsignedUpload(bytes, UPLOAD_PRESET, options("image"))
        }
    }

    // Cloudinary keeps audio under the "video" resource type.
    fun uploadAudio(path: String, callback: (String?) -> Unit) {
        upload(callback) { client, _ ->
            val file = File(path)
            // canRead is also false for a missing file, which gives the null callback.
            if (!file.canRead()) throw IOException("Cannot read $path")
            client.uploader().unsignedUpload(file, UPLOAD_PRESET, options("video"))
        }
    }

    /**
     * upload_prefix is read anew for every upload, so changing the system property redirects the
     * next upload without another init.
     */
    private fun options(resourceType: String): Map<String, Any> = mapOf(
        "resource_type" to resourceType,
        "upload_prefix" to serverUrl()
    )

    private fun serverUrl(): String =
        System.getProperty(URL_PROPERTY)?.trim()?.trimEnd('/')?.takeIf { it.isNotEmpty() } ?: DEFAULT_URL

    private fun upload(callback: (String?) -> Unit, call: (Cloudinary, Context) -> Map<*, *>) {
        // Copied into locals so the worker uses this pair even if init runs again meanwhile.
        val client = cloudinary
        val context = appContext
        if (client == null || context == null) {
            Log.e(TAG, "Upload before init")
            postResult(callback, null)
            return
        }
        executor.execute {
            val url = try {
                // secure_url wins and url is the fallback. A missing key, a non-string value or
                // any exception thrown by the request gives null.
                val result = call(client, context)
                (result["secure_url"] ?: result["url"]) as? String
            } catch (e: Exception) {
                Log.e(TAG, "Upload failed", e)
                null
            }
            postResult(callback, url)
        }
    }

    private fun postResult(callback: (String?) -> Unit, url: String?) {
        // post always enqueues, so even on the main thread the callback runs later and never
        // inside the uploadImage or uploadAudio call.
        Handler(Looper.getMainLooper()).post { callback(url) }
    }
}
