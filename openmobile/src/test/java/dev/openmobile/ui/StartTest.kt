/*
 * Checks that the application Robolectric creates is an OpenMobileApplication in package
 * dev.openmobile, and that its onCreate registered a UI manager. The test runs UI_SHOW_TOAST
 * through the core and expects its toast.
 */
package dev.openmobile.ui

import dev.openmobile.core.OpenMobileCore
import dev.openmobile.core.actions.OpenMobileActions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun applicationStartsAndRegistersTheManagers() {
        assertTrue(RuntimeEnvironment.getApplication() is OpenMobileApplication)
        assertEquals("dev.openmobile", RuntimeEnvironment.getApplication().packageName)
        OpenMobileCore.runAction(OpenMobileActions.UI_SHOW_TOAST(parameters = mapOf("message" to "started")))
        idleMain()
        assertEquals("started", ShadowToast.getTextOfLatestToast())
    }
}
