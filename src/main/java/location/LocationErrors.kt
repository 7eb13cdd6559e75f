/*
 * Looks up the name and the text of an error code in two fixed maps; any code other than 2 or 3
 * gives null from both.
 */
package location

/**
 * Names and descriptions of the location error codes that the project reports.
 */
object LocationErrors {

    private val names = mapOf(2 to "errorWhileAcquiringPosition", 3 to "locationServicesDisabled")

    private val descriptions =
        mapOf(2 to "An error occurred while acquiring the position.", 3 to "Location services are disabled.")

    @JvmStatic
    fun codeName(code: Int): String? = names[code]

    @JvmStatic
    fun description(code: Int): String? = descriptions[code]
}
