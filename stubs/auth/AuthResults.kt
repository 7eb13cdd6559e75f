// Stand-ins for the sign-in service's results: the service itself is not rebuilt here.
package auth

import app.state.PlainState
import app.state.StateHolder

class SignInResult(val uid: String, val email: String?)

/**
 * The result of an action code: its operation, and info whose state is the email.
 */
class ActionResult(val operation: Int, val info: StateHolder?)

class EmailChangeInfo(email: String?, val previousEmail: String?) : PlainState(email)

class QueryResult(val payload: Any?)
