package dev.openmobile.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** LayoutActivity shown with [json] in its extra, as the UI actions start it. */
fun showLayout(json: String?): LayoutActivity {
    val intent = Intent(RuntimeEnvironment.getApplication(), LayoutActivity::class.java).putExtra("LAYOUT_ACTIVITY_JSON_PARAM", json)
    return Robolectric.buildActivity(LayoutActivity::class.java, intent).setup().get().also { idleMain() }
}

/** The activity that the last startActivity asked for, created and shown. */
fun <T : Activity> startNext(type: Class<T>): T {
    val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    check(intent.component?.className == type.name) { "started: $intent" }
    return Robolectric.buildActivity(type, intent).setup().get().also { idleMain() }
}

/** The first view under this one (itself included) that is a [type]. */
fun <T> View.find(type: Class<T>): T? =
    if (type.isInstance(this)) type.cast(this)
    else (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).find(type) } }

/** Compose's root view in the activity's window. */
fun Activity.composeRoot(): ViewRootForTest = window.decorView.find(ViewRootForTest::class.java)!!

fun SemanticsNode.allNodes(): List<SemanticsNode> = listOf(this) + children.flatMap { it.allNodes() }

fun ViewRootForTest.nodes(merged: Boolean = false) =
    (if (merged) semanticsOwner.rootSemanticsNode else semanticsOwner.unmergedRootSemanticsNode).allNodes()

fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

/** Every Text on the screen. */
fun Activity.texts(): List<String> = composeRoot().nodes().flatMap { it.texts() }

/** The unmerged node of a Text. */
fun Activity.textNode(text: String) = composeRoot().nodes().single { text in it.texts() }

/** Clicks what shows [text], as a tap would (the merged node holds the click and its child's text). */
fun Activity.click(text: String) {
    composeRoot().nodes(merged = true).single { text in it.texts() }.config[SemanticsActions.OnClick].action!!.invoke()
    idleMain()
}
