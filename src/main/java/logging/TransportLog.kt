/*
 * Both writers first cut the tag to 23 characters and then check Log.isLoggable at their level.
 * The message is built only when the line will actually be written.
 */
package logging

import android.util.Log

/**
 * Transport log lines over android.util.Log, written only where their tag is loggable.
 */
object TransportLog {

    /**
     * The log tag for a name: Android tags hold at most 23 characters.
     */
    @JvmStatic
    fun tagFor(name: String): String = name.take(23)

    @JvmStatic
    fun logFailure(e: Throwable, tag: String, message: String) {
        val logTag = tagFor(tag)
        if (Log.isLoggable(logTag, Log.ERROR)) {
            Log.e(logTag, message, e)
        }
    }

    @JvmStatic
    fun logValue(value: Any?, tag: String, format: String) {
        val logTag = tagFor(tag)
        if (Log.isLoggable(logTag, Log.DEBUG)) {
            // format gets value as its only argument; for example, "%s" prints the value's text.
            Log.d(logTag, String.format(format, value))
        }
    }
}
