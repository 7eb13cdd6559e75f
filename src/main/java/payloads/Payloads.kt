/*
 * Request and reply of one batch upload: BatchRequest's ENCODER writes the events field through
 * the context, and BatchReply reads the wait from the reply's JSON.
 */
package payloads

import java.io.BufferedReader

import jsonenc.Encoder

import org.json.JSONObject

/**
 * The events of one upload, encoded as {"events": [...]}.
 */
class BatchRequest(val events: List<Map<String, Any?>>) {

    companion object {
        @JvmField
        val ENCODER: Encoder = { value, context -> context.add("events", (value as BatchRequest).events) }
    }
}

/**
 * The server's answer to an upload: how long to wait before the next one.
 */
class BatchReply(val waitMillis: Long) {

    companion object {
        /**
         * Reads the whole reply. optLong gives 0 when nextRequestWaitMillis is absent.
         */
        @JvmStatic
        fun parse(reader: BufferedReader) = BatchReply(JSONObject(reader.readText()).optLong("nextRequestWaitMillis"))
    }
}
