/*
 * A concrete StateHolder whose state is an extras map copied from another holder. Only the
 * map-backed base behavior is usable, since each abstract member override throws
 * AbstractMethodError.
 */
package app.state

import android.view.View

import com.google.crypto.tink.shaded.protobuf.ByteString
import com.google.crypto.tink.shaded.protobuf.MessageLite

import java.util.LinkedHashMap

import models.Bindable

class ExtrasState : StateHolder {

    /**
     * The int argument is ignored; the new holder starts from the extras of EmptyExtras.INSTANCE.
     */
    constructor(unused: Int) : this(EmptyExtras.INSTANCE)

    /**
     * super(0) creates an empty LinkedHashMap, and the source holder's entries are then copied in
     * insertion order; the source's state must also be a LinkedHashMap, or the cast throws.
     */
    constructor(initialExtras: StateHolder) : super(0) {
        (state as LinkedHashMap<Any?, Any?>).putAll(initialExtras.state as LinkedHashMap<Any?, Any?>)
    }

    // No implementation for the abstract members.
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
