/*
 * Types for location-settings calls: a pending check holding its channel result, and a request
 * resumed with its callback.
 */
package services

import results.ChannelResult

/**
 * A pending "is location enabled?" call, answered through result.
 */
class SettingsCheck(val result: ChannelResult)

interface SettingsRequest {
    val pendingCallback: Any?

    fun proceed(callback: Any?)
}
