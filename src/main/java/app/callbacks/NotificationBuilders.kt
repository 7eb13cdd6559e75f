/*
 * Gives Java callers a static way to start a notification builder bound to a channel, through the
 * two-argument Notification.Builder constructor.
 */
package app.callbacks

import android.app.Notification
import android.content.Context

object NotificationBuilders {

    /**
     * A builder for a notification on the given channel; channels exist from API 26 on.
     */
    @JvmStatic
    fun withChannel(context: Context, channelId: String): Notification.Builder =
        Notification.Builder(context, channelId)
}
