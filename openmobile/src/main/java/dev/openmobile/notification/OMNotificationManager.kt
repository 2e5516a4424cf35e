/*
 * Handles the notification actions sent to runAction, turning each parameter map into either a
 * shown notification or a device-token request. Showing a notification and handling a push message
 * both end in buildNotification, which creates the channel, asks OpenMobileCore for a tap Intent
 * through UI_BUILD_INTENT and posts the notification. Token registration sends a JSON body through
 * OpenMobileCore's NETWORK_POST action on a coroutine and only logs the outcome. Apart from the
 * Context it is given, which reaches the system NotificationManager and builds PendingIntents, the
 * class keeps no state.
 */
package dev.openmobile.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.R
import androidx.core.app.NotificationCompat
import dev.openmobile.core.ActionManager
import dev.openmobile.core.ActionType
import dev.openmobile.core.OpenMobileCore
import dev.openmobile.core.actions.NotificationsActions
import dev.openmobile.core.actions.OpenMobileActions
import java.util.UUID
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Everything except token registration runs on the caller's thread.
 */
class OMNotificationManager(private val context: Context): ActionManager {
    /**
     * A null parameter map, or an action not listed here, does nothing. Push messages are shown
     * exactly like NOTIFICATION_SHOW_NOTIFICATION and read the same keys.
     */
    override fun runAction(action: ActionType, parameters: Map<*, *>?) {
        when(action) {
            NotificationsActions.NOTIFICATION_SHOW_NOTIFICATION -> {
                parameters?.let { buildNotification(it) }
            }
            NotificationsActions.NOTIFICATION_REGISTER_DEVICE_PUSH_TOKEN -> {
                parameters?.let {
                    // A missing or null key ends the branch without registering. A value that is
                    // present but not a String makes the casts below throw ClassCastException.
                    val token = it["token"]?: return@let
                    val deviceId = it["deviceId"]?: return@let
                    val userId = it["userId"]?: return@let
                    registerDevicePushToken(token as String, deviceId as String, userId as String)
                }
            }
            NotificationsActions.NOTIFICATION_HANDLE_PUSH_MESSAGE -> {
                parameters?.let { handlePushMessage(it) }
            }
            NotificationsActions.NOTIFICATION_DEREGISTER_DEVICE_PUSH_TOKEN -> {
                parameters?.let {
                    val deviceId = it["deviceId"]?: return@let
                    deregisterDevicePushToken(deviceId as String)
                }
            }
        }
    }

    private fun registerDevicePushToken(token: String, deviceId: String, userId: String) {
        Log.i("OpenMobile ", "Register token :: $token device :: $deviceId user :: $userId ")
        // GlobalScope ties the request to no lifecycle, so runAction returns before it is sent and
        // callers never learn the result.
        GlobalScope.launch {
            // Built as JSON so the values are escaped properly
            val body = JSONObject().put("device_token", JSONObject()
                .put("user_id", userId)
                .put("device_id", deviceId)
                .put("token", token)).toString()
            // For example, userId "u1", deviceId "d1" and token "t1" give a body such as
            // {"device_token":{"user_id":"u1","device_id":"d1","token":"t1"}} posted to
            // /v1/device_tokens.
            val action = OpenMobileActions.NETWORK_POST(parameters = mapOf(
                "path" to "/v1/device_tokens",
                "body" to body
            ))
            val result = OpenMobileCore.runFutureAction(action)
            Log.i("OpenMobile","Register token result :: $result")
        }
    }
    private fun handlePushMessage(data: Map<*, *>) {
        Log.i("OpenMobile", "Message :: $data")
        buildNotification(data)
    }
    private fun deregisterDevicePushToken(deviceId: String) {
        Log.i("OpenMobile", "Deregister Device :: $deviceId")
    }

    /**
     * Builds the channel but does not register it. Whatever the id, the channel has default
     * importance and the fixed name and description below.
     */
    private fun createOpenMobileNotificationChannel(channelId: String): NotificationChannel {
        val name = "Open Mobile Channel"
        val descriptionText = "Open Mobile Notifications"
        val importance = NotificationManager.IMPORTANCE_DEFAULT

        val channel = NotificationChannel(channelId, name, importance).apply {
            description = descriptionText
        }
        return channel
    }

    private fun createPendingIntent(data: Map<*, *>): PendingIntent? {
        // Null when UI_BUILD_INTENT answers no Intent (the data holds no "action"): the
        // notification then has no tap action.
        val intent = OpenMobileCore.runAction(OpenMobileActions.UI_BUILD_INTENT(parameters = data)) as Intent? ?: return null
        // The request code is always 0, so with FLAG_UPDATE_CURRENT a new intent that matches an
        // earlier one (same action, data and component) also rewrites the earlier PendingIntent's
        // extras. One of FLAG_IMMUTABLE or FLAG_MUTABLE is required when targeting Android 12 or
        // later.
        val pending = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        return pending
    }

    /**
     * The whole map is also passed on to build the tap intent.
     */
    private fun buildNotification(data: Map<*, *>) {
        // An absent or null "channelId" gives the default id. A value of any other type throws
        // ClassCastException instead of falling back.
        val channelId = data["channelId"] as String? ?: "dev.openmobile.android"

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = createOpenMobileNotificationChannel(channelId)
        // Runs before every post. On Android, creating a channel whose id already exists keeps its
        // importance and only updates the name and description, so repeating the call does not
        // reset user settings.
        notificationManager.createNotificationChannel(channel)

        val pendingIntent = createPendingIntent(data)

        // The same cast rule applies here: an absent title or body takes the fixed default, and a
        // non-String value throws.
        val title = data["title"] as String? ?: "App"
        val body = data["body"] as String? ?: "Nueva notificación"
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.notification_bg)
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            // Set the intent that will fire when the user taps the notification
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        // Show the notification.
        val id = UUID.randomUUID().hashCode()
        // The tag is the channel id and the id is a random UUID's hash, so each call posts a new
        // notification rather than replacing an earlier one, unless the hash collides.
        notificationManager.notify(channelId, id, builder.build())
    }


    @Throws(JSONException::class)
    private fun JSONObject.toMap(): Map<String, Any> {
        val map: MutableMap<String, Any> = LinkedHashMap()
        val keysItr: Iterator<String> = this.keys()
        while (keysItr.hasNext()) {
            val key = keysItr.next()
            var value: Any = this.get(key)
            if (value is JSONArray) {
                value = value.toList()
            } else if (value is JSONObject) {
                value = value.toMap()
            }
            map[key] = value
        }
        return map
    }

    @Throws(JSONException::class)
    private fun JSONArray.toList(): List<Any> {
        val list: MutableList<Any> = ArrayList()
        for (i in 0 until this.length()) {
            var value: Any = this[i]
            if (value is JSONArray) {
                value = value.toList()
            } else if (value is JSONObject) {
                value = value.toMap()
            }
            list.add(value)
        }
        return list
    }
}
