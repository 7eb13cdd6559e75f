/*
 * Drives MainActivity's channel calls under Robolectric and checks the shadow NotificationManager
 * after each one. The order matters: configure must create the channel before show, and show posts
 * nothing until POST_NOTIFICATIONS is granted. A single RecordingResult collects every answer, and
 * these are checked together at the end.
 */
package app

import android.Manifest
import android.app.Notification
import android.app.NotificationManager

import br.com.vizune.mobilidade.MainActivity

import channels.MethodChannel

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app and sends the UI's notification calls through the channel that it registers.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun answersNotificationCalls() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val notifications = activity.getSystemService(NotificationManager::class.java)!!
        val manager = shadowOf(notifications)
        val channel = MethodChannel(MainActivity.CHANNEL)
        val result = RecordingResult()

        channel.invokeMethod("configure", result)
        assertNotNull(notifications.getNotificationChannel(activity.channelId))

        // Without the permission, show posts nothing, yet the final list expects it to answer
        // success all the same.
        channel.invokeMethod("show", result)
        assertEquals(0, manager.size())

        shadowOf(activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        channel.invokeMethod("show", result)
        val posted = manager.getNotification(activity.notificationId)
        assertEquals(activity.channelId, posted.channelId)
        assertEquals("Acme", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(
            "Há uma atualização. Abra o aplicativo para conferir.",
            posted.extras.getString(Notification.EXTRA_TEXT)
        )
        // The notification's content intent must reopen MainActivity with the vizune_aviso extra
        // set to true.
        val opened = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        assertTrue(opened.getBooleanExtra("vizune_aviso", false))

        // clear must remove the notification that was posted, leaving the manager empty.
        channel.invokeMethod("clear", result)
        assertEquals(0, manager.size())

        channel.invokeMethod("dismiss", result)
        // The four known calls (configure, show twice and clear) each record success with a null
        // result; dismiss is not handled and records notImplemented.
        assertEquals(List(4) { "success null" } + "notImplemented", result.answers)
    }
}
