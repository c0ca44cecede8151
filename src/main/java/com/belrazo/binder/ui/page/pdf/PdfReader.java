/*
 * Opens a PDF, renders a page into a sized Bitmap, closes.
 */
package com.belrazo.binder.ui.page.pdf;

import android.graphics.Bitmap;

public interface PdfReader {

	int open(String path, String password);

	Bitmap getBitmap(int index, int width, int height);

	void close();
}
