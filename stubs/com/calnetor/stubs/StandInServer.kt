// Part of the stand-ins for Cloudinary's and Google Drive's servers (CloudinaryServer, DriveServer):
// serves one of them over HTTP on this machine and writes its JSON answers.
package com.calnetor.stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.Executors

abstract class StandInServer(private val name: String, private val path: String) {

    private val gson = Gson()
    private var server: HttpServer? = null

    /** Starts serving on 127.0.0.1:[port] (0 = any free port) and returns its URL; a second call returns the running one's. */
    @Synchronized
    fun start(port: Int = 0): String {
        val running = server ?: HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { exchange ->
                try {
                    handle(exchange)
                } catch (e: Exception) {
                    sendError(exchange, 500, e.toString())
                } finally {
                    exchange.close()
                }
            }
            executor = Executors.newCachedThreadPool { r -> Thread(r, "$name stand-in").apply { isDaemon = true } }
            start()
        }
        server = running
        return "http://127.0.0.1:${running.address.port}$path"
    }

    /** Serves on [port] until the process ends; [property] is the setting that points the app at it. */
    protected fun serve(port: Int, property: String) {
        val url = start(port)
        println("$name stand-in serving at $url (set -D$property=$url)")
        Thread.currentThread().join()
    }

    protected abstract fun handle(exchange: HttpExchange)

    protected abstract fun sendError(exchange: HttpExchange, status: Int, message: String)

    protected fun sendJson(exchange: HttpExchange, status: Int, body: Any) {
        val bytes = gson.toJson(body).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=UTF-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
