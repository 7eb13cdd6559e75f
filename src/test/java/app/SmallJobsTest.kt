/*
 * Checks CallbackHandler in several roles, each built with a different target and number: a
 * key-event reply, a view matcher, an activity-result callback, a Firebase component factory and a
 * task success listener.
 */
package app

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.activity.result.ActivityResult

import app.callbacks.CallbackHandler

import com.google.android.gms.tasks.Tasks
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentRuntime

import handlers.OutcomeHandler

import keys.KeyResponder

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import relay.ResultForwarder

@RunWith(RobolectricTestRunner::class)
class SmallJobsTest {

    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test.
     */
    private val received = mutableListOf<Any?>()

    @Test
    fun keyEventReplyReachesTheResponder() {
        val responder = object : KeyResponder {
            override fun onHandled(handled: Boolean) {
                received += handled
            }
        }
        // A handler wrapping a second handler around the responder still reaches it. Only a
        // handled value of the boolean true reports true: the string "maybe" and a null message
        // both report false.
        val reply = CallbackHandler(CallbackHandler(responder, 0), 0)
        reply.onMessage(JSONObject("{\"handled\":true}"))
        reply.onMessage(JSONObject("{\"handled\":\"maybe\"}"))
        reply.onMessage(null)
        assertEquals(listOf(true, false, false), received)
    }

    @Test
    fun viewMatchesAnyOfTheClasses() {
        val context = RuntimeEnvironment.getApplication()
        // Button extends TextView, so it matches. A plain View does not match, null gives false,
        // and an empty class array matches nothing.
        val matcher = CallbackHandler(arrayOf<Class<*>>(TextView::class.java), 0)
        assertTrue(matcher.matches(Button(context)))
        assertFalse(matcher.matches(View(context)))
        assertFalse(matcher.matches(null))
        assertFalse(CallbackHandler(arrayOf<Class<*>>(), 0).matches(Button(context)))
    }

    @Test
    fun activityOutcomeReachesItsHandler() {
        val handler = object : OutcomeHandler {
            override fun invoke(outcome: ActivityResult?) {
                received += outcome
            }
        }
        val outcome = ActivityResult(Activity.RESULT_OK, null)
        // Both outcomes are passed through unchanged, including null.
        CallbackHandler(handler, 0).onActivityResult(outcome)
        CallbackHandler(handler, 0).onActivityResult(null)
        assertEquals(listOf(outcome, null), received)
    }

    @Test
    fun factoryReturnsItsInstance() {
        val instance = Any()
        val component = Component.builder(Any::class.java).factory(CallbackHandler(instance, 0)).build()
        // Runnable::run runs the runtime's work on the calling thread. get must return the very
        // instance the handler was built with.
        val runtime = ComponentRuntime.builder(Runnable::run).addComponent(component).build()
        assertSame(instance, runtime.get(Any::class.java))
    }

    @Test
    fun taskResultIsForwarded() {
        val forwarder = object : ResultForwarder {
            override fun invoke(result: Any?) {
                received += result
            }
        }
        // All four numbers must forward the task's result unchanged. Each task's result is its own
        // number, so forwarding the wrong value would change the list.
        for (server in listOf(12, 13, 14, 3)) {
            Tasks.forResult<Any?>(server).addOnSuccessListener(CallbackHandler(forwarder, server))
        }
        // Success listeners added without an executor run on the main looper, so it must be idled
        // before received is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(12, 13, 14, 3), received)
    }
}
