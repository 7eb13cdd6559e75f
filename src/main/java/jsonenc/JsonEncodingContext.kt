/*
 * Streams values into an android.util.JsonWriter over the given writer, recursing through
 * collections and maps and handing any other object to an encoder looked up by its class. An
 * object encoder writes fields by calling add(name, value) back on this same context, between the
 * beginObject and endObject that add puts around it. A value encoder must write exactly one value.
 * finish must be called to flush the output, and nothing here closes the writer.
 */
package jsonenc

import android.util.JsonWriter

import java.io.Writer

/**
 * Writes values as JSON: null, strings, numbers, booleans, collections and maps directly, other
 * objects through their object encoder (as a JSON object), their value encoder, or the fallback.
 */
class JsonEncodingContext(
    writer: Writer,
    private val objectEncoders: Map<Class<*>, Encoder>,
    private val valueEncoders: Map<Class<*>, Encoder>,
    private val fallbackEncoder: Encoder,
    private val ignoreNulls: Boolean
) {

    val jsonWriter = JsonWriter(writer)

    fun add(value: Any?): JsonEncodingContext {
        when (value) {
            null -> jsonWriter.nullValue()
            is String -> jsonWriter.value(value)
            is Boolean -> jsonWriter.value(value)
            is Number -> jsonWriter.value(value)
            is Collection<*> -> {
                jsonWriter.beginArray()
                value.forEach { add(it) }
                jsonWriter.endArray()
            }
            is Map<*, *> -> {
                jsonWriter.beginObject()
                // Keys become names through toString, so a null key is written as the name null.
                value.forEach { (name, field) -> add(name.toString(), field) }
                jsonWriter.endObject()
            }
            else -> {
                // The lookup uses the exact runtime class, so a subclass of a registered class
                // finds no object encoder and goes on to valueEncoders, then to fallbackEncoder.
                // CctBackend's fallback throws EncodingFailure.
                val objectEncoder = objectEncoders[value.javaClass]
                if (objectEncoder != null) {
                    jsonWriter.beginObject()
                    objectEncoder(value, this)
                    jsonWriter.endObject()
                } else {
                    (valueEncoders[value.javaClass] ?: fallbackEncoder)(value, this)
                }
            }
        }
        return this
    }

    /**
     * Adds a field of the object being written; a null one is left out when ignoreNulls.
     */
    fun add(name: String, value: Any?): JsonEncodingContext {
        // With ignoreNulls a null field writes neither its name nor its value; for example, the
        // event id 2 with tag null comes out as {"id":2}.
        if (value != null || !ignoreNulls) {
            jsonWriter.name(name)
            add(value)
        }
        return this
    }

    /**
     * Flushes the document written so far to the writer.
     */
    fun finish() {
        jsonWriter.flush()
    }
}
