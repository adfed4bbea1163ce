/*
 * Wraps the blocking Drive client calls used for chat backups in Tasks so callers never block.
 * Each method submits its request to one cached thread pool shared by all instances. The Task then
 * completes with the result or with the exception the request threw. All files live in the
 * app-data space, which other apps cannot list.
 */
package com.calnetor.utils

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.api.client.http.ByteArrayContent
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Drive calls for the chat backup, all in the app-data folder of the signed-in account. Each call
 * runs on a background thread and returns a Task (its listeners run on the main thread).
 */
class DriveServiceHelper(private val drive: Drive) {

    /** The files in the app-data folder, with the fields the backup screen reads. */
    fun queryFiles(): Task<List<File>> = Tasks.call(executor, Callable {
        // Only the app-data space is listed. A response without a files list gives an empty list
        // instead of null.
        drive.files().list()
            .setSpaces(APP_DATA_FOLDER)
            .setFields("files(id, name, mimeType, createdTime, modifiedTime, size)")
            .execute()
            .files ?: emptyList()
    })

    /** Uploads [content] as a new JSON file named [name] in the app-data folder; the Task gives its id. */
    fun createFile(name: String, content: String): Task<String> = Tasks.call(executor, Callable {
        val metadata = File()
            .setName(name)
            .setMimeType(MIME_TYPE_JSON)
            .setParents(listOf(APP_DATA_FOLDER))
        // setFields limits the response to these fields, and only id is read from it.
        val create = drive.files().create(metadata, ByteArrayContent.fromString(MIME_TYPE_JSON, content))
            .setFields("id, name, createdTime")
        // Metadata and content in one multipart request.
        create.mediaHttpUploader.isDirectUploadEnabled = true
        create.execute().id
    })

    /** The file's content as UTF-8 text. */
    fun readFile(fileId: String): Task<String> = Tasks.call(executor, Callable {
        // executeMediaAsInputStream downloads the file's content rather than its metadata. use
        // closes the stream even when reading fails.
        drive.files().get(fileId).executeMediaAsInputStream().use { it.readBytes().toString(Charsets.UTF_8) }
    })

    fun deleteFile(fileId: String): Task<Void> = Tasks.call(executor, Callable<Void> {
        // execute returns Void, whose only value is null, so the Task completes with null.
        drive.files().delete(fileId).execute()
    })

    companion object {
        const val URL_PROPERTY = "calnetor.drive.url"
        private const val DEFAULT_ROOT_URL = "http://127.0.0.1:8971/"
        private const val APP_DATA_FOLDER = "appDataFolder"
        private const val MIME_TYPE_JSON = "application/json"

        // The cached pool gives each concurrent call a thread and reuses idle threads, so one call
        // never waits behind another.
        private val executor: Executor = Executors.newCachedThreadPool()

        /** The Drive server's root URL (ending in "/"), from the system property calnetor.drive.url (default: this machine). */
        @JvmStatic
        val rootUrl: String
            get() = System.getProperty(URL_PROPERTY)?.trim()?.takeIf { it.isNotEmpty() }
                ?.let { if (it.endsWith("/")) it else "$it/" } ?: DEFAULT_ROOT_URL
    }
}
