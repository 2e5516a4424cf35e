/*
 * Checks OpenMobileCore's dispatch and lookups under Robolectric. It covers actions sent to a
 * registered manager that lacks the call, actions sent when no manager is registered, name lookups
 * of actions and manager types, and the settings store. The application registers its managers at
 * start, so the first test reaches real managers. The second test calls initialize first, and
 * after that no action finds a manager.
 */
package dev.openmobile.core

import dev.openmobile.core.actions.NetworkActions
import dev.openmobile.core.actions.OpenMobileActions
import dev.openmobile.core.actions.UIActions
import dev.openmobile.ui.idleMain
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CoreTest {
    /**
     * Runs pending main-looper work first, since the toast is posted there, and then reads the
     * latest toast text, which is null when none was shown.
     */
    private fun latestToast(): String? {
        idleMain()
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun aManagerWithoutTheCallShowsTheDefaultToast() {
        // NETWORK_GET through runAction and UI_SHOW_TOAST through runFutureAction each reach a
        // manager without that call path, so each gets null back and that path's default toast.
        val get = OpenMobileActions.NETWORK_GET(parameters = mapOf("path" to "/"))
        assertNull(OpenMobileCore.runAction(get))
        assertEquals("runAction no available for this manager", latestToast())
        val toast = OpenMobileActions.UI_SHOW_TOAST(parameters = mapOf("message" to "x"))
        assertNull(runBlocking { OpenMobileCore.runFutureAction(toast) })
        assertEquals("runFutureAction no available for this manager", latestToast())
    }

    @Test
    fun withNoManagerRegisteredTheAnswerIsNull() {
        // After initialize no manager is registered, so both paths return null and, unlike the
        // test above, show no toast.
        OpenMobileCore.initialize()
        assertNull(OpenMobileCore.runAction(OpenMobileActions.UI_BUILD_INTENT(parameters = mapOf("action" to "{}"))))
        assertNull(runBlocking { OpenMobileCore.runFutureAction(OpenMobileActions.NETWORK_GET(parameters = mapOf("path" to "/"))) })
        assertNull(latestToast())
    }

    @Test
    fun lookupsByName() {
        val parameters = mapOf("url" to "u")
        assertEquals(OpenMobileActions.UI_OPEN_URL(parameters = parameters), OpenMobileActions.getActionLink("UI_OPEN_URL", parameters))
        // without parameters only UI_DISMISS_INTENT resolves; names are exact
        assertNull(OpenMobileActions.getActionLink("UI_OPEN_URL", null))
        assertEquals(OpenMobileActions.UI_DISMISS_INTENT(), OpenMobileActions.getActionLink("UI_DISMISS_INTENT", null))
        // getByNameWithParameters drops the parameters for UI_DISMISS_INTENT, gives null for a
        // lowercase name, and gives null for NETWORK_UPDATE_HEADERS here.
        assertEquals(OpenMobileActions.UI_DISMISS_INTENT(), OpenMobileActions.getByNameWithParameters("UI_DISMISS_INTENT", parameters))
        assertNull(OpenMobileActions.getByNameWithParameters("ui_open_url", parameters))
        assertNull(OpenMobileActions.getByNameWithParameters("NETWORK_UPDATE_HEADERS", parameters))

        // Manager-type and per-type action names match regardless of case ("network",
        // "network_post"), while a name that belongs to another manager resolves to null.
        assertEquals(ManagerType.NETWORK, ManagerType.getByName("network"))
        assertNull(ManagerType.getByName("storage"))
        assertEquals(NetworkActions.NETWORK_POST, ManagerType.NETWORK.getAction("network_post"))
        assertEquals(UIActions.UI_SHOW_TOAST, ManagerType.UI.getAction("UI_SHOW_TOAST"))
        assertNull(ManagerType.NOTIFICATION.getAction("NETWORK_GET"))
    }

    @Test
    fun settingsSetGetAndClear() {
        // A value stays readable until clearSettings, and after that the same key reads null.
        OpenMobileCore.setSettingsValue("user", "ana")
        assertEquals("ana", OpenMobileCore.getSettingsValue("user"))
        OpenMobileCore.clearSettings()
        assertNull(OpenMobileCore.getSettingsValue("user"))
    }
}
