/*
 * A single PlainState of kind 0, shared through INSTANCE because the constructor is private.
 */
package app.state

/**
 * The holder of no extras: its state is an empty map.
 */
class EmptyExtras private constructor() : PlainState(0) {

    companion object {
        @JvmField
        val INSTANCE = EmptyExtras()
    }
}
