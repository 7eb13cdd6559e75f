package handlers

import activityresult.ActivityOutcome

interface OutcomeHandler {
    fun invoke(outcome: ActivityOutcome?)
}
