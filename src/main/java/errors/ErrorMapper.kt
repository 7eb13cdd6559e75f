/*
 * Builds the two-key error map sent to the UI: the code is the exception's simple class name, such
 * as IllegalArgumentException.
 */
package errors

object ErrorMapper {

    /**
     * The error that the UI receives for a failed task: a code and the exception's message.
     */
    @JvmStatic
    fun fromException(e: Exception?): Map<String, String?> =
        if (e == null) mapOf("code" to "unknown", "message" to "An unknown error occurred.")
        else mapOf("code" to e.javaClass.simpleName, "message" to e.message)
}
