// Stand-ins for the activity-result API's callback and result types.
package activityresult

interface OutcomeCallback {
    fun invoke(outcome: Any?)
}

class ActivityOutcome
