/*
 * Receives an activity's result, which may be null.
 */
package handlers

import androidx.activity.result.ActivityResult

interface OutcomeHandler {
    fun invoke(outcome: ActivityResult?)
}
