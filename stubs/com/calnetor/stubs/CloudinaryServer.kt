// Stand-in for Cloudinary's servers (its upload API and its delivery host), which can't be reached
// from here. It takes the upload request the Cloudinary client sends (multipart/form-data, POST
// /v1_1/<cloud>/<resource_type>/upload), keeps the bytes in memory, answers with the JSON the client
// reads (secure_url, url, public_id, ...) and serves the stored files back at those URLs (GET).
// Start it in-process with start(port) (0 picks a free port) and set the system property
// calnetor.cloudinary.url to the base URL it returns, or run main() to serve on DEFAULT_PORT.
package com.calnetor.stubs

import com.sun.net.httpserver.HttpExchange
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object CloudinaryServer : StandInServer("Cloudinary", "") {

    // The port CloudinaryHelper talks to when calnetor.cloudinary.url is not set.
    const val DEFAULT_PORT = 8970

    private class StoredFile(
        val cloud: String,
        val resourceType: String,
        val publicId: String,
        val format: String,
        val version: Long,
        val bytes: ByteArray,
        val originalFilename: String,
        val createdAt: Date
    )

    private val files = ConcurrentHashMap<String, StoredFile>() // "<cloud>/<resource_type>/<public_id>"

    @JvmStatic
    fun main(args: Array<String>) = serve(args.firstOrNull()?.toInt() ?: DEFAULT_PORT, "calnetor.cloudinary.url")

    override fun handle(exchange: HttpExchange) {
        val segments = exchange.requestURI.path.split('/').filter { it.isNotEmpty() }
        when {
            exchange.requestMethod == "POST" && segments.size == 4 && segments[0] == "v1_1" && segments[3] == "upload" ->
                upload(exchange, segments[1], segments[2])
            exchange.requestMethod == "GET" && segments.size >= 4 && segments[2] == "upload" ->
                download(exchange, segments[0], segments[1], segments.drop(3))
            else -> sendError(exchange, 404, "No route for ${exchange.requestMethod} ${exchange.requestURI.path}")
        }
    }

    private fun upload(exchange: HttpExchange, cloud: String, requestedType: String) {
        val boundary = Multipart.boundary(exchange.requestHeaders.getFirst("Content-Type"))
            ?: return sendError(exchange, 400, "Expected a multipart/form-data body")
        val body = Multipart.readBody(exchange.requestBody, exchange.requestHeaders.getFirst("Content-Encoding"))
        val parts = Multipart.parse(body, boundary)
        val params = parts.filter { it.dispositionParam("filename") == null }
            .associate { (it.dispositionParam("name") ?: "") to it.text() }
        val filePart = parts.firstOrNull { it.dispositionParam("name") == "file" && it.dispositionParam("filename") != null }
            ?: return sendError(exchange, 400, "Missing required parameter - file (only uploaded bytes are accepted here)")
        // Signed uploads pass here whenever api_key and signature are non-empty and the signature
        // is never verified, unlike Cloudinary, which rejects a signature that doesn't match.
        if (params["upload_preset"].isNullOrEmpty() && (params["api_key"].isNullOrEmpty() || params["signature"].isNullOrEmpty())) {
            return sendError(exchange, 400, "Upload preset must be specified when using unsigned upload")
        }

        val bytes = filePart.body
        val filename = filePart.dispositionParam("filename").orEmpty()
        val extension = filename.substringAfterLast('.', "").lowercase().takeIf { it.isNotEmpty() && it.length <= 5 }
        val format = sniffFormat(bytes) ?: extension ?: "bin"
        val resourceType = if (requestedType == "auto") typeOf(format) else requestedType
        val folder = params["folder"]?.trim('/')?.takeIf { it.isNotEmpty() }
        val name = params["public_id"]?.takeIf { it.isNotEmpty() }
            ?: UUID.randomUUID().toString().replace("-", "").take(20)
        val publicId = if (folder != null) "$folder/$name" else name
        val stored = StoredFile(
            cloud = cloud,
            resourceType = resourceType,
            publicId = publicId,
            format = format,
            version = System.currentTimeMillis() / 1000,
            bytes = bytes,
            originalFilename = filename.substringBeforeLast('.').ifEmpty { "file" },
            createdAt = Date()
        )
        files["$cloud/$resourceType/$publicId"] = stored

        val host = exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1:${exchange.localAddress.port}"
        val url = "http://$host/$cloud/$resourceType/upload/v${stored.version}/$publicId.$format"
        val etag = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
        val iso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        sendJson(exchange, 200, mapOf(
            "asset_id" to UUID.nameUUIDFromBytes("$cloud/$resourceType/$publicId".toByteArray()).toString().replace("-", ""),
            "public_id" to publicId,
            "version" to stored.version,
            "format" to format,
            "resource_type" to resourceType,
            "created_at" to iso.format(stored.createdAt),
            "tags" to emptyList<String>(),
            "bytes" to bytes.size,
            "type" to "upload",
            "etag" to etag,
            "placeholder" to false,
            "url" to url,
            // Served over plain HTTP here, so the "secure" URL is the same address.
            "secure_url" to url,
            "original_filename" to stored.originalFilename
        ))
    }

    // GET /<cloud>/<resource_type>/upload/[v<version>/]<public_id>.<format>
    private fun download(exchange: HttpExchange, cloud: String, resourceType: String, rest: List<String>) {
        // Only a version segment is skipped, so transformation segments in a delivery URL become
        // part of the lookup key and give 404 here. Cloudinary applies them and serves the
        // transformed file.
        val path = (if (rest.size > 1 && rest[0].matches(Regex("v\\d+"))) rest.drop(1) else rest).joinToString("/")
        val stored = files["$cloud/$resourceType/$path"] ?: files["$cloud/$resourceType/${path.substringBeforeLast('.')}"]
            ?: return sendError(exchange, 404, "Resource not found - $path")
        exchange.responseHeaders.add("Content-Type", mimeTypeOf(stored.format))
        exchange.sendResponseHeaders(200, if (stored.bytes.isEmpty()) -1 else stored.bytes.size.toLong())
        exchange.responseBody.write(stored.bytes)
    }

    private fun sniffFormat(bytes: ByteArray): String? {
        fun startsWith(vararg b: Int) = bytes.size >= b.size && b.indices.all { bytes[it] == b[it].toByte() }
        fun ascii(offset: Int, text: String) =
            bytes.size >= offset + text.length && String(bytes, offset, text.length, Charsets.ISO_8859_1) == text
        return when {
            startsWith(0xFF, 0xD8, 0xFF) -> "jpg"
            startsWith(0x89, 'P'.code, 'N'.code, 'G'.code) -> "png"
            ascii(0, "GIF8") -> "gif"
            ascii(0, "RIFF") && ascii(8, "WEBP") -> "webp"
            ascii(0, "RIFF") && ascii(8, "WAVE") -> "wav"
            ascii(0, "OggS") -> "ogg"
            ascii(0, "ID3") || startsWith(0xFF, 0xFB) -> "mp3"
            ascii(4, "ftyp") && ascii(8, "3gp") -> "3gp"
            ascii(4, "ftyp") && ascii(8, "M4A") -> "m4a"
            ascii(4, "ftyp") -> "mp4"
            ascii(0, "#!AMR") -> "amr"
            else -> null
        }
    }

    private fun typeOf(format: String) = when (format) {
        "jpg", "png", "gif", "webp" -> "image"
        "mp4", "m4a", "mp3", "ogg", "wav", "amr", "3gp", "aac" -> "video"
        else -> "raw"
    }

    private fun mimeTypeOf(format: String) = when (format) {
        "jpg" -> "image/jpeg"
        "png", "gif", "webp" -> "image/$format"
        "mp4" -> "video/mp4"
        "m4a", "aac" -> "audio/mp4"
        "mp3" -> "audio/mpeg"
        "ogg" -> "audio/ogg"
        "wav" -> "audio/wav"
        "amr" -> "audio/amr"
        "3gp" -> "audio/3gpp"
        else -> "application/octet-stream"
    }

    override fun sendError(exchange: HttpExchange, status: Int, message: String) {
        sendJson(exchange, status, mapOf("error" to mapOf("message" to message)))
    }
}
