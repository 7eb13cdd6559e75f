/*
 * Stores each channel answer as text in arrival order, so that success(null) becomes "success
 * null" and a test can compare the whole sequence with one list.
 */
package app

import results.ChannelResult

/**
 * The UI side of a call: records each answer as a line.
 */
class RecordingResult : ChannelResult {
    val answers = mutableListOf<String>()

    override fun success(result: Any?) {
        answers += "success $result"
    }

    override fun error(code: String?, message: String?, details: Any?) {
        answers += "error $code $message $details"
    }

    override fun notImplemented() {
        answers += "notImplemented"
    }
}
