package com.dormedor.aam.services.provider;

import android.view.View;

/**
 * Fills the pages of an LIPagerAdapter.
 */
public interface ILIPagerSlideshowProvider {

	/** Called once for each page view created */
	void initView(View view);

	/** Loads the content of the page at position into view */
	void loadView(View view, int position);
}
