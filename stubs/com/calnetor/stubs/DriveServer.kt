// Stand-in for Google Drive's servers (the Drive v3 REST API), which can't be reached from here. It
// keeps each account's app-data files in memory and answers the Drive v3 client's requests for them:
// files.list (spaces=appDataFolder, q by name), files.create as a multipart/related upload of
// metadata and content, files.get (metadata, or the content with alt=media, which the client asks
// for under /download/) and files.delete.
// Requests carry "Authorization: Bearer <e-mail>" (the token the GoogleAuthUtil stand-in gives);
// each e-mail has its own files. Start it in-process with start(port) (0 picks a free port) and set
// the system property calnetor.drive.url to the root URL it returns, or run main() to serve on
// DEFAULT_PORT.
package com.calnetor.stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Drive lets a file be found with its whole query language (contains, mimeType, parents, or), but
 * here any q other than a name match gets a 400 answer.
 */
object DriveServer : StandInServer("Drive", "/") {

    // The port DriveServiceHelper talks to when calnetor.drive.url is not set.
    const val DEFAULT_PORT = 8971
    private const val APP_DATA_FOLDER = "appDataFolder"

    private class StoredFile(
        val owner: String,
        val id: String,
        val name: String,
        val mimeType: String,
        val parents: List<String>,
        val content: ByteArray,
        val createdTime: Date
    )

    private val files = ConcurrentHashMap<String, StoredFile>() // by id

    @JvmStatic
    fun main(args: Array<String>) = serve(args.firstOrNull()?.toInt() ?: DEFAULT_PORT, "calnetor.drive.url")

    override fun handle(exchange: HttpExchange) {
        val owner = exchange.requestHeaders.getFirst("Authorization")
            ?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }
            ?.substring(7)?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }
            ?: return sendError(exchange, 401, "Request is missing required authentication credential.")
        val path = exchange.requestURI.path
        val query = parseQuery(exchange.requestURI.rawQuery)
        val method = exchange.requestMethod
        when {
            method == "GET" && path == "/drive/v3/files" -> list(exchange, owner, query)
            method == "POST" && path == "/upload/drive/v3/files" -> create(exchange, owner, query)
            // The client fetches content (alt=media) under /download/.
            path.startsWith("/drive/v3/files/") || path.startsWith("/download/drive/v3/files/") -> {
                val id = URLDecoder.decode(path.substringAfter("/drive/v3/files/"), "UTF-8")
                val file = files[id]?.takeIf { it.owner == owner }
                    ?: return sendError(exchange, 404, "File not found: $id.")
                when (method) {
                    "GET" -> if (query["alt"] == "media") sendBytes(exchange, file) else sendJson(exchange, 200, metadata(file))
                    "DELETE" -> {
                        files.remove(id)
                        exchange.sendResponseHeaders(204, -1)
                    }
                    else -> sendError(exchange, 405, "Method $method not allowed")
                }
            }
            else -> sendError(exchange, 404, "No route for $method $path")
        }
    }

    private fun list(exchange: HttpExchange, owner: String, query: Map<String, String>) {
        val spaces = query["spaces"]?.split(',')?.map { it.trim() } ?: listOf("drive")
        val nameFilter = query["q"]?.let { q ->
            // Only "name = '<name>'" (with optional "and trashed = false") is understood.
            val match = Regex("""^\s*name\s*=\s*'((?:[^'\\]|\\.)*)'\s*(?:and\s+trashed\s*=\s*false\s*)?$""").find(q)
                ?: return sendError(exchange, 400, "Invalid Value: q ($q)")
            match.groupValues[1].replace("\\'", "'").replace("\\\\", "\\")
        }
        val found = files.values
            .filter { it.owner == owner }
            .filter { file -> (APP_DATA_FOLDER in file.parents && APP_DATA_FOLDER in spaces) || (APP_DATA_FOLDER !in file.parents && "drive" in spaces) }
            .filter { nameFilter == null || it.name == nameFilter }
            .sortedByDescending { it.createdTime }
        // Drive pages its results through pageSize and nextPageToken and trims them to the fields
        // parameter; here neither is read, so every match comes back in one response with all its
        // metadata.
        sendJson(exchange, 200, mapOf("kind" to "drive#fileList", "incompleteSearch" to false, "files" to found.map { metadata(it) }))
    }

    // uploadType=multipart: a multipart/related body of the JSON metadata, then the content.
    private fun create(exchange: HttpExchange, owner: String, query: Map<String, String>) {
        // Drive also takes uploadType=media and resumable uploads; here both get this 400.
        if (query["uploadType"] != "multipart") {
            return sendError(exchange, 400, "Only uploadType=multipart is supported here")
        }
        val boundary = Multipart.boundary(exchange.requestHeaders.getFirst("Content-Type"))
            ?: return sendError(exchange, 400, "Expected a multipart/related body")
        val body = Multipart.readBody(exchange.requestBody, exchange.requestHeaders.getFirst("Content-Encoding"))
        val parts = Multipart.parse(body, boundary)
        if (parts.size != 2) return sendError(exchange, 400, "Expected metadata and content parts, got ${parts.size}")
        val meta: JsonObject = try {
            JsonParser.parseString(parts[0].text()).asJsonObject
        } catch (e: Exception) {
            return sendError(exchange, 400, "Invalid metadata: ${e.message}")
        }
        val parents = meta.getAsJsonArray("parents")?.map { it.asString } ?: listOf("root")
        val file = StoredFile(
            owner = owner,
            id = UUID.randomUUID().toString().replace("-", ""),
            name = meta.get("name")?.asString ?: "Untitled",
            mimeType = meta.get("mimeType")?.asString ?: parts[1].contentType ?: "application/octet-stream",
            parents = parents,
            content = parts[1].body,
            createdTime = Date()
        )
        files[file.id] = file
        sendJson(exchange, 200, metadata(file))
    }

    private fun metadata(file: StoredFile): Map<String, Any> {
        val rfc3339 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        return mapOf(
            "kind" to "drive#file",
            "id" to file.id,
            "name" to file.name,
            "mimeType" to file.mimeType,
            "parents" to file.parents,
            "spaces" to listOf(if (APP_DATA_FOLDER in file.parents) APP_DATA_FOLDER else "drive"),
            "createdTime" to rfc3339.format(file.createdTime),
            "modifiedTime" to rfc3339.format(file.createdTime),
            // int64 fields travel as JSON strings in Drive v3.
            "size" to file.content.size.toString()
        )
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    private fun sendBytes(exchange: HttpExchange, file: StoredFile) {
        exchange.responseHeaders.set("Content-Type", file.mimeType)
        exchange.sendResponseHeaders(200, if (file.content.isEmpty()) -1 else file.content.size.toLong())
        exchange.responseBody.write(file.content)
    }

    // Errors in Google's JSON error shape, which the client turns into GoogleJsonResponseException.
    override fun sendError(exchange: HttpExchange, status: Int, message: String) {
        sendJson(exchange, status, mapOf("error" to mapOf(
            "code" to status,
            "message" to message,
            "errors" to listOf(mapOf("domain" to "global", "reason" to reasonOf(status), "message" to message))
        )))
    }

    private fun reasonOf(status: Int) = when (status) {
        400 -> "badRequest"
        401 -> "required"
        404 -> "notFound"
        405 -> "methodNotAllowed"
        else -> "backendError"
    }
}
