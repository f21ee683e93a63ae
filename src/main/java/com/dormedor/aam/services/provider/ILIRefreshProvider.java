/*
 * A single method that a pull-to-refresh list calls to reload its data.
 */
package com.dormedor.aam.services.provider;

/**
 * A list that reloads when pulled down.
 */
public interface ILIRefreshProvider {

	void refresh(boolean showLoadingDialog);
}
