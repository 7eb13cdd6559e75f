package encoding

/**
 * Thrown for a value that no encoder can write.
 */
class EncodingFailure(message: String) : RuntimeException(message)
