// Stand-in for the graph server: an HTTP server on 127.0.0.1 that keeps each request and answers it.
package graphserver

import com.sun.net.httpserver.HttpServer

import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/** Answers a POST with {"success":true}, a GET with the JSON given for its path, else 404. */
class GraphServer {
    data class Request(val method: String, val path: String, val body: String)

    val requests: MutableList<Request> = Collections.synchronizedList(ArrayList())
    val answers: MutableMap<String, String> = ConcurrentHashMap()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path.removePrefix("/")
            requests.add(Request(exchange.requestMethod, path, exchange.requestBody.bufferedReader().readText()))
            val answer = if (exchange.requestMethod == "POST") "{\"success\":true}" else answers[path]
            val bytes = answer?.toByteArray()
            exchange.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
            bytes?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
