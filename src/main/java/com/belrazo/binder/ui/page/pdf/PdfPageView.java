package com.belrazo.binder.ui.page.pdf;

/**
 * View side of a PDF page: shows page 0 of the PDF file at filepath, turned by rotation degrees.
 */
public interface PdfPageView {

	void showBackground(String filepath, int rotation);

	boolean isShowBackground();
}
