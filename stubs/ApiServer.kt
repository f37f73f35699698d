// Stand-in for the server list API: serves the JSON file that it is given, read anew on each
// request, at /servers on 127.0.0.1:8765, the app's api_url.
package server

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

object ApiServer {
    fun serve(file: File) = HttpServer.create(InetSocketAddress("127.0.0.1", 8765), 0).apply {
        createContext("/servers") {
            val body = file.readBytes()
            it.sendResponseHeaders(200, body.size.toLong())
            it.responseBody.write(body)
            it.close()
        }
        start()
    }
}
