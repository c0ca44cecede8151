/*
 * Renders real PDF pages through PdfPageContainer and checks the bitmap shown by its
 * PageAnnotationView. showPage seeds the store with a page whose vector property is the PDF path
 * and whose rotate property is given, tags the container with that page and lays it out at
 * 100x200. Background tasks run inline, and the main looper is idled, so the render has finished
 * before any assertion. Native graphics mode draws real pixels, so colors can be read back.
 */
package com.belrazo.binder.ui.page.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.page.image.PageAnnotationView;
import com.belrazo.core.R;
import com.belrazo.isdk.MxBinderSdk;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfPageContainerTest {
    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so both tests
     * can use the name page.pdf.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Lays out at 100x200 a container for a page whose PDF is file, and lets its render finish. */
    private PdfPageContainer showPage(File file, int rotate) throws Exception {
        // A rotate of 90 turns the page a quarter clockwise when drawn, as the first test checks.
        JSONObject page = new JSONObject().put("vector", file.getPath()).put("rotate", rotate);
        JSONObject binder = new JSONObject().put("properties", new JSONObject())
                .put("items", new JSONObject().put("P1", page));
        MxBinderSdk.getInstance().load(new JSONObject().put("user_id", "U1")
                .put("objects", new JSONObject().put("B1", binder)).toString());
        // The tag names the page to show; its ids B1 and P1 match the seeded binder and its item.
        BinderPage binderPage = new BinderPage();
        binderPage.setObjectId("B1");
        binderPage.setId("P1");

        // AsyncTask work runs on the calling thread instead of a pool, so the render cannot race
        // the assertions; only what it posts back to the main looper still needs the idle below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PdfPageContainer container = new PdfPageContainer(activity, null);
        container.setTag(binderPage);
        activity.setContentView(container, new ViewGroup.LayoutParams(100, 200));
        shadowOf(Looper.getMainLooper()).idle();
        return container;
    }

    /**
     * Down time and event time are both the given time, at view point 50,50. The taps below start
     * 100 ms apart, well inside the platform's default double-tap timeout.
     */
    private static void touch(View view, int action, long time) {
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 50, 50, 0));
    }

    @Test
    public void rendersPageAtViewSizeAndRotationThenSharperOnDoubleTap() throws Exception {
        File file = tmp.newFile("page.pdf");
        try (PDDocument doc = new PDDocument()) {
            // The page is 100 by 200 points, the same numbers as the laid-out view.
            PDPage page = new PDPage(new PDRectangle(100, 200));
            doc.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                // The fill is red, RGB 1,0,0. PDF y grows upward from the bottom edge, so the
                // rectangle from y 100 to 200 is the upper half.
                content.setNonStrokingColor(1f, 0f, 0f);
                content.addRect(0, 100, 100, 100); // the top half is red
                content.fill();
            }
            doc.save(file);
        }

        PdfPageContainer container = showPage(file, 90);
        PageAnnotationView annotationView = (PageAnnotationView) container.getChildAt(0);
        Bitmap background = annotationView.getBackgroundBitmap();
        // The first bitmap matches the 100x200 view.
        assertEquals(100, background.getWidth());
        assertEquals(200, background.getHeight());
        // turned a quarter clockwise, the page's red top half is drawn on the right
        Bitmap screen = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        // Drawing the whole view into an offscreen bitmap of the same size lets single pixels be
        // checked: (75,150) lies in the right half and (25,50) in the left half.
        annotationView.draw(new Canvas(screen));
        assertEquals(Color.RED, screen.getPixel(75, 150));
        assertEquals(Color.WHITE, screen.getPixel(25, 50));
        // The progress view is hidden again once the render completes.
        assertEquals(View.INVISIBLE, container.findViewById(R.id.progress).getVisibility());

        // double tap zooms in by 2; the page is rendered again at that size, in its own orientation
        touch(container, MotionEvent.ACTION_DOWN, 0);
        touch(container, MotionEvent.ACTION_UP, 50);
        touch(container, MotionEvent.ACTION_DOWN, 100);
        touch(container, MotionEvent.ACTION_UP, 150);
        // Idling lets the render started by the double tap finish before the bitmap is read again.
        shadowOf(Looper.getMainLooper()).idle();
        background = annotationView.getBackgroundBitmap();
        assertEquals(400, background.getWidth());
        assertEquals(200, background.getHeight());

        // detached and attached again, as a recycled page is, it shows its page again
        ViewGroup parent = (ViewGroup) container.getParent();
        parent.removeView(container);
        // Detaching drops the background bitmap.
        assertNull(annotationView.getBackgroundBitmap());
        parent.addView(container);
        shadowOf(Looper.getMainLooper()).idle();
        // A width of 100 again shows the page is rendered afresh at the view's size, without the
        // doubled zoom.
        assertEquals(100, annotationView.getBackgroundBitmap().getWidth());
    }

    @Test
    public void fileThatIsNotPdfFailsToOpenAndShowsNoBackground() throws Exception {
        File file = tmp.newFile("page.pdf");
        // The file is plain text with no PDF structure, so no reader can open it as a PDF.
        Files.writeString(file.toPath(), "plain text, not a PDF");

        PdfPageContainer container = showPage(file, 0);
        assertNull(((PageAnnotationView) container.getChildAt(0)).getBackgroundBitmap());
        // The progress view is hidden even though nothing rendered.
        assertEquals(View.INVISIBLE, container.findViewById(R.id.progress).getVisibility());
        // Opening the same file directly with the reader returns -1.
        assertEquals(-1, new BartekscPdfReader(container.getContext()).open(file.getPath(), null));
    }
}
