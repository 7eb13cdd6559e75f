/*
 * Lets a StateHolder be built directly, without a subclass of its own, for the members that need
 * only its state. Each constructor forwards to a StateHolder constructor, and the String one also
 * sets state itself. Every other member throws AbstractMethodError, so a caller may use only the
 * accessors that a subclass such as AxisMeasurer overrides. EmptyExtras and AxisMeasurer extend
 * it, and the tests build it with kind 2, with a FragmentOperation and with a tag.
 */
package app.state

import android.view.View

import com.google.crypto.tink.shaded.protobuf.ByteString
import com.google.crypto.tink.shaded.protobuf.MessageLite

import fragments.FragmentOperation

import models.Bindable

/**
 * A StateHolder built by one of its constructors, for the accessors that work on that state. As in
 * ExtrasState, every abstract member throws AbstractMethodError unless a subclass gives it.
 */
open class PlainState : StateHolder {

    constructor(kind: Int) : super(kind)

    constructor(operation: FragmentOperation) : super(operation)

    /**
     * The state is the tag that getTag() returns.
     */
    constructor(tag: String? = null) : super() {
        // This runs after super() returns, so it replaces whatever the no-argument StateHolder
        // constructor left in state; a null tag stores null.
        state = tag
    }

    override fun bind(target: Bindable): Unit = throw AbstractMethodError()

    override fun parseFrom(data: ByteString): MessageLite = throw AbstractMethodError()

    override fun apply(format: MessageLite): MessageLite = throw AbstractMethodError()

    override fun writeTo(format: MessageLite): Unit = throw AbstractMethodError()

    override fun getDefaultValue(): Int = throw AbstractMethodError()

    override fun getKey(): String = throw AbstractMethodError()

    override fun getStartValue(): Int = throw AbstractMethodError()

    override fun getEndValue(): Int = throw AbstractMethodError()

    override fun getStartPosition(view: View): Int = throw AbstractMethodError()

    override fun getEndPosition(view: View): Int = throw AbstractMethodError()
}
