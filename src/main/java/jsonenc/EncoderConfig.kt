/*
 * Gathers what a JSON encoder needs: the encoders by class, the fallback, and the null rule that
 * JsonEncodingContext takes one by one. JsonDataEncoder wraps the config for CctBackend.
 */
package jsonenc

/**
 * Writes one value to the context: an object encoder its fields, a value encoder a single value.
 */
typealias Encoder = (Any, JsonEncodingContext) -> Unit

/**
 * The encoders by class, the fallback for a class that has none, and whether null fields are left out.
 */
class EncoderConfig(
    val objectEncoders: Map<Class<*>, Encoder>,
    val valueEncoders: Map<Class<*>, Encoder>,
    val fallbackEncoder: Encoder,
    val ignoreNulls: Boolean
)

class JsonDataEncoder(val config: EncoderConfig)
