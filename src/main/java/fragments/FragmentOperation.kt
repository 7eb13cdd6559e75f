package fragments

import android.app.Fragment

/**
 * A change of a fragment's view toward targetState: 2 visible, 3 gone, 4 invisible.
 */
class FragmentOperation(val owner: Fragment, val targetState: Int)
