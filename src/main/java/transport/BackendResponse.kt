package transport

import java.net.URL

/**
 * The answer to an upload: the HTTP code, the redirect's URL, and the wait before the next upload.
 */
data class BackendResponse(val code: Int, val redirect: URL?, val waitMillis: Long)
