/*
 * A list adapter that uses the cx_list_item row layout by default, or any layout resource passed
 * to the second constructor.
 */
package com.cx.adapter;

import android.content.Context;

import com.cx.R;
import com.dormedor.aam.adapter.LIListAdapter;

public class CXListAdapter extends LIListAdapter {

	public CXListAdapter(Context context) {
		this(context, R.layout.cx_list_item);
	}
	
	public CXListAdapter(Context context, int resource) {
		super(context, resource);
	}

}
