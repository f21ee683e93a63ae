/*
 * Lets a paging list ask its provider for more data or for a reload.
 */
package com.dormedor.aam.services.provider;

/**
 * A paged list: the adapter asks for the next page when it reaches the end.
 */
public interface ILIPagerProvider {

	void loadNextPage();

	void refresh(boolean showLoadingDialog);
}
