package com.belrazo.binder.ui.page.pdf;

import com.belrazo.binder.model.entity.BinderPage;

/**
 * Gets the PDF file of the page it is initialized with and hands it to the view once created.
 */
public interface PdfPagePresenter {

	void initialize(BinderPage page);

	void onViewCreate(PdfPageView view);

	void onViewDestroy();

	void cleanup();
}
