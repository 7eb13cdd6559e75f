// Stand-in for the UI engine's method channel and message reply: the engine can't be had here.
// The channel keeps the handler registered under its name and hands it each call.
package channels

import calls.ChannelCall

import results.ChannelResult

interface CallHandler {
    fun onMethodCall(methodCall: ChannelCall, result: ChannelResult)
}

interface ReplyHandler {
    fun onMessage(message: Any?)
}

class MethodChannel(val name: String) {

    fun setMethodCallHandler(handler: CallHandler) {
        handlers[name] = handler
    }

    /**
     * Sends a call, as the UI side would, to the handler registered under this channel's name.
     */
    fun invokeMethod(method: String, result: ChannelResult) {
        handlers.getValue(name).onMethodCall(ChannelCall(method), result)
    }

    companion object {
        private val handlers = HashMap<String, CallHandler>()
    }
}
