/*
 * Receives a task's result, which may be null.
 */
package relay

interface ResultForwarder {
    fun invoke(result: Any?)
}
