/*
 * Tests the JSON-name parsers for arrangement, alignment, content scale and numbers, and then how
 * modifier attributes shape rendered nodes. A name that no parser case matches falls back to that
 * parser's default. The layout checks read node bounds within the root and the semantics flags.
 * One test draws the window into a bitmap with native graphics to inspect its pixels.
 */
package dev.openmobile.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.Alignment
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import dev.openmobile.ui.utils.fromString
import dev.openmobile.ui.utils.horizontalAlignmentFromJson
import dev.openmobile.ui.utils.horizontalArrangementFromJson
import dev.openmobile.ui.utils.parseToDouble
import dev.openmobile.ui.utils.verticalAlignmentFromJson
import dev.openmobile.ui.utils.verticalArrangementFromJson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class UIExtensionsTest {
    @Test
    fun namesPickTheirArrangementOrFallBack() {
        // Unmatched names, whether empty or taken from the other axis, fall back to Top for
        // vertical and Start for horizontal arrangement; center maps to CenterHorizontally, and
        // end maps to Bottom.
        assertEquals(Arrangement.SpaceEvenly, Arrangement.verticalArrangementFromJson("space_evenly"))
        assertEquals(Arrangement.Top, Arrangement.verticalArrangementFromJson(""))
        assertEquals(Arrangement.End, Arrangement.horizontalArrangementFromJson("end"))
        assertEquals(Arrangement.Start, Arrangement.horizontalArrangementFromJson("bottom"))
        assertEquals(Alignment.CenterHorizontally, Alignment.horizontalAlignmentFromJson("center"))
        assertEquals(Alignment.Start, Alignment.horizontalAlignmentFromJson("top"))
        assertEquals(Alignment.Bottom, Alignment.verticalAlignmentFromJson("end"))
        assertEquals(Alignment.Top, Alignment.verticalAlignmentFromJson("bottom"))
        // fill picks FillBounds, while crop is not matched and falls back to Fit.
        assertEquals(ContentScale.FillBounds, ContentScale.fromString("fill"))
        assertEquals(ContentScale.Fit, ContentScale.fromString("crop"))
        // A number converts, null takes the given default, and a String gives null even when a
        // default is given.
        assertEquals(4.0, 4.parseToDouble()!!, 0.0)
        assertEquals(1.5, null.parseToDouble(1.5)!!, 0.0)
        assertNull("4".parseToDouble(1.5))
    }

    /**
     * Wraps the given children in a column and shows it in LayoutActivity.
     */
    private fun show(children: String) = showLayout("""{"type": "column", "children": [$children]}""")

    @Test
    fun modifierAttributesShapeTheNodes() {
        val screen = show("""
            {"type": "text", "attributes": {"text": "Sized", "modifier":
              {"width": 100, "height": 40, "margin": {"start": 10, "top": 5}, "padding": {"start": 3, "top": 2}}}},
            {"type": "text", "attributes": {"text": "Wide", "modifier": {"width": 100, "fillMaxWidth": true}}},
            {"type": "text", "attributes": {"text": "Scrolls", "modifier": {"verticalScroll": true,
              "action": {"type": "UI_SHOW_TOAST", "parameters": {"message": "m"}}}}}
        """)
        val sized = screen.textNode("Sized")
        // Worked through: left is margin 10 plus padding 3, giving 13, and top is 5 plus 2, giving
        // 7; width 100 and height 40 then give right 113 and bottom 47.
        assertEquals(Rect(13f, 7f, 113f, 47f), sized.boundsInRoot)   // margin + padding, then width and height
        assertTrue(sized.config.contains(SemanticsProperties.Disabled))   // no action: not clickable
        // fillMaxWidth overrides width 100, so the node spans the Compose root's full width.
        assertEquals(screen.composeRoot().view.width.toFloat(), screen.textNode("Wide").boundsInRoot.width)   // fillMaxWidth wins
        val scrolls = screen.textNode("Scrolls")
        // verticalScroll adds a scroll range, and the action makes the node clickable, so it is
        // not marked Disabled.
        assertTrue(scrolls.config.contains(SemanticsProperties.VerticalScrollAxisRange))
        assertFalse(scrolls.config.contains(SemanticsProperties.Disabled))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun backgroundColorIsDrawnInsideTheMargin() {
        // The text is empty so that only the background paints; the 40 by 40 box sits after a 10
        // margin, covering 10 to 50 on each axis.
        val decor = show("""{"type": "text", "attributes": {"text": "", "modifier":
            {"width": 40, "height": 40, "margin": {"start": 10, "top": 10}, "backgroundColor": "#FF0000"}}}""").window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // The Compose view's offset in the window, so pixel rows are counted from the content's
        // top.
        val top = IntArray(2).also { decor.find(ViewRootForTest::class.java)!!.view.getLocationInWindow(it) }[1]
        // Pixel 30 lies inside the box, so it is red, while pixel 5 lies in the margin, outside
        // the background.
        assertEquals(Color.RED, bitmap.getPixel(30, top + 30))
        assertNotEquals(Color.RED, bitmap.getPixel(5, top + 5))
    }
}
