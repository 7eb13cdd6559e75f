/*
 * Types that carry sign-in replies: ReplySink receives them, and CodeInfo with EmailData holds an
 * action code's operation and emails, all null until set.
 */
package messages

/**
 * Where an auth reply goes: a value, an error from ErrorMapper, or the end of a call with no value.
 */
interface ReplySink {
    fun send(value: Any?)

    fun fail(error: Map<String, String?>)

    fun finish()
}

class CodeInfo {
    var operation: Int? = null
    var data: EmailData? = null
}

class EmailData {
    var email: String? = null
    var previousEmail: String? = null
}
