// Stand-in for the UI engine's answer to a method call, which the engine can't be had for here.
package results

interface ChannelResult {
    fun success(result: Any?)

    fun error(code: String?, message: String?, details: Any?)

    fun notImplemented()
}
