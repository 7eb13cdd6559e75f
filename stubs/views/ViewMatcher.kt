// Stand-in for the view-test framework's matcher type.
package views

import android.view.View

interface ViewMatcher {
    fun matches(view: View?): Boolean
}
