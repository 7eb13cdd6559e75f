/*
 * Checks three location callbacks built from CallbackHandler: number 5 answers a settings check
 * through a ChannelResult, 6 resumes a settings request, and 7 passes a last location or an error
 * to a LocationClient. Listeners run on the main looper, so each test idles it before asserting.
 */
package location

import android.location.Location
import android.os.Looper

import app.RecordingResult
import app.callbacks.CallbackHandler

import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStates
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import services.SettingsCheck
import services.SettingsRequest

/**
 * The location code's tasks, each with a CallbackHandler listening as the location code adds it.
 */
@RunWith(RobolectricTestRunner::class)
class LocationTest {

    /**
     * Collects what the client and the settings request receive, in arrival order.
     */
    private val calls = mutableListOf<Any?>()

    private val client = object : LocationClient {
        override fun deliver(location: Location?) {
            calls += location
        }

        override fun onError(code: Int) {
            calls += "error $code"
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Wraps the states in a successful LocationSettingsResult, so that the task's result is a
     * LocationSettingsResponse.
     */
    private fun settings(states: LocationSettingsStates?): Task<Any?> =
        Tasks.forResult(LocationSettingsResponse(LocationSettingsResult(Status.RESULT_SUCCESS, states)))

    /**
     * The arguments are GPS, network and BLE usability, then the same three for presence; here
     * presence equals usability and BLE is always false.
     */
    private fun states(gpsUsable: Boolean, networkUsable: Boolean) =
        LocationSettingsStates(gpsUsable, networkUsable, false, gpsUsable, networkUsable, false)

    @Test
    fun checksLocationServices() {
        val result = RecordingResult()
        // One handler serves all six tasks, and its answers arrive in the order the tasks were
        // added.
        val check = CallbackHandler(SettingsCheck(result), 5)
        settings(states(gpsUsable = true, networkUsable = false)).addOnCompleteListener(check)
        settings(states(gpsUsable = false, networkUsable = true)).addOnCompleteListener(check)
        settings(states(gpsUsable = false, networkUsable = false)).addOnCompleteListener(check)
        settings(null).addOnCompleteListener(check)
        Tasks.forException<Any?>(IllegalStateException()).addOnCompleteListener(check)
        Tasks.forResult<Any?>(null).addOnCompleteListener(check)
        idle()
        // One usable provider is enough for true, while neither provider or missing states give
        // false. A failed task and a null result both answer with an error whose text carries code
        // 3's name and description from LocationErrors.
        val disabled = "error null locationServicesDisabled Location services are disabled."
        assertEquals(
            listOf("success true", "success true", "success false", "success false", disabled, disabled),
            result.answers
        )
    }

    @Test
    fun settingsRequestGoesOnWithItsCallback() {
        val request = object : SettingsRequest {
            override val pendingCallback = "pending"

            override fun proceed(callback: Any?) {
                calls += callback
            }
        }
        // Whatever the task's result, the request must proceed with its own pendingCallback.
        Tasks.forResult<Any?>(null).addOnSuccessListener(CallbackHandler(request, 6))
        idle()
        assertEquals(listOf("pending"), calls)
    }

    @Test
    fun deliversTheLastKnownLocation() {
        val last = Location("gps")
        val handler = CallbackHandler(client, 7)
        Tasks.forResult<Any?>(last).addOnSuccessListener(handler)
        // A null last location is delivered as null, not reported as an error.
        Tasks.forResult<Any?>(null).addOnSuccessListener(handler)
        // A failure, here a SecurityException, is reported as error code 2.
        Tasks.forException<Any?>(SecurityException()).addOnFailureListener(handler)
        idle()
        assertEquals(listOf(last, null, "error 2"), calls)
    }
}
