// Stand-in for the UI engine's method call, which the engine can't be had for here.
package calls

class ChannelCall(val method: String)
