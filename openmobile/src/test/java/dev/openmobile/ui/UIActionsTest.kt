/*
 * Covers the UI manager's actions run through OpenMobileCore: opening a url in a WebView screen,
 * the page's JavaScript bridge, toasts, building an Intent that runs an action later, and
 * rendering a component inside another activity's Compose content. run idles the main looper after
 * each action, so toasts and activity starts are visible to the asserts.
 */
package dev.openmobile.ui

import android.content.Intent
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import dev.openmobile.core.OpenMobileCore
import dev.openmobile.core.actions.OpenMobileActions
import dev.openmobile.ui.components.layouts.AttributesJSBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UIActionsTest {
    /**
     * An asset URL; only the URL loaded into the WebView is checked, not the page content.
     */
    private val page = "file:///android_asset/page.html"

    private fun run(action: OpenMobileActions) = OpenMobileCore.runAction(action).also { idleMain() }

    private fun openUrl(): WebView {
        run(OpenMobileActions.UI_OPEN_URL(parameters = mapOf("url" to page)))
        // UI_OPEN_URL starts a LayoutActivity, and its WebView is found by walking the window's
        // view tree.
        return startNext(LayoutActivity::class.java).window.decorView.find(WebView::class.java)!!
    }

    @Test
    fun openUrlShowsAWebViewOfTheUrl() {
        assertEquals(page, shadowOf(openUrl()).lastLoadedUrl)
        // Without a url nothing is started, and the missing parameter is logged instead.
        run(OpenMobileActions.UI_OPEN_URL(parameters = mapOf<String, String>()))
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertTrue(ShadowLog.getLogsForTag("OpenMobile ").any { it.msg == "Missing parameter url" })
    }

    @Test
    fun thePageRunsActionsThroughTheBridge() {
        // The WebView registers the bridge under the name AttributesJSBridge; calling it directly
        // does what the page's script would do.
        val bridge = shadowOf(openUrl()).getJavascriptInterface("AttributesJSBridge") as AttributesJSBridge
        bridge.runAction("""{"type": "UI_SHOW_TOAST", "parameters": {"message": "from the page"}}""")
        idleMain()
        assertEquals("from the page", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun showToastShowsTheMessageOrSaysItIsMissing() {
        run(OpenMobileActions.UI_SHOW_TOAST(parameters = mapOf("message" to "hello")))
        assertEquals("hello", ShadowToast.getTextOfLatestToast())
        // Only the key message is read, so any other key shows this fixed text as the toast.
        run(OpenMobileActions.UI_SHOW_TOAST(parameters = mapOf("text" to "hello")))
        assertEquals("Missing message attribute for Toast Message", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun buildIntentAnswersAnIntentThatRunsTheAction() {
        // The inner layout is JSON text nested inside the json parameter, hence the escaped
        // quotes.
        val launch = """{"type": "UI_LAUNCH_INTENT", "parameters": {"json": "{\"type\": \"text\", \"attributes\": {\"text\": \"Built\"}}"}}"""
        val intent = run(OpenMobileActions.UI_BUILD_INTENT(parameters = mapOf("action" to launch))) as Intent
        assertEquals(ActionIntentActivity::class.java.name, intent.component?.className)
        // Starting the built Intent runs UI_LAUNCH_INTENT and finishes ActionIntentActivity, which
        // leaves the LayoutActivity start queued.
        assertTrue(Robolectric.buildActivity(ActionIntentActivity::class.java, intent).setup().get().isFinishing)
        assertEquals(listOf("Built"), startNext(LayoutActivity::class.java).texts())

        // Without an action parameter no Intent is built, and the answer is null.
        assertNull(run(OpenMobileActions.UI_BUILD_INTENT(parameters = mapOf("json" to "{}"))))
    }

    @Test
    fun renderComponentShowsJsonInAHostsCompose() {
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // renderComponent takes the parsed map form rather than JSON text, and can be composed
        // inside any host activity.
        host.setContent { UIManager.client.renderComponent(mapOf("type" to "text", "attributes" to mapOf("text" to "Hosted"))) }
        idleMain()
        assertEquals(listOf("Hosted"), host.texts())
    }
}
