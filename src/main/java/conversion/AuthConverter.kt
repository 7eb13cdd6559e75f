/*
 * Turns a sign-in result into the uid and email map sent to the UI; a null result gives null, not
 * an empty map.
 */
package conversion

import auth.SignInResult

object AuthConverter {

    /**
     * The message that the UI receives for a sign-in: the user's uid and email.
     */
    @JvmStatic
    fun toMessage(result: SignInResult?): Map<String, String?>? =
        result?.let { mapOf("uid" to it.uid, "email" to it.email) }
}
