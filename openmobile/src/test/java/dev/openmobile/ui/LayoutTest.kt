/*
 * Exercises LayoutActivity's rendering of JSON layouts and the actions that its components run.
 * The layout string holds a column with a row, a button, two texts whose modifiers carry actions,
 * and a type the renderer does not know. launch sends that string through UI_LAUNCH_INTENT and
 * starts the activity that the action queued. Assertions read Compose semantics for texts and
 * clicks, and read Robolectric's started-activity queue and log for actions.
 */
package dev.openmobile.ui

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import dev.openmobile.core.OpenMobileCore
import dev.openmobile.core.actions.OpenMobileActions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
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
class LayoutTest {
    /**
     * The slider has no renderer and shows a Not Found text in its place; the two modifier actions
     * cover an action with no type and an action with an unknown type.
     */
    private val layout = """
        {"type": "column", "attributes": {"verticalArrangement": "center", "horizontalAlignment": "center"},
         "children": [
           {"type": "row", "children": [
             {"type": "text", "attributes": {"text": "Hello"}},
             {"type": "image", "attributes": {"url": "http://127.0.0.1:1/logo.png", "contentDescription": "logo"}}]},
           {"type": "button", "attributes": {}, "child": {"type": "text", "attributes": {"text": "Press"}},
            "action": {"type": "UI_SHOW_TOAST", "parameters": {"message": "pressed"}}},
           {"type": "text", "attributes": {"text": "Open", "modifier": {"action": {"parameters": {"url": "file:///page.html"}}}}},
           {"type": "text", "attributes": {"text": "Nothing", "modifier": {"action": {"type": "NO_SUCH_ACTION", "parameters": {}}}}},
           {"type": "slider"}]}
    """

    /**
     * UI_LAUNCH_INTENT only requests the activity, and startNext creates it from that request.
     */
    private fun launch(json: String): LayoutActivity {
        OpenMobileCore.runAction(OpenMobileActions.UI_LAUNCH_INTENT(parameters = mapOf("json" to json)))
        return startNext(LayoutActivity::class.java)
    }

    @Test
    fun launchIntentShowsTheLayout() {
        val screen = launch(layout)
        // Texts come in tree order, and the button's child Text counts as a node of its own.
        assertEquals(listOf("Hello", "Press", "Open", "Nothing", "Component slider Not Found"), screen.texts())
        // the image stays on screen though its url cannot load
        assertTrue(screen.composeRoot().nodes().any { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("logo") })
    }

    @Test
    fun noJsonShowsJsonNotFoundAndANodeWithoutTypeIsAnError() {
        // A null extra shows a fallback text, while a node without a type throws out of activity
        // setup with this message.
        assertEquals(listOf("Json not found"), showLayout(null).texts())
        val error = assertThrows(Exception::class.java) { showLayout("""{"children": []}""") }
        assertEquals("Missing type attribute", error.message)
    }

    @Test
    fun aButtonRunsItsAction() {
        launch(layout).click("Press")
        assertEquals("pressed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aModifierActionWithoutTypeOpensItsUrlAndAnUnknownTypeOnlyLogs() {
        val screen = launch(layout)
        // An unknown type starts nothing and logs its name under the tag "OpenMobile " with a
        // trailing space.
        screen.click("Nothing")
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertTrue(ShadowLog.getLogsForTag("OpenMobile ").any { "NO_SUCH_ACTION" in it.msg })

        // A modifier action with parameters but no type opens its url, which starts another
        // LayoutActivity whose JSON holds the url.
        screen.click("Open")
        val json = startNext(LayoutActivity::class.java).intent.getStringExtra("LAYOUT_ACTIVITY_JSON_PARAM")!!
        assertTrue(json, "file:\\/\\/\\/page.html" in json)   // JSONObject.quote escapes "/"
    }

    @Test
    fun dismissIntentClosesTheLayoutScreen() {
        val screen = launch(layout)
        // UI_DISMISS_INTENT finishes the layout screen once the main looper has run.
        OpenMobileCore.runAction(OpenMobileActions.UI_DISMISS_INTENT())
        idleMain()
        assertTrue(screen.isFinishing)

        // the same action handed to ActionIntentActivity with no "parameters"
        val next = launch(layout)
        // ActionIntentActivity reads the action JSON from its extra; even without parameters it
        // dismisses, finishes itself at once and closes the screen behind it.
        val intent = Intent(RuntimeEnvironment.getApplication(), ActionIntentActivity::class.java)
            .putExtra(ActionIntentActivity.INTENT_ACTIVITY_ACTION, """{"type": "UI_DISMISS_INTENT"}""")
        assertTrue(Robolectric.buildActivity(ActionIntentActivity::class.java, intent).setup().get().isFinishing)
        idleMain()
        assertTrue(next.isFinishing)
    }
}
