/*
 * Feeds completed tasks to a CallbackHandler built around a ReplySink with a given number, and
 * checks which sink calls each number makes. Each reply is added to replies, which complete clears
 * first, so every check sees one task's answers only.
 */
package auth

import android.os.Looper

import app.callbacks.CallbackHandler
import app.state.PlainState

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import messages.CodeInfo
import messages.ReplySink

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Completed sign-in tasks answered through a ReplySink, as the sign-in code adds the handler.
 */
@RunWith(RobolectricTestRunner::class)
class AuthRepliesTest {

    private val replies = mutableListOf<Any?>()

    private val sink = object : ReplySink {
        override fun send(value: Any?) {
            replies += value
        }

        override fun fail(error: Map<String, String?>) {
            replies += error
        }

        override fun finish() {
            replies += "finished"
        }
    }

    /**
     * Complete listeners run on the main looper, so it is idled before the list is read. The list
     * returned is the one the next call clears, so it must be compared before complete is called
     * again.
     */
    private fun complete(server: Int, task: Task<Any?>): List<Any?> {
        replies.clear()
        task.addOnCompleteListener(CallbackHandler(sink, server))
        shadowOf(Looper.getMainLooper()).idle()
        return replies
    }

    /**
     * Action codes go through number 23. Each reply must be a CodeInfo, whose operation and two
     * emails are flattened into a list for comparison.
     */
    private fun actionCode(operation: Int, info: PlainState?): List<Any?> =
        complete(23, Tasks.forResult(ActionResult(operation, info))).map {
            val codeInfo = it as CodeInfo
            listOf(codeInfo.operation, codeInfo.data!!.email, codeInfo.data!!.previousEmail)
        }

    @Test
    fun repliesWithTheTaskResult() {
        val user = Tasks.forResult<Any?>(SignInResult("u1", "ana@vizune.com.br"))
        // These numbers send the sign-in result as the same uid and email map that AuthConverter
        // builds.
        for (server in listOf(18, 19, 22, 24, 25, 28)) {
            assertEquals(listOf(mapOf("uid" to "u1", "email" to "ana@vizune.com.br")), complete(server, user))
        }
        // These numbers end a call whose result is null with finish, and send no value.
        for (server in listOf(20, 26, 27)) {
            assertEquals(listOf("finished"), complete(server, Tasks.forResult(null)))
        }
        // Number 21 sends the raw result; number 99 sends only the QueryResult's payload.
        assertEquals(listOf("token"), complete(21, Tasks.forResult("token")))
        assertEquals(listOf("methods"), complete(99, Tasks.forResult(QueryResult("methods"))))
    }

    @Test
    fun mapsActionCodeOperations() {
        val email = PlainState("ana@vizune.com.br")
        val change = EmailChangeInfo("new@vizune.com.br", "old@vizune.com.br")
        // The operation is renumbered: 0 becomes 2, 1 becomes 3, 2 becomes 4, 5 becomes 6, 4
        // becomes 5 and 6 becomes 7. The email comes from the info's state: the PlainState tag, or
        // EmailChangeInfo's email.
        assertEquals(listOf(listOf(2, "ana@vizune.com.br", null)), actionCode(0, email))
        assertEquals(listOf(listOf(3, "ana@vizune.com.br", null)), actionCode(1, email))
        // previousEmail is set only from EmailChangeInfo; with a plain tag it stays null.
        assertEquals(listOf(listOf(4, "new@vizune.com.br", "old@vizune.com.br")), actionCode(2, change))
        assertEquals(listOf(listOf(6, "new@vizune.com.br", "old@vizune.com.br")), actionCode(5, change))
        // Operations 4 and 6 carry no emails, and 6 accepts a null info.
        assertEquals(listOf(listOf(5, null, null)), actionCode(4, change))
        assertEquals(listOf(listOf(7, null, null)), actionCode(6, null))
        // Operation 3 must throw IllegalStateException out through actionCode.
        assertThrows(IllegalStateException::class.java) { actionCode(3, email) }
        // The failing operation sends nothing, so replies stays empty.
        assertEquals(emptyList<Any?>(), replies)
    }

    @Test
    fun failsWithTheMappedError() {
        val failed = Tasks.forException<Any?>(IllegalArgumentException("bad password"))
        // Every number from 18 to 29 must fail with the ErrorMapper-shaped map: the exception's
        // simple class name and its message.
        for (server in 18..29) {
            val error = mapOf("code" to "IllegalArgumentException", "message" to "bad password")
            assertEquals(listOf(error), complete(server, failed))
        }
    }
}
