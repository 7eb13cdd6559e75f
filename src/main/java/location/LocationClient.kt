/*
 * Receives a location, which may be null, or a numeric error code.
 */
package location

import android.location.Location

interface LocationClient {
    fun deliver(location: Location?)

    fun onError(code: Int)
}
