/*
 * Robolectric tests that draw an SvgSignTextElement into a 400x400 bitmap and sample its pixels.
 * setUp resets the shared AnnotationDataMgr singleton: scale 1, a fixed field color, a drawable
 * rect equal to the bitmap, and no signees. field sets the sign stage before it builds a 100x40
 * box at (100,100) and calls finishParser, and several tests change the stage afterwards. The
 * tests cover how draw and drawSelected change with stage, contents and signee, moving within the
 * drawable rect, and resizing through the top-right handle.
 */
package com.am.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * At xhdpi (density 2) outlines are 2px wide, so the pixel on a box edge is fully covered.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class SvgSignTextElementTest {
    /**
     * Outline color handed to the manager, expected on the box edge when the field is not
     * selected.
     */
    private static final int FIELD = 0xFF00AA00;
    private static final int HANDLE = 0xFF1E88E5; // the resize_handler picture
    private static final int TRANSPARENT = 0;

    /**
     * One instance for every test, so setUp puts back the values the tests change.
     */
    private final AnnotationDataMgr mgr = AnnotationDataMgr.getInstance();
    private final Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
    private final Canvas canvas = new Canvas(bitmap);

    @Before
    public void setUp() {
        mgr.setResources(RuntimeEnvironment.getApplication().getResources());
        mgr.setScale(1);
        mgr.setFieldColor(FIELD);
        // Same size as the bitmap, so this rect limits moves and resizes; tests set it to null to
        // lift the limit.
        mgr.setDrawableRectF(new RectF(0, 0, 400, 400));
        mgr.setCurrentSignee(null);
        mgr.setSignee("f1", null);
    }

    /**
     * The box spans (100,100) to (200,140), which the sample points in assertPixels and hasText
     * rely on.
     */
    private SvgSignTextElement field(int stage, String contents) {
        mgr.setSignStage(stage);
        SvgSignTextElement field = new SvgSignTextElement();
        field.setId("f1");
        field.setX(100);
        field.setY(100);
        field.setWidth(100);
        field.setHeight(40);
        field.setContents(contents);
        field.finishParser();
        return field;
    }

    /** The left edge, the inside and the spot the top right handle covers. */
    private void assertPixels(int edge, int inside, int handle) {
        // (100,130) lies on the left edge, (150,135) inside, and (210,90) above and right of the
        // top-right corner (200,100), where the handle picture reaches. Hex strings make a failing
        // color readable, and erasing afterwards lets the next draw start from a clear bitmap.
        assertEquals(Integer.toHexString(edge), Integer.toHexString(bitmap.getPixel(100, 130)));
        assertEquals(Integer.toHexString(inside), Integer.toHexString(bitmap.getPixel(150, 135)));
        assertEquals(Integer.toHexString(handle), Integer.toHexString(bitmap.getPixel(210, 90)));
        bitmap.eraseColor(TRANSPARENT);
    }

    /** Any ink inside the box, away from its outline and round corners. */
    private boolean hasText() {
        // Scans x 111 to 189 and y 102 to 137, inside the box, keeping clear of the outline and
        // the round corners.
        for (int x = 111; x < 190; x++) {
            for (int y = 102; y < 138; y++) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void emptyFieldDrawsItsSignElementUntilStage4() {
        SvgSignTextElement field = field(1, "");
        field.draw(canvas);
        // An empty stage 1 field fills the box with a tint of alpha 0x33. Its exact color is read
        // from the bitmap and reused below, not hard-coded.
        int tint = bitmap.getPixel(150, 135);
        assertEquals(0x33, Color.alpha(tint));
        assertPixels(FIELD, tint, TRANSPARENT);
        assertEquals(new RectF(100, 100, 200, 140), field.getBounds());

        // When selected, the outline turns mSelectedStrokeColor and the handle picture appears at
        // the top-right corner.
        field.drawSelected(canvas);
        assertPixels(SvgSignTextElement.mSelectedStrokeColor, tint, HANDLE);

        // Stage 3 offers no resize handle.
        mgr.setSignStage(3);
        field.drawSelected(canvas);
        assertPixels(SvgSignTextElement.mSelectedStrokeColor, tint, TRANSPARENT);

        // Stage 2 shows only the current signee's fields; "null" counts as empty.
        BinderSignee signee = new BinderSignee("B1", "S1");
        mgr.setSignee("f1", signee);
        // A new field is built after the signee is assigned. With no current signee, this stage 2
        // field draws nothing, not even the tint.
        field = field(2, "null");
        field.draw(canvas);
        assertPixels(TRANSPARENT, TRANSPARENT, TRANSPARENT);
        // A separate BinderSignee instance with the same two ids is enough to draw the field. The
        // outline then uses getFieldColor("f1"), not FIELD.
        mgr.setCurrentSignee(new BinderSignee("B1", "S1"));
        field.draw(canvas);
        assertEquals(field.getFieldColor("f1"), bitmap.getPixel(100, 130));
        assertEquals(0x33, Color.alpha(bitmap.getPixel(150, 135)));
        bitmap.eraseColor(TRANSPARENT);

        // At stage 4 an empty field draws its label.
        field = field(4, "");
        field.setLabel("Name");
        field.draw(canvas);
        // hasText only detects ink; the label's text is not compared.
        assertTrue(hasText());
    }

    @Test
    public void filledFieldDrawsItsTextAndOutlineByStage() {
        // setContents alone does not mark the field as locally signed; setLocalSignedContents with
        // the same text does.
        SvgSignTextElement field = field(4, "Signed");
        assertFalse(field.isLocalSigned());
        field.setLocalSignedContents("Signed");
        assertTrue(field.isLocalSigned());
        field.draw(canvas);
        assertTrue(hasText());
        // A filled field at stage 4 draws its text and a FIELD outline, with no tint at the inside
        // sample.
        assertPixels(FIELD, TRANSPARENT, TRANSPARENT);

        field.drawSelected(canvas);
        assertPixels(SvgSignTextElement.mSelectedStrokeColor, TRANSPARENT, HANDLE);

        mgr.setSignStage(3);
        // At stage 3 the text of a filled field stays but its outline goes.
        field.draw(canvas);
        assertTrue(hasText());
        assertPixels(TRANSPARENT, TRANSPARENT, TRANSPARENT);

        // At stage 2 only the current signee's field is outlined, in that signee's color.
        mgr.setSignee("f1", new BinderSignee("B1", "S1"));
        field = field(2, "Signed");
        // Stage 2 with no current signee: the text is drawn, with no outline.
        field.draw(canvas);
        assertTrue(hasText());
        assertPixels(TRANSPARENT, TRANSPARENT, TRANSPARENT);
        mgr.setCurrentSignee(new BinderSignee("B1", "S1"));
        field.draw(canvas);
        assertPixels(field.getFieldColor("f1"), TRANSPARENT, TRANSPARENT);
    }

    @Test
    public void movesOnlyWithinTheDrawableRect() {
        SvgSignTextElement field = field(4, "x");
        // A move of (10,20) shifts every edge. A move of 300 would put the right edge at 510, past
        // 400, so it is refused outright rather than stopped at the edge.
        field.translate(10, 20);
        assertEquals(new RectF(110, 120, 210, 160), field.getBounds());
        field.translate(300, 0);
        assertEquals(new RectF(110, 120, 210, 160), field.getBounds());
        // Moving exactly onto the rect's top-left corner, (0,0), is allowed.
        field.translate(-110, -120, false);
        assertEquals(new RectF(0, 0, 100, 40), field.getBounds());
        // A temporary field moves by the deltas too.
        field.translate(10, 20, true);
        assertEquals(new RectF(10, 20, 110, 60), field.getBounds());

        // An empty field at stage 1 moves its sign element along.
        field = field(1, "");
        field.draw(canvas);
        // (0,300) would put the bottom at 440, past 400, so that move is refused as well.
        field.translate(10, 0);
        assertEquals(new RectF(110, 100, 210, 140), field.getBounds());
        field.translate(0, 300);
        assertEquals(new RectF(110, 100, 210, 140), field.getBounds());

        mgr.setDrawableRectF(null);
        // With no drawable rect any move is taken: the left edge goes from 110 to 1110.
        field.translate(1000, 0);
        assertEquals(new RectF(1110, 100, 1210, 140), field.getBounds());
    }

    @Test
    public void resizesThroughItsHandleNotBelowTheMinimumNorTheText() {
        SvgSignTextElement field = field(4, "x");
        // The handle is the top right corner, selected by a touch near it.
        assertFalse(field.selectHandle(200, 140));
        assertTrue(field.selectHandle(205, 95));
        // The handle sets the right and top edges; the left edge 100 and the bottom 140 stay.
        field.moveHandle(220, 90);
        assertEquals(new RectF(100, 90, 220, 140), field.getBounds());

        // SignDrawer's 80 x 24 at scale 1, the bottom kept.
        field.moveHandle(120, 130);
        // (120,130) would give 20x10, so the box is held at 80x24: right 100+80 = 180 and top
        // 140-24 = 116.
        assertEquals(new RectF(100, 116, 180, 140), field.getBounds());

        // x 500 lies past the drawable rect, so the resize is refused and the handle stays on the
        // right edge at 180.
        field.moveHandle(500, 116);
        assertEquals(new RectF(100, 116, 180, 140), field.getBounds());
        assertEquals(180f, field.mSelectedHandle.x, 0);

        // This text does not fit 80x24. Moving the handle to where it already is makes the height
        // grow to calculateTextHeight, above the 24 minimum.
        field.setContents("one two three four five six seven");
        field.moveHandle(180, 116);
        assertEquals(field.calculateTextHeight(), field.getBounds().height(), 0);
        assertTrue(field.getBounds().height() > 24);

        // From stage 2 the field has no handles, so no touch selects one.
        mgr.setSignStage(2);
        assertTrue(field.getHandles().isEmpty());
        assertFalse(field.selectHandle(180, 116));

        // An empty field at stage 1 resizes its sign element along.
        field = field(1, "");
        field.draw(canvas);
        // At stage 1, a touch right on the corner (200,100) selects the handle. Dragging it to 240
        // widens the box to 140.
        assertTrue(field.selectHandle(200, 100));
        field.moveHandle(240, 100);
        assertEquals(new RectF(100, 100, 240, 140), field.getBounds());

        // Without a drawable rect any size is allowed.
        mgr.setDrawableRectF(null);
        // With no drawable rect the right edge may go to 500.
        field.moveHandle(500, 100);
        assertEquals(new RectF(100, 100, 500, 140), field.getBounds());
    }

    @Test
    public void adjustSizeOnlyGrowsToTheTextOrAtStage1TheLabel() {
        // At stage 1 adjustSize works from the label, and the short label fits 100x40, so the long
        // text does not grow the box.
        SvgSignTextElement field = field(3, "one two three four five six seven eight nine ten");
        field.setLabel("Name");
        mgr.setSignStage(1);
        field.adjustSize();
        assertEquals(new RectF(100, 100, 200, 140), field.getBounds());

        mgr.setSignStage(3);
        // At stage 3 the box grows to the text height, past its first 40.
        field.adjustSize();
        assertEquals(field.calculateTextHeight(), field.getBounds().height(), 0);
        assertTrue(field.getBounds().height() > 40);
    }
}
