/*
 * A list adapter for menu rows that uses cx_menu_list_item by default, or any layout resource
 * passed to the second constructor.
 */
package com.cx.adapter;

import android.content.Context;

import com.cx.R;
import com.dormedor.aam.adapter.LIListAdapter;

public class CXMenuListAdapter extends LIListAdapter {

	public CXMenuListAdapter(Context context) {
		this(context, R.layout.cx_menu_list_item);
	}
	
	public CXMenuListAdapter(Context context, int resource) {
		super(context, resource);
	}

}
