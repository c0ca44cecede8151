// Stand-in for com.shockwave.pdfium.PdfiumCore of com.github.barteksc:pdfium-android, whose
// renderer is native Android code that can't load here. It has the members BartekscPdfReader
// calls and hands on to Apache PDFBox, copying the rendered pixels into the android Bitmap.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

public class PdfiumCore {
    private static final String TAG = PdfiumCore.class.getName();
    private static final Object lock = new Object();

    public PdfiumCore(Context ctx) {
    }

    /**
     * Opens the document held in data. Data that is not a PDF, or a wrong password, throws
     * IOException.
     */
    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        synchronized (lock) {
            PdfDocument document = new PdfDocument();
            document.document = Loader.loadPDF(data, password == null ? "" : password);
            document.renderer = new PDFRenderer(document.document);
            return document;
        }
    }

    /**
     * Loads the page; an index outside the document throws IndexOutOfBoundsException.
     */
    public long openPage(PdfDocument doc, int pageIndex) {
        synchronized (lock) {
            doc.document.getPage(pageIndex);
            return pageIndex;
        }
    }

    /**
     * Draws the page on a white ground, stretched to drawSizeX x drawSizeY, with its top left
     * corner at (startX, startY) of bitmap; what falls outside the bitmap is dropped. A page that
     * can't be read is logged and leaves the bitmap as it was.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex,
                                 int startX, int startY, int drawSizeX, int drawSizeY) {
        synchronized (lock) {
            try {
                PDPage page = doc.document.getPage(pageIndex);
                PDRectangle crop = page.getCropBox();
                boolean turned = page.getRotation() % 180 != 0;
                float pageWidth = turned ? crop.getHeight() : crop.getWidth();
                float pageHeight = turned ? crop.getWidth() : crop.getHeight();

                BufferedImage image = new BufferedImage(drawSizeX, drawSizeY, BufferedImage.TYPE_INT_ARGB);
                Graphics2D graphics = image.createGraphics();
                graphics.setBackground(Color.WHITE);
                graphics.clearRect(0, 0, drawSizeX, drawSizeY);
                doc.renderer.renderPageToGraphics(pageIndex, graphics,
                        drawSizeX / pageWidth, drawSizeY / pageHeight);
                graphics.dispose();

                int left = Math.max(0, startX);
                int top = Math.max(0, startY);
                int right = Math.min(bitmap.getWidth(), startX + drawSizeX);
                int bottom = Math.min(bitmap.getHeight(), startY + drawSizeY);
                if (right <= left || bottom <= top) {
                    return;
                }
                int[] pixels = image.getRGB(left - startX, top - startY, right - left, bottom - top,
                        null, 0, right - left);
                bitmap.setPixels(pixels, 0, right - left, left, top, right - left, bottom - top);
            } catch (IOException e) {
                Log.e(TAG, "renderPageBitmap(), page " + pageIndex + ": " + e.getMessage());
            }
        }
    }

    public void closeDocument(PdfDocument doc) {
        synchronized (lock) {
            try {
                doc.document.close();
            } catch (IOException ignored) {
            }
        }
    }
}
