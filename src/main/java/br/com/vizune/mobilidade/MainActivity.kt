/*
 * Registers a CallbackHandler on the CHANNEL method channel when the activity is created, so the
 * UI's notification calls reach this activity from then on. configure creates the channel that
 * notifications are posted on. MainActivityTest reads channelId and notificationId to find what
 * was posted.
 */
package br.com.vizune.mobilidade

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import android.os.Bundle

import app.callbacks.CallbackHandler

import channels.MethodChannel

/**
 * The app's start: answers the UI's notification calls on the method channel CHANNEL.
 */
class MainActivity : Activity() {

    val channelId = "vizune_avisos"

    val notificationId = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MethodChannel(CHANNEL).setMethodCallHandler(CallbackHandler(this, 0))
    }

    /**
     * Creates the notification channel that "show" posts on (API 26+).
     */
    fun configure() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The !! throws if the service is absent. IMPORTANCE_HIGH lets notifications on this
            // channel make a sound and appear as heads-up notifications.
            getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
                NotificationChannel(channelId, "Avisos", NotificationManager.IMPORTANCE_HIGH)
            )
        }
    }

    companion object {
        const val CHANNEL = "br.com.vizune.mobilidade/avisos"
    }
}
