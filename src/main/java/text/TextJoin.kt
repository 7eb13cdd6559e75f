/*
 * Concatenates the prefix and the value; a null value appends "null".
 */
package text

object TextJoin {

    /**
     * The prefix followed by the value.
     */
    @JvmStatic
    fun prefixed(value: Any?, prefix: String): String = prefix + value
}
