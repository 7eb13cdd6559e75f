/*
 * One upload: its target URL, an optional API key and the batch body.
 */
package requests

import java.net.URL

import payloads.BatchRequest

class BackendRequest(val url: URL, val apiKey: String?, val body: BatchRequest?)
