/*
 * An abstract base whose single untyped state field each method reinterprets: a String for getTag,
 * a FragmentOperation for isFinalState, a ReentrantReadWriteLock for unlockWrite, or an extras
 * map. The constructor chosen fixes what state holds, so calling a method that expects another
 * kind throws ClassCastException. The companion builds AxisMeasurer instances for orientation 0 or
 * 1.
 */
package app.state

import android.view.View
import android.view.ViewGroup

import com.google.crypto.tink.shaded.protobuf.ByteString
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException
import com.google.crypto.tink.shaded.protobuf.MessageLite

import fragments.FragmentOperation

import layout.AxisMeasurer

import java.security.GeneralSecurityException
import java.util.Collections
import java.util.LinkedHashMap
import java.util.concurrent.locks.ReentrantReadWriteLock

import models.Bindable

import text.TextJoin

abstract class StateHolder {

    @JvmField
    var state: Any? = null

    // Kind 2 holds a read/write lock, every other kind a map of extras.
    constructor(kind: Int) {
        state = when (kind) {
            2 -> ReentrantReadWriteLock()
            else -> LinkedHashMap<Any?, Any?>()
        }
    }

    constructor(clazz: Class<*>) {
        state = clazz
    }

    constructor(operation: FragmentOperation) {
        state = operation
    }

    constructor()

    abstract fun bind(target: Bindable)

    @Throws(InvalidProtocolBufferException::class)
    abstract fun parseFrom(data: ByteString): MessageLite

    abstract fun apply(format: MessageLite): MessageLite

    @Throws(GeneralSecurityException::class)
    abstract fun writeTo(format: MessageLite)

    abstract fun getDefaultValue(): Int

    abstract fun getKey(): String

    abstract fun getStartValue(): Int

    abstract fun getEndValue(): Int

    abstract fun getStartPosition(view: View): Int

    abstract fun getEndPosition(view: View): Int

    open fun getTag(): String? {
        return state as String?
    }

    /**
     * Maps the owner's view to a code: no view gives 0, visible gives 2, gone gives 3, and
     * invisible gives 4. The state is final when this code equals the target, or when neither side
     * is 2. For example, a gone view (3) with target 4 counts as final, while a visible view (2)
     * with target 4 does not.
     */
    open fun isFinalState(): Boolean {
        val op = state as FragmentOperation
        val view: View? = op.owner.view
        val viewState: Int
        if (view != null) {
            // A fully transparent view counts as invisible even though its visibility says
            // VISIBLE.
            if (view.alpha == 0.0f && view.visibility == View.VISIBLE) {
                viewState = 4
            } else {
                viewState = when (val visibility = view.visibility) {
                    View.VISIBLE -> 2
                    View.INVISIBLE -> 4
                    View.GONE -> 3
                    else -> throw IllegalArgumentException(TextJoin.prefixed(visibility, "Unknown visibility "))
                }
            }
        } else {
            viewState = 0
        }
        val target = op.targetState
        return viewState == target
                || viewState != 2
                && target != 2
    }

    /**
     * The base class returns an empty immutable map instead of its state.
     */
    open fun getExtras(): Map<*, *> {
        return Collections.emptyMap<Any?, Any?>()
    }

    /**
     * Must be called only by the thread that holds the write lock, or ReentrantReadWriteLock
     * throws IllegalMonitorStateException.
     */
    open fun unlockWrite() {
        (state as ReentrantReadWriteLock).writeLock().unlock()
    }

    companion object {

        /**
         * Orientation 0 or 1 is passed through to AxisMeasurer, and any other value throws
         * IllegalArgumentException.
         */
        @JvmStatic
        fun create(layoutHost: ViewGroup, orientation: Int): StateHolder = when (orientation) {
            0 -> AxisMeasurer(layoutHost, 0)
            1 -> AxisMeasurer(layoutHost, 1)
            else -> throw IllegalArgumentException("invalid orientation")
        }
    }
}
