/*
 * Robolectric tests with native graphics that parse SVG strings through SvgParser.parse and check
 * the resulting tree: the class of each element in order, the nesting of groups, ids and styles,
 * and the path bounds each shape yields. bounds rounds path bounds so that curve shapes compare to
 * whole-number RectF values, and kinds reduces an element list to its classes for order checks.
 * The last test expects a root without width to raise XmlPullParserException.
 */
package com.am.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.RectF;

import com.am.svg.parser.SvgParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SvgParserTest {

    /**
     * One element of each supported kind in a fixed order, so index i here matches KINDS.get(i)
     * and the bounds checks below.
     */
    private static final String SHAPES = "<path d='M10 10h40v40H10z'/>"
            + "<rect x='5' y='6' width='20' height='10'/>"
            + "<circle cx='50' cy='50' r='10'/>"
            + "<ellipse cx='50' cy='50' rx='20' ry='5'/>"
            + "<line x1='1' y1='2' x2='30' y2='40'/>"
            + "<polyline points='0,0 10,10 20,5'/>"
            + "<polygon points='0 0, 10 10 20 5'/>"
            + "<textArea x='10' y='20' width='200' height='40'>t</textArea>"
            + "<image x='1' y='2' width='3' height='4' xlink:href='a.png'/>"
            + "<audio x='5' y='5' width='10' height='10' xlink:href='clip.m4a'/>";

    /**
     * A textArea tag parses to SVGTextareaElement; audio and image both carry an href.
     */
    private static final List<Class<?>> KINDS = Arrays.asList(SvgPathElement.class, SvgRectElement.class,
            SvgCircleElement.class, SvgEllipseElement.class, SvgLineElement.class, SvgPolylineElement.class,
            SvgPolygonElement.class, SVGTextareaElement.class, SvgImageElement.class, SvgAudioElement.class);

    /** Rounded to whole units, which every shape here has. */
    private static RectF bounds(SvgElement element) {
        RectF b = new RectF();
        element.getPath().computeBounds(b, true);
        // Math.round of a float gives an int; rounding lets the circle and ellipse, drawn as
        // curves, match exact expected boxes.
        return new RectF(Math.round(b.left), Math.round(b.top), Math.round(b.right), Math.round(b.bottom));
    }

    private static List<Class<?>> kinds(List<SvgElement> elements) {
        List<Class<?>> kinds = new ArrayList<>();
        for (SvgElement element : elements) {
            kinds.add(element.getClass());
        }
        return kinds;
    }

    @Test
    public void parsesEachKindBeforeAndInsideAGroup() throws Exception {
        // SHAPES appears once at the root and again inside group g1. The style has spaces around
        // the colon in stroke-width, and the check of "2" below shows keys and values are trimmed.
        SvgImage image = SvgParser.parse("<svg width='600' height='800' xmlns:xlink='http://www.w3.org/1999/xlink'>"
                + SHAPES + "<g id='g1' style='stroke:#0f0; stroke-width : 2'>" + SHAPES + "</g></svg>");

        assertEquals(600f, image.getWidth(), 0);
        assertEquals(800f, image.getHeight(), 0);
        List<Class<?>> rootKinds = new ArrayList<>(KINDS);
        // The root holds the ten shapes and then the group, which is why the group is read at
        // index 10.
        rootKinds.add(SvgGroupElement.class);
        assertEquals(rootKinds, kinds(image.getElements()));
        SvgGroupElement group = (SvgGroupElement) image.getElements().get(10);
        assertEquals(KINDS, kinds(group.getChildrens()));
        assertEquals("g1", group.getUniqueId());
        // "#0f0" is short hex for full green, returned boxed as Integer.
        assertEquals(Integer.valueOf(Color.GREEN), group.getStyles().getColor("stroke"));
        assertEquals("2", group.getStyles().getStyle("stroke-width"));
        // A group has no geometry of its own, so its path stays empty.
        assertTrue(group.getPath().isEmpty());

        // The same bounds at the root and inside the group show that the group's style does not
        // move or resize its children.
        for (List<SvgElement> elements : Arrays.asList(image.getElements(), group.getChildrens())) {
            // M10 10, h40 to (50,10), v40 to (50,50), H10 to (10,50): a box from 10 to 50 on both
            // axes.
            assertEquals(new RectF(10, 10, 50, 50), bounds(elements.get(0)));
            // x 5, y 6, width 20, height 10 gives right 25 and bottom 16.
            assertEquals(new RectF(5, 6, 25, 16), bounds(elements.get(1)));
            // Center (50,50) with radius 10 spans 40 to 60 on both axes.
            assertEquals(new RectF(40, 40, 60, 60), bounds(elements.get(2)));
            // Radius x 20 and radius y 5 about (50,50) give x 30 to 70 and y 45 to 55.
            assertEquals(new RectF(30, 45, 70, 55), bounds(elements.get(3)));
            assertEquals(new RectF(1, 2, 30, 40), bounds(elements.get(4)));
            // Points 0,0 10,10 20,5 span x 0 to 20 and y 0 to 10. The polygon has the same points
            // written with mixed comma and space separators, so it gets the same box.
            assertEquals(new RectF(0, 0, 20, 10), bounds(elements.get(5)));
            assertEquals(new RectF(0, 0, 20, 10), bounds(elements.get(6)));
            // Text area bounds come straight from x, y, width and height: 10+200 and 20+40.
            assertEquals(new RectF(10, 20, 210, 60), bounds(elements.get(7)));
            // x 1, y 2, width 3, height 4 gives (1,2,4,6). Audio bounds are not checked, only its
            // href.
            assertEquals(new RectF(1, 2, 4, 6), bounds(elements.get(8)));
            assertEquals("a.png", ((SvgImageElement) elements.get(8)).getHref());
            assertEquals("clip.m4a", ((SvgAudioElement) elements.get(9)).getHref());
        }
    }

    @Test
    public void elementsAfterAGroupJoinTheGroupThatHoldsIt() throws Exception {
        // Groups a and b close before the circle and the path, so those two land at the root.
        // Group c is self-closed and empty inside b, and the line after it stays in b.
        SvgImage image = SvgParser.parse("<svg width='1' height='1'><g id='a'><rect/></g><circle/>"
                + "<g id='b'><g id='c'/><line/></g><path/></svg>");

        assertEquals(Arrays.asList(SvgGroupElement.class, SvgCircleElement.class, SvgGroupElement.class,
                SvgPathElement.class), kinds(image.getElements()));
        SvgGroupElement a = (SvgGroupElement) image.getElements().get(0);
        assertEquals(Arrays.asList(SvgRectElement.class), kinds(a.getChildrens()));
        SvgGroupElement b = (SvgGroupElement) image.getElements().get(2);
        assertEquals(Arrays.asList(SvgGroupElement.class, SvgLineElement.class), kinds(b.getChildrens()));
        assertTrue(((SvgGroupElement) b.getChildrens().get(0)).getChildrens().isEmpty());
    }

    @Test
    public void readsATextAreasTextFontAndColors() throws Exception {
        // The first textArea has text, bounds and a full style. The second has a font size that is
        // not a number, fill none and a stroke that is not a color, and has no text or geometry.
        SvgImage image = SvgParser.parse("<svg width='1' height='1'><textArea x='10' y='20' width='200' height='40'"
                + " placeholder='Name' style='font-size:20.5px;fill:#ff0000;stroke:#0000ff;text-align:center'>Hello"
                + "</textArea><textArea style='font-size:big;fill:none;stroke:nocolor'/></svg>");

        SVGTextareaElement text = (SVGTextareaElement) image.getElements().get(0);
        assertEquals("Hello", text.getContents());
        // getWeight gives the font size, 20.5, with the px unit dropped.
        assertEquals(20.5f, text.getWeight(), 0);
        assertEquals(Integer.valueOf(Color.RED), text.getFillColor());
        assertEquals(Integer.valueOf(Color.BLUE), text.getStrokeColor());
        assertEquals(new RectF(10, 20, 210, 60), text.getBounds());
        assertTrue(text.isValid());

        SVGTextareaElement empty = (SVGTextareaElement) image.getElements().get(1);
        assertEquals("", empty.getContents());
        // An unreadable font size falls back to 12. "none" and an unknown color both leave the
        // colors null.
        assertEquals(12f, empty.getWeight(), 0);
        assertNull(empty.getFillColor());
        assertNull(empty.getStrokeColor());
        // The second text area, with no text and no size, is reported invalid; the first is valid.
        assertTrue(!empty.isValid());
    }

    @Test
    public void pathDataFollowsTheSvgGrammar() throws Exception {
        // The second path packs numbers without separators: "10-5" is two numbers, and "10.5.5" is
        // 10.5 then .5. The relative l goes from (10,-5) to (20.5,-4.5).
        SvgImage image = SvgParser.parse("<svg width='1' height='1'>"
                + "<path d='M0 0A10 10 0 0 1 20 0'/>"
                + "<path d='m10-5l10.5.5 Q 30 30 40 0 T 60 0'/>"
                + "<path d='M0 0 L10 10 L20 x 40 40'/></svg>");

        // An arc from (0,0) to (20,0) with radius 10 and sweep flag 1 is a half circle that
        // reaches y = -10. In the next path the box holds both control points, y 30 and -30, not
        // just the curve.
        assertEquals(new RectF(0, -10, 20, 0), bounds(image.getElements().get(0)));
        // T mirrors Q's control point (30, 30) about (40, 0) to (50, -30).
        assertEquals(new RectF(10, -30, 60, 30), bounds(image.getElements().get(1)));
        // The path ends at the bad number.
        assertEquals(new RectF(0, 0, 10, 10), bounds(image.getElements().get(2)));
    }

    @Test(expected = XmlPullParserException.class)
    public void aSvgWithoutWidthIsAnError() throws Exception {
        // Only height is given; a root svg with no width raises the expected
        // XmlPullParserException.
        SvgParser.parse("<svg height='1'/>");
    }
}
