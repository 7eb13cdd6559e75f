/*
 * Takes the UI's handled flag; SmallJobsTest expects a reply that is not a boolean to arrive as
 * false.
 */
package keys

/**
 * Told whether the UI handled a key event.
 */
interface KeyResponder {
    fun onHandled(handled: Boolean)
}
