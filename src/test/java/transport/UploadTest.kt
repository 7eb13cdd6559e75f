/*
 * Sends batches through a CallbackHandler wrapping a CctBackend to a local HttpServer, which
 * gunzips each request and records its body, API key header and content encoding. status picks the
 * reply: 200 returns a gzipped JSON wait of 1500, and every status carries a Location header. The
 * server is stopped after each test.
 */
package transport

import app.callbacks.CallbackHandler

import com.sun.net.httpserver.HttpServer

import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URL
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import payloads.BatchRequest

import requests.BackendRequest

/**
 * Uploads to a loopback server that stands in for the log server: it unzips and keeps each body.
 */
@RunWith(RobolectricTestRunner::class)
class UploadTest {

    /**
     * Set before a send to choose the server's reply. The other three fields hold what the last
     * request carried.
     */
    private var status = 200
    private var body = ""
    private var apiKey: String? = null
    private var encoding: String? = null

    /**
     * Port 0 lets the system pick a free port, which url reads back.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            body = GZIPInputStream(exchange.requestBody).reader().readText()
            apiKey = exchange.requestHeaders.getFirst("X-Goog-Api-Key")
            encoding = exchange.requestHeaders.getFirst("Content-Encoding")
            val reply = ByteArrayOutputStream()
            if (status == 200) {
                GZIPOutputStream(reply).use { it.write("{\"nextRequestWaitMillis\":1500}".toByteArray()) }
                exchange.responseHeaders.add("Content-Encoding", "gzip")
            }
            exchange.responseHeaders.add("Location", "http://localhost/elsewhere")
            // For HttpServer, a length of -1 means the reply has no body; otherwise the exact
            // gzipped size is sent.
            exchange.sendResponseHeaders(status, if (reply.size() == 0) -1 else reply.size().toLong())
            exchange.responseBody.use { it.write(reply.toByteArray()) }
        }
        start()
    }

    private val url = URL("http://127.0.0.1:${server.address.port}/upload")

    private fun send(request: BackendRequest) = CallbackHandler(CctBackend(10_000), 0).send(request)

    @After
    fun stop() = server.stop(0)

    @Test
    fun uploadsABatch() {
        // The null tag is dropped because the encoder ignores nulls, so the second event is
        // written as {"id":2}.
        val batch = BatchRequest(listOf(mapOf("id" to 1), mapOf("id" to 2, "tag" to null)))
        // A 200 reply gives no redirect even though a Location header is present, along with the
        // 1500 wait read from the gunzipped reply.
        assertEquals(BackendResponse(200, null, 1500), send(BackendRequest(url, "key", batch)))
        assertEquals("{\"events\":[{\"id\":1},{\"id\":2}]}", body)
        assertEquals("gzip", encoding)
        assertEquals("key", apiKey)
    }

    @Test
    fun answersOtherRepliesAndFailuresWithCodes() {
        val batch = BatchRequest(listOf(mapOf("id" to 1)))
        status = 302
        // A 302 reply yields the Location URL and a wait of 0. With a null key, no X-Goog-Api-Key
        // header is sent.
        assertEquals(BackendResponse(302, URL("http://localhost/elsewhere"), 0), send(BackendRequest(url, null, batch)))
        assertNull(apiKey)
        status = 500
        // A 500 reply gives no redirect and a wait of 0.
        assertEquals(BackendResponse(500, null, 0), send(BackendRequest(url, null, batch)))

        // Binding port 0 and then closing the socket leaves a port that is most likely unused, so
        // the connection fails and is expected to come back as 500.
        val closedPort = ServerSocket(0).use { it.localPort }
        val closed = BackendRequest(URL("http://127.0.0.1:$closedPort/upload"), null, batch)
        assertEquals(BackendResponse(500, null, 0), send(closed))
        // An Any() value has no encoder, so encoding fails and the result is expected to be 400.
        val unencodable = BatchRequest(listOf(mapOf("id" to Any())))
        assertEquals(BackendResponse(400, null, 0), send(BackendRequest(url, null, unencodable)))
    }
}
