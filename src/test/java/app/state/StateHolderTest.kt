/*
 * Tests StateHolder's factory, the copying in ExtrasState, and PlainState's fragment and lock
 * states under Robolectric, using real view layout and fragment transactions.
 */
package app.state

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import br.com.vizune.mobilidade.MainActivity

import fragments.FragmentOperation

import java.util.concurrent.locks.ReentrantReadWriteLock

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StateHolderTest {

    class ViewFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?) = View(activity)
    }

    /**
     * A measure spec that forces the given size, so the host is exactly 200 by 100.
     */
    private fun exactly(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)

    @Test
    fun measuresAlongEitherAxis() {
        val host = FrameLayout(RuntimeEnvironment.getApplication())
        val child = View(host.context)
        host.setPadding(10, 20, 30, 40)
        host.addView(child, FrameLayout.LayoutParams(50, 30))
        // After measure and layout the host has padding 10, 20, 30, 40. FrameLayout places the 50
        // by 30 child at the top-left of the padded area.
        host.measure(exactly(200), exactly(100))
        host.layout(0, 0, 200, 100)
        val measures = listOf(0, 1).map { StateHolder.create(host, it) }.map {
            listOf(it.getStartValue(), it.getEndValue(), it.getStartPosition(child), it.getEndPosition(child))
        }
        // Traced: on x, the start is paddingLeft 10, the end is 200 - 30 = 170, and the child runs
        // from 10 to 60. On y, the start is paddingTop 20, the end is 100 - 40 = 60, and the child
        // runs from 20 to 50.
        assertEquals(listOf(listOf(10, 170, 10, 60), listOf(20, 60, 20, 50)), measures)
        // Orientation 2 must be rejected by create.
        assertThrows(IllegalArgumentException::class.java) { StateHolder.create(host, 2) }
    }

    @Test
    fun extrasAreCopied() {
        // Copying an ExtrasState gives a separate map: a key added to the copy must leave the
        // first map untouched, and a new ExtrasState(0) starts empty.
        val first = ExtrasState(0)
        (first.state as MutableMap<Any?, Any?>)["trip"] = 7
        val copy = ExtrasState(first)
        (copy.state as MutableMap<Any?, Any?>)["stop"] = 3
        assertEquals(mapOf("trip" to 7), first.state)
        assertEquals(mapOf("trip" to 7, "stop" to 3), copy.state)
        assertEquals(emptyMap<Any?, Any?>(), ExtrasState(0).state)
        // getExtras on the copy is expected to be empty even though the copy's state holds two
        // entries.
        assertEquals(emptyMap<Any?, Any?>(), copy.getExtras())
    }

    @Test
    fun checksTheFragmentViewFinalState() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = ViewFragment()
        // commitNow attaches the fragment at once, so its view exists on the next line.
        activity.fragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val view = fragment.view!!
        // Target 2 (visible) holds for the fresh, visible view. Target 3 (gone) fails because the
        // view is still visible.
        assertTrue(PlainState(FragmentOperation(fragment, 2)).isFinalState())
        assertFalse(PlainState(FragmentOperation(fragment, 3)).isFinalState())
        // Target 4 (invisible) holds for a view whose alpha is 0, and also for a GONE view whose
        // alpha is 1.
        view.alpha = 0f
        assertTrue(PlainState(FragmentOperation(fragment, 4)).isFinalState())
        view.alpha = 1f
        view.visibility = View.GONE
        assertTrue(PlainState(FragmentOperation(fragment, 4)).isFinalState())
        // A fragment that was never added has no view, and the check gives false.
        assertFalse(PlainState(FragmentOperation(ViewFragment(), 2)).isFinalState())
    }

    @Test
    fun releasesTheWriteLock() {
        // Kind 2 stores a ReentrantReadWriteLock as state. The test takes its write lock so that
        // unlockWrite has a hold to release.
        val holder = PlainState(2)
        val lock = holder.state as ReentrantReadWriteLock
        lock.writeLock().lock()
        holder.unlockWrite()
        assertFalse(lock.isWriteLocked)
        // Once the lock is no longer held, a second unlock throws IllegalMonitorStateException, as
        // ReentrantReadWriteLock's write lock does.
        assertThrows(IllegalMonitorStateException::class.java) { holder.unlockWrite() }
    }
}
