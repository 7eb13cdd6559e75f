/*
 * Implements PlainState's position accessors for one layout axis, reading the host's padding and
 * size and a child's edges each time it is called. Any orientation other than 0 is treated as y.
 */
package layout

import android.view.View
import android.view.ViewGroup

import app.state.PlainState

/**
 * Measures along x (orientation 0) or y (1): the host's usable span inside its padding, and the
 * start and end of a child view.
 */
class AxisMeasurer(private val host: ViewGroup, private val orientation: Int) : PlainState() {

    override fun getStartValue(): Int = if (orientation == 0) host.paddingLeft else host.paddingTop

    /**
     * For example, a width of 200 with a right padding of 30 gives 170, where the usable span
     * ends.
     */
    override fun getEndValue(): Int =
        if (orientation == 0) host.width - host.paddingRight else host.height - host.paddingBottom

    override fun getStartPosition(view: View): Int = if (orientation == 0) view.left else view.top

    override fun getEndPosition(view: View): Int = if (orientation == 0) view.right else view.bottom
}
