package com.belrazo.binder.ui.page.pdf;

import android.content.Context;
import android.graphics.Bitmap;

import com.belrazo.util.Log;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * PdfReader on the pdfium renderer, handed the whole file in memory. One document at a time:
 * open closes the one before (a file that can't be read or is not a PDF gives -1). Rendering
 * and closing exclude each other, so a render running while the page goes away finishes first and
 * a later render finds no document and gives null.
 */
public class BartekscPdfReader implements PdfReader {
	private static final String TAG = "BartekscPdfReader";

	private final PdfiumCore mPdfiumCore;
	private PdfDocument mDocument;

	public BartekscPdfReader(Context context) {
		mPdfiumCore = new PdfiumCore(context);
	}

	@Override
	public synchronized int open(String path, String password) {
		close();
		try {
			mDocument = mPdfiumCore.newDocument(Files.readAllBytes(new File(path).toPath()), password);
			return 0;
		} catch (IOException e) {
			Log.e(TAG, "open(), path={}, error={}", path, e.getMessage());
			return -1;
		}
	}

	@Override
	public synchronized Bitmap getBitmap(int index, int width, int height) {
		if (mDocument == null) {
			Log.w(TAG, "getBitmap(), no document open");
			return null;
		}
		mPdfiumCore.openPage(mDocument, index);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mPdfiumCore.renderPageBitmap(mDocument, bitmap, index, 0, 0, width, height);
		return bitmap;
	}

	@Override
	public synchronized void close() {
		if (mDocument != null) {
			mPdfiumCore.closeDocument(mDocument);
			mDocument = null;
		}
	}
}
