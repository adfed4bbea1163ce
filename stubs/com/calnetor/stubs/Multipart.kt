// Part of the stand-ins for Cloudinary's upload API and Google Drive's upload API (CloudinaryServer,
// DriveServer): reads the multipart request bodies (multipart/form-data, multipart/related) their
// clients send.
package com.calnetor.stubs

import java.io.InputStream
import java.util.zip.GZIPInputStream

internal class MultipartPart(val headers: Map<String, String>, val body: ByteArray) {

    val contentType: String?
        get() = headers["content-type"]

    // name="..." and filename="..." of a Content-Disposition header.
    fun dispositionParam(param: String): String? {
        val disposition = headers["content-disposition"] ?: return null
        return Regex("""(?:^|;)\s*$param="([^"]*)"""").find(disposition)?.groupValues?.get(1)
            ?: Regex("""(?:^|;)\s*$param=([^;\s]+)""").find(disposition)?.groupValues?.get(1)
    }

    fun text(): String = String(body, Charsets.UTF_8)
}

internal object Multipart {

    fun boundary(contentType: String?): String? {
        if (contentType == null || !contentType.lowercase().startsWith("multipart/")) return null
        val match = Regex("""boundary=("([^"]+)"|[^;\s]+)""", RegexOption.IGNORE_CASE).find(contentType) ?: return null
        return match.groupValues[2].ifEmpty { match.groupValues[1] }
    }

    /** The parts between the "--boundary" lines, each with its headers (names lowercased) and bytes. */
    fun parse(body: ByteArray, boundary: String): List<MultipartPart> {
        val delimiter = "--$boundary".toByteArray(Charsets.ISO_8859_1)
        val parts = mutableListOf<MultipartPart>()
        var start = indexOf(body, delimiter, 0)
        while (start >= 0) {
            var partStart = start + delimiter.size
            // "--boundary--" closes the body.
            if (partStart + 1 < body.size && body[partStart] == '-'.code.toByte() && body[partStart + 1] == '-'.code.toByte()) break
            partStart = skipLineEnd(body, partStart)
            val next = indexOf(body, delimiter, partStart)
            if (next < 0) break
            var partEnd = next
            if (partEnd >= 2 && body[partEnd - 2] == '\r'.code.toByte() && body[partEnd - 1] == '\n'.code.toByte()) partEnd -= 2
            else if (partEnd >= 1 && body[partEnd - 1] == '\n'.code.toByte()) partEnd -= 1
            parts += readPart(body.copyOfRange(partStart, maxOf(partStart, partEnd)))
            start = next
        }
        return parts
    }

    /** The request body, un-gzipped when the client sent it with Content-Encoding: gzip. */
    fun readBody(stream: InputStream, contentEncoding: String?): ByteArray {
        val input = if (contentEncoding?.trim().equals("gzip", ignoreCase = true)) GZIPInputStream(stream) else stream
        return input.use { it.readBytes() }
    }

    private fun readPart(bytes: ByteArray): MultipartPart {
        val crlf = indexOf(bytes, "\r\n\r\n".toByteArray(), 0)
        val lf = indexOf(bytes, "\n\n".toByteArray(), 0)
        val (headerEnd, bodyStart) = when {
            crlf >= 0 && (lf < 0 || crlf <= lf) -> crlf to crlf + 4
            lf >= 0 -> lf to lf + 2
            else -> 0 to 0
        }
        val headers = String(bytes, 0, headerEnd, Charsets.UTF_8).lines()
            .filter { it.contains(':') }
            .associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
        return MultipartPart(headers, bytes.copyOfRange(bodyStart, bytes.size))
    }

    private fun skipLineEnd(bytes: ByteArray, index: Int): Int {
        var i = index
        while (i < bytes.size && (bytes[i] == ' '.code.toByte() || bytes[i] == '\t'.code.toByte())) i++
        if (i < bytes.size && bytes[i] == '\r'.code.toByte()) i++
        if (i < bytes.size && bytes[i] == '\n'.code.toByte()) i++
        return i
    }

    private fun indexOf(haystack: ByteArray, needle: ByteArray, from: Int): Int {
        outer@ for (i in from..haystack.size - needle.size) {
            for (j in needle.indices) if (haystack[i + j] != needle[j]) continue@outer
            return i
        }
        return -1
    }
}
