/*
 * Acts as one callback object for many unrelated interfaces: key holds the object each callback
 * forwards to, and server picks the branch inside onComplete and onSuccess. Each entry point casts
 * key to the type its caller must have supplied, so a handler used through the wrong interface
 * fails with ClassCastException. The send method posts a gzip-compressed JSON body over
 * HttpURLConnection and turns connection and encoding failures into synthetic 500 and 400
 * responses. Task completions are routed by server code to a location-settings result or a reply
 * sink. Channel method calls configure the activity and show or clear a notification.
 */
package app.callbacks

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.util.Log
import android.view.View

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

import auth.ActionResult
import auth.EmailChangeInfo
import auth.QueryResult
import auth.SignInResult

import br.com.vizune.mobilidade.MainActivity
import br.com.vizune.mobilidade.R

import calls.ChannelCall

import channels.CallHandler
import channels.ReplyHandler

import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory

import conversion.AuthConverter

import encoding.EncodingFailure

import errors.ErrorMapper

import handlers.OutcomeHandler

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import jsonenc.JsonEncodingContext

import keys.KeyResponder

import location.LocationClient
import location.LocationErrors

import logging.TransportLog

import messages.CodeInfo
import messages.EmailData
import messages.ReplySink

import org.json.JSONException
import org.json.JSONObject

import payloads.BatchReply

import relay.ResultForwarder

import requests.BackendRequest

import results.ChannelResult

import services.SettingsCheck
import services.SettingsRequest

import transport.BackendResponse
import transport.CctBackend

import views.ViewMatcher

/**
 * key is untyped and reinterpreted by each callback, while server is read only by onComplete and
 * onSuccess; every other entry point ignores it.
 */
