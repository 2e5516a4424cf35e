/*
 * Checks the notification manager's four actions through OpenMobileCore under Robolectric. They
 * are showing a notification, turning a push message into one with default values, registering a
 * device push token with the backend, and deregistering it. The shadowed NotificationManager lists
 * what was posted. A tap is replayed by sending the notification's PendingIntent and then starting
 * the activity that it asked for.
 */
package dev.openmobile.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import dev.openmobile.awaitOnMain
import dev.openmobile.core.OpenMobileCore
import dev.openmobile.core.actions.OpenMobileActions
import dev.openmobile.startBackend
import dev.openmobile.ui.ActionIntentActivity
import dev.openmobile.ui.startNext
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Robolectric's shadow of the system notification service, which records each posted
     * notification.
     */
    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /**
     * Fails unless exactly one notification was posted in this test.
     */
    private fun posted(): Notification = notifications.allNotifications.single()

    @Test
    fun showNotificationWhoseTapRunsItsAction() {
        // The tap action travels as JSON text, the form that ActionIntentActivity reads from its
        // extra.
        val action = """{"type":"UI_SHOW_TOAST","parameters":{"message":"tapped"}}"""
        OpenMobileCore.runAction(OpenMobileActions.NOTIFICATION_SHOW_NOTIFICATION(parameters = mapOf(
            "channelId" to "news", "title" to "Hi", "body" to "There", "action" to action)))
        val notification = posted()
        assertEquals("news", notification.channelId)
        assertEquals("Hi", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("There", notification.extras.getString(Notification.EXTRA_TEXT))

        // Sending the content intent only queues the activity start; startNext then builds
        // ActionIntentActivity, which runs the toast action and finishes.
        notification.contentIntent.send()
        val activity = startNext(ActionIntentActivity::class.java)
        assertEquals("tapped", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pushMessageBecomesANotificationWithTheDefaults() {
        // An empty map, so each field takes its default: the channel id, the title App and the
        // body text below.
        OpenMobileCore.runAction(OpenMobileActions.NOTIFICATION_HANDLE_PUSH_MESSAGE(parameters = mapOf<String, String>()))
        val notification = posted()
        assertEquals("dev.openmobile.android", notification.channelId)
        assertEquals("App", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Nueva notificación", notification.extras.getString(Notification.EXTRA_TEXT))
        // no "action": no tap action
        assertNull(notification.contentIntent)
    }

    @Test
    fun registerDevicePushTokenPostsItToTheBackend() {
        // Started here and stopped in finally, because only this test in the class needs the
        // backend.
        val backend = startBackend()
        try {
            val register = { parameters: Map<String, String> ->
                OpenMobileCore.runAction(OpenMobileActions.NOTIFICATION_REGISTER_DEVICE_PUSH_TOKEN(parameters = parameters))
            }
            register(mapOf("token" to "t0", "deviceId" to "d0"))   // no userId: nothing is sent
            register(mapOf("token" to "t1", "deviceId" to "d1", "userId" to "u1"))
            // Registration posts in the background, so the GET repeats until the list is
            // non-empty; only the call with a userId was stored.
            val stored = awaitOnMain {
                val found = runBlocking { OpenMobileCore.runFutureAction(OpenMobileActions.NETWORK_GET(parameters = mapOf("path" to "/v1/device_tokens"))) }
                JSONArray(found as String).takeIf { it.length() > 0 }
            }
            // Exactly one record, stored with the keys user_id, device_id and token.
            assertEquals("""[{"user_id":"u1","device_id":"d1","token":"t1"}]""", stored.toString())
        } finally {
            backend.stop()
        }
    }

    @Test
    fun deregisterDevicePushTokenLogsTheDevice() {
        // Deregistering is checked by the log line it writes under the tag OpenMobile, which names
        // the device id.
        OpenMobileCore.runAction(OpenMobileActions.NOTIFICATION_DEREGISTER_DEVICE_PUSH_TOKEN(parameters = mapOf("deviceId" to "d1")))
        assertTrue(ShadowLog.getLogsForTag("OpenMobile").any { it.msg == "Deregister Device :: d1" })
    }
}
