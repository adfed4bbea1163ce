/*
 * Loads a web page on the IO dispatcher and builds a link preview. Title, description and image
 * each try Open Graph tags first, then Twitter or plain HTML fallbacks. Any failure returns an
 * empty LinkMetadata().
 */
package com.calnetor.activities

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.jsoup.Jsoup

suspend fun fetchLinkMetadata(url: String): ChatActivity.LinkMetadata = withContext(Dispatchers.IO) {
    try {
        val formattedUrl = if (!url.startsWith("http://") && !url.startsWith("https://")) {
            "https://$url"
        } else {
            url
        }

        // The request waits up to 20 seconds and follows redirects.
        val doc = Jsoup.connect(formattedUrl)
            .userAgent("facebookexternalhit/1.1 (+http://www.facebook.com/externalhit_uatext.php)")
            .referrer("http://www.google.com")
            .timeout(20000)
            .followRedirects(true)
            .get()

        var title = doc.select("meta[property=og:title]").attr("content")
        if (title.isEmpty()) title = doc.select("meta[name=twitter:title]").attr("content")
        if (title.isEmpty()) title = doc.title() ?: ""

        var description = doc.select("meta[property=og:description]").attr("content")
        if (description.isEmpty()) description = doc.select("meta[name=description]").attr("content")
        if (description.isEmpty()) description = doc.select("meta[name=twitter:description]").attr("content")

        var imageUrl = doc.select("meta[property=og:image]").attr("abs:content")
        if (imageUrl.isEmpty()) imageUrl = doc.select("meta[name=twitter:image]").attr("abs:content")
        if (imageUrl.isEmpty()) imageUrl = doc.select("link[rel=image_src]").attr("abs:href")
        // As a last resort, the first img element on the page is used.
        if (imageUrl.isEmpty()) imageUrl = doc.select("img").firstOrNull()?.attr("abs:src") ?: ""

        ChatActivity.LinkMetadata(title, description, imageUrl)
    } catch (e: Exception) {
        e.printStackTrace()
        ChatActivity.LinkMetadata()
    }
}