class CallbackHandler(@JvmField val key: Any?, @JvmField val server: Int) : CallHandler, ViewMatcher,
    OnCompleteListener<Any?>, OnSuccessListener<Any?>, OnFailureListener, ComponentFactory<Any?>,
    ActivityResultCallback<Any?>,
    ReplyHandler {

    /**
     * True when view is an instance of any class in key, which must be an Array<Class<*>>; a null
     * view or an empty array yields false, since isInstance is false for null.
     */
    override fun matches(view: View?): Boolean {
        val views = key as Array<Class<*>>
        return views.any { it.isInstance(view) }
    }

    @Throws(IOException::class)
    fun send(request: BackendRequest): BackendResponse {
        // key supplies the read timeout and the data encoder configuration used when writing the
        // body.
        val backend = key as CctBackend
        val url = request.url

        val requestTag = TransportLog.tagFor("CctTransportBackend")
        if (Log.isLoggable(requestTag, Log.INFO)) {
            Log.i(requestTag, String.format("Making request to: %s", url))
        }

        val urlConnection = url.openConnection() as HttpURLConnection
        // The connect timeout is fixed at 30 seconds, while the read timeout comes from the
        // backend.
        urlConnection.connectTimeout = 30_000
        urlConnection.readTimeout = backend.readTimeout
        urlConnection.doOutput = true
        // Redirects are not followed automatically; 301, 302 and 307 are returned to the caller
        // with their Location URL instead.
        urlConnection.instanceFollowRedirects = false
        urlConnection.requestMethod = "POST"
        urlConnection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/")
        urlConnection.setRequestProperty("Content-Encoding", "gzip")
        urlConnection.setRequestProperty("Content-Type", "application/json")
        urlConnection.setRequestProperty("Accept-Encoding", "gzip")

        val apiKey = request.apiKey
        // The API key header is sent only when the request carries one.
        if (apiKey != null) {
            urlConnection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }

        try {
            // The body goes through a GZIP stream to match the Content-Encoding header, and
            // closing both use blocks writes the gzip trailer before the response is read.
            urlConnection.outputStream.use { outputStream ->
                GZIPOutputStream(outputStream).use { stream ->
                    val writer = BufferedWriter(OutputStreamWriter(stream))
                    val config = backend.dataEncoder.config
                    val context = JsonEncodingContext(
                        writer,
                        config.objectEncoders,
                        config.valueEncoders,
                        config.fallbackEncoder,
                        config.ignoreNulls
                    )
                    context.add(request.body)
                    context.finish()
                    // The buffered writer is never closed itself, so this flush is what pushes the
                    // encoded JSON into the gzip stream before the use blocks close it.
                    context.jsonWriter.flush()
                }
            }
        } catch (e6: ConnectException) {
            // ConnectException and UnknownHostException are subclasses of IOException, so they
            // must be caught first; they become a 500, while encoding failures and other
            // IOExceptions become a 400, each with no redirect URL and zero wait.
            TransportLog.logFailure(e6, "CctTransportBackend", "Couldn't open connection, returning with 500")
            return BackendResponse(500, null, 0L)
        } catch (e7: UnknownHostException) {
            TransportLog.logFailure(e7, "CctTransportBackend", "Couldn't open connection, returning with 500")
            return BackendResponse(500, null, 0L)
        } catch (e8: EncodingFailure) {
            TransportLog.logFailure(e8, "CctTransportBackend", "Couldn't encode request, returning with 400")
            return BackendResponse(400, null, 0L)
        } catch (e9: IOException) {
            TransportLog.logFailure(e9, "CctTransportBackend", "Couldn't encode request, returning with 400")
            return BackendResponse(400, null, 0L)
        }

        // Blocks until the server's status line arrives; the body was already fully written above.
        val responseCode = urlConnection.responseCode
        val statusTag = TransportLog.tagFor("CctTransportBackend")
        if (Log.isLoggable(statusTag, Log.INFO)) {
            Log.i(statusTag, String.format("Status Code: %d", responseCode))
        }
        TransportLog.logValue(
            urlConnection.getHeaderField("Content-Type"),
            "CctTransportBackend",
            "Content-Type: %s"
        )
        TransportLog.logValue(
            urlConnection.getHeaderField("Content-Encoding"),
            "CctTransportBackend",
            "Content-Encoding: %s"
        )

        // Example: a 307 skips this block and returns its Location header as the redirect URL, a
        // 404 returns 404 with no URL and zero wait, and only a 200 reads a body.
        if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
            if (responseCode != 200) {
                return BackendResponse(responseCode, null, 0L)
            }
            // The body is unzipped only when the response is labeled gzip, because sending
            // Accept-Encoding does not guarantee a compressed reply.
            urlConnection.inputStream.use { inputStream ->
                val stream =
                    if ("gzip" == urlConnection.getHeaderField("Content-Encoding")) GZIPInputStream(inputStream)
                    else inputStream
                stream.use {
                    // Only the wait time from the parsed batch reply is kept, as the third field
                    // of the response.
                    val waitMillis = BatchReply.parse(BufferedReader(InputStreamReader(it))).waitMillis
                    return BackendResponse(responseCode, null, waitMillis)
                }
            }
        }

        // If a redirect response has no Location header, URL(null) throws MalformedURLException to
        // the caller.
        return BackendResponse(responseCode, URL(urlConnection.getHeaderField("Location")), 0L)
    }

    /**
     * key must be an OutcomeHandler, and the result is passed on as a nullable ActivityResult.
     */
    override fun onActivityResult(result: Any?) {
        (key as OutcomeHandler).invoke(result as ActivityResult?)
    }

    /**
     * The factory ignores the container and returns key itself as the component.
     */
    override fun create(container: ComponentContainer): Any? {
        return key
    }

    /**
     * key is another CallbackHandler whose own key is the KeyResponder. A null message, or one
     * whose handled field is missing or unreadable, reports false.
     */
    override fun onMessage(message: Any?) {
        val handler = key as CallbackHandler
        var pressed = false
        if (message != null) {
            try {
                val data = message as JSONObject
                pressed = data.getBoolean("handled")
            } catch (e10: JSONException) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: $e10")
            }
        }
        (handler.key as KeyResponder).onHandled(pressed)
    }

    /**
     * key must be the MainActivity. Each recognized method replies success with null, and any
     * other method name gets notImplemented.
     */
    override fun onMethodCall(methodCall: ChannelCall, result: ChannelResult) {
        val activity = key as MainActivity
        when (methodCall.method as String) {
            "configure" -> {
                activity.configure()
                result.success(null)
            }
            "show" -> {
                // notifyId serves as both the PendingIntent request code and the notification id,
                // so a repeated show replaces the earlier notification and refreshes its intent.
                val notifyId = activity.notificationId
                val sdk = Build.VERSION.SDK_INT
                // Below API 33 no runtime permission is needed. From 33 on, the notification is
                // skipped without an error unless POST_NOTIFICATIONS is granted.
                if (sdk < Build.VERSION_CODES.TIRAMISU ||
                    activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED
                ) {
                    // SINGLE_TOP with CLEAR_TOP brings an existing activity instance forward
                    // instead of stacking a new one, and the boolean extra marks a launch from
                    // this notification.
                    val notificationIntent = Intent(activity, MainActivity::class.java)
                    notificationIntent.flags =
                        Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    notificationIntent.putExtra("vizune_aviso", true)
                    // FLAG_IMMUTABLE is required for PendingIntents from API 31 on, and
                    // FLAG_UPDATE_CURRENT replaces the extras of an existing intent with the same
                    // request code.
                    val intent = PendingIntent.getActivity(
                        activity,
                        notifyId,
                        notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                    val notification: Notification =
                        (if (sdk >= Build.VERSION_CODES.O) {
                            // Notification channels exist from API 26, so from that level the
                            // builder is bound to the activity's channel id; below it the plain
                            // constructor is used.
                            NotificationBuilders.withChannel(activity, activity.channelId)
                        } else Notification.Builder(activity))
                            .setSmallIcon(R.drawable.ic_vizune_notificacao)
                            .setContentTitle("Acme")
                            .setContentText("Há uma atualização. Abra o aplicativo para conferir.")
                            .setVisibility(Notification.VISIBILITY_PRIVATE)
                            .setCategory(Notification.CATEGORY_STATUS).setPriority(Notification.PRIORITY_HIGH)
                            .setContentIntent(intent).setAutoCancel(true).build()
                    (activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(
                        notifyId,
                        notification
                    )
                }
                // Success is reported even when the permission check skipped posting the
                // notification.
                result.success(null)
            }
            "clear" -> {
                (activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
                // cancelAll removes every notification this app has posted, not only the one
                // created by show.
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    /**
     * server selects how the task outcome is delivered. Every branch except 5 treats key as a
     * ReplySink and passes a failed task's exception through ErrorMapper.
     */
    override fun onComplete(task: Task<Any?>) {
        when (server) {
            5 -> {
                // key is a SettingsCheck, and its pending result receives either a boolean or an
                // error.
                val pending = (key as SettingsCheck).result
                // A failed task and a null settings response both report error code 3 from
                // LocationErrors.
                if (!task.isSuccessful) {
                    pending.error(
                        null,
                        LocationErrors.codeName(3),
                        LocationErrors.description(3)
                    )
                    return
                }
                val settingsResult = task.result as LocationSettingsResponse?
                if (settingsResult != null) {
                    val states = settingsResult.locationSettingsStates
                    // Sends true when either GPS or network location is usable, and false when
                    // neither is or when the states object is null.
                    pending.success(
                        states != null && states.isGpsUsable || states != null && states.isNetworkLocationUsable
                    )
                } else {
                    pending.error(
                        null,
                        LocationErrors.codeName(3),
                        LocationErrors.description(3)
                    )
                }
            }
            // Codes 18, 19, 22, 24, 25 and 28 convert a SignInResult into a message, 20, 26 and 27
            // only signal completion, and 21 sends the raw string result.
            18 -> {
                val reply = key as ReplySink
                if (task.isSuccessful) reply.send(AuthConverter.toMessage(task.result as SignInResult?))
                else reply.fail(ErrorMapper.fromException(task.exception))
            }
            19 -> {
                val reply = key as ReplySink
                if (task.isSuccessful) reply.send(AuthConverter.toMessage(task.result as SignInResult?))
                else reply.fail(ErrorMapper.fromException(task.exception))
            }
            20 -> {
                val reply = key as ReplySink
                if (task.isSuccessful) reply.finish()
                else reply.fail(ErrorMapper.fromException(task.exception))
            }
            21 -> {
                val reply = key as ReplySink
                if (task.isSuccessful) reply.send(task.result as String?)
                else reply.fail(ErrorMapper.fromException(task.exception))
            }
            22 -> {
                val reply = key as ReplySink
                if (task.isSuccessful) reply.send(AuthConverter.toMessage(task.result as SignInResult?))
                else reply.fail(ErrorMapper.fromException(task.exception))
            }
            23 -> {
                val reply = key as ReplySink
                if (task.isSuccessful) {
                    val result = task.result as ActionResult
                    val num = result.operation
                    // Maps the action's operation number to the outgoing code. Any unlisted value,
                    // such as 3, maps to 0, which is rejected below; for example, operation 4
                    // becomes 5.
                    val operationCode = when (num) {
                        0 -> 2
                        1 -> 3
                        2 -> 4
                        4 -> 5
                        5 -> 6
                        6 -> 7
                        else -> 0
                    }

                    // Operation 0, and 1 when info is present, take the email from the info's tag;
                    // 2 and 5 read both the current and previous email from an EmailChangeInfo;
                    // the rest leave both null.
                    val info = result.info
                    var email: String? = null
                    val previousEmail: String?
                    if (info != null && num == 1 || num == 0) {
                        email = info!!.getTag()
                        previousEmail = null
                    } else if (num != 2 && num != 5) {
                        previousEmail = null
                    } else {
                        val emailInfo = info as EmailChangeInfo
                        email = emailInfo.state as String?
                        previousEmail = emailInfo.previousEmail
                    }

                    val emailData = EmailData()
                    emailData.email = email
                    emailData.previousEmail = previousEmail
                    val codeInfo = CodeInfo()
                    // The check runs after the email data is built, so an unmapped operation
                    // throws here and nothing is sent to the reply.
                    if (operationCode == 0) {
                        throw IllegalStateException("Nonnull field \"operation\" is null.")
                    }
                    codeInfo.operation = operationCode
                    codeInfo.data = emailData
                    reply.send(codeInfo)
                } else reply.fail(ErrorMapper.fromException(task.exception))
            }
            24 -> {
                val reply = key as ReplySink
                if (task.isSuccessful) reply.send(AuthConverter.toMessage(task.result as SignInResult?))
                else reply.fail(ErrorMapper.fromException(task.exception))
            }
            25 -> {
                val reply = key as ReplySink
                if (task.isSuccessful) reply.send(AuthConverter.toMessage(task.result as SignInResult?))
                else reply.fail(ErrorMapper.fromException(task.exception))
            }
            26 -> {
                val reply = key as ReplySink
                if (task.isSuccessful) reply.finish()
                else reply.fail(ErrorMapper.fromException(task.exception))
            }
            27 -> {
                val reply = key as ReplySink
                if (task.isSuccessful) reply.finish()
                else reply.fail(ErrorMapper.fromException(task.exception))
            }
            28 -> {
                val reply = key as ReplySink
                if (task.isSuccessful) reply.send(AuthConverter.toMessage(task.result as SignInResult?))
                else reply.fail(ErrorMapper.fromException(task.exception))
            }
            else -> {
                // Any other server code expects a QueryResult and sends its payload.
                val reply = key as ReplySink
                if (task.isSuccessful) reply.send((task.result as QueryResult).payload)
                else reply.fail(ErrorMapper.fromException(task.exception))
            }
        }
    }

    /**
     * Serves as the failure listener for a location lookup: the exception is only logged as a
     * fixed message, and the LocationClient in key gets error code 2.
     */
    override fun onFailure(e: Exception) {
        val geoLocationListener = key as LocationClient
        Log.e("Geolocator", "Error trying to get last the last known GPS location")
        geoLocationListener.onError(2)
    }

    override fun onSuccess(result: Any?) {
        // Code 6 resumes the SettingsRequest with its own pending callback, and 7 hands the result
        // to the LocationClient as a possibly null Location. Every other code, including 12 to 14,
        // forwards the raw result to a ResultForwarder.
        when (server) {
            6 -> {
                val settingsRequest = key as SettingsRequest
                settingsRequest.proceed(settingsRequest.pendingCallback)
            }
            7 -> {
                (key as LocationClient).deliver(result as Location?)
            }
            12, 13, 14 -> {
                (key as ResultForwarder).invoke(result)
            }
            else -> (key as ResultForwarder).invoke(result)
        }
    }
}
