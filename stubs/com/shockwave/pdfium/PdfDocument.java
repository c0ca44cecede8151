// Stand-in for com.shockwave.pdfium.PdfDocument of com.github.barteksc:pdfium-android, whose
// renderer is native Android code that can't load here: an open document, held as an Apache
// PDFBox document with its renderer.
package com.shockwave.pdfium;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PdfDocument {
    PDDocument document;
    PDFRenderer renderer;

    PdfDocument() {
    }
}
