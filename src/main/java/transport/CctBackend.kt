/*
 * Holds the read timeout and a JSON encoder in which BatchRequest is the only object type. Any
 * other value that is not basic reaches the fallback, which throws EncodingFailure, and null
 * fields are dropped.
 */
package transport

import encoding.EncodingFailure

import jsonenc.EncoderConfig
import jsonenc.JsonDataEncoder

import payloads.BatchRequest

/**
 * The upload backend: its read timeout in milliseconds, and the JSON encoder of its batches.
 */
class CctBackend(val readTimeout: Int) {

    val dataEncoder = JsonDataEncoder(
        EncoderConfig(
            mapOf(BatchRequest::class.java to BatchRequest.ENCODER),
            emptyMap(),
            { value, _ -> throw EncodingFailure("Couldn't find encoder for type " + value.javaClass.canonicalName) },
            true
        )
    )
}
