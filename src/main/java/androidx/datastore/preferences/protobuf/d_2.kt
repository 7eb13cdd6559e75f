package androidx.datastore.preferences.protobuf

/**
 * Names (c) and descriptions (a) of the location error codes that the project reports.
 */
object d_2 {

    private val names = mapOf(2 to "errorWhileAcquiringPosition", 3 to "locationServicesDisabled")

    private val descriptions =
        mapOf(2 to "An error occurred while acquiring the position.", 3 to "Location services are disabled.")

    @JvmStatic
    fun c(code: Int): String? = names[code]

    @JvmStatic
    fun a(code: Int): String? = descriptions[code]
}
