/*
 * List adapter that shows each feed item as a row of fixed-width text columns, with optional
 * per-column colours. The number of columns and their widths come from the width list given at
 * construction. Each value and colour comes from the item's custom XML node, under "columns", as
 * "column" children. Row height, background and accessory image are read from the hosting activity
 * through the LIAdapter getters.
 */
package com.dormedor.aam.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormedor.aam.R;
import com.dormedor.aam.model.config.LIXMLNode;
import com.dormedor.aam.model.list.feed.LIFeedItem;
import com.dormedor.aam.util.LIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementa un adaptador personalizado para las columnas
 */
public class LIColumnListAdapter extends LIListAdapter {
	@SuppressWarnings("unused")
	private static final String TAG 				= "LIColumnListAdapter";
	private List<Boolean> _columnsOrder					= null;
	/**
	 * Width in dp for each column. Its size sets how many TextViews each row gets.
	 */
	private List<Integer> _columnsWidth					= null;
	
	/**
	 * Creates a new instance of LIColumnListAdapter.
	 * 
	 * @param context
	 * @param columnsOrder
	 * @param columnsWidth
	 */
	public LIColumnListAdapter(Context context,List<Boolean> columnsOrder,List<Integer> columnsWidth) {
		this(context, R.layout.li_column_list_item,columnsOrder,columnsWidth);
	}
	
	/**
	 * Creates a new instance of LIColumnListAdapter.
	 * 
	 * @param context
	 * @param resourceId
	 * @param columnsOrder
	 * @param columnsWidth
	 */
	public LIColumnListAdapter(Context context, int resourceId,List<Boolean> columnsOrder,List<Integer> columnsWidth) {
		super(context, resourceId);
		_columnsOrder=columnsOrder;
		_columnsWidth=columnsWidth;
	}
	
	/**
	 * Retorna una vista 
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListCellView cellView = null;	
		
		// A recycled view without a ListCellView tag is rebuilt rather than reused.
		if (convertView == null || convertView.getTag() == null) {
            convertView = getInflater().inflate(getResource(), null);
            cellView = new ListCellView();
            LinearLayout listItem=(LinearLayout) convertView.findViewById(R.id.list_item_columns);
            for (int i=0;i<_columnsWidth.size();i++) {
            	TextView tv=(TextView)getInflater().inflate(R.layout.li_column_item, null);
            	// Widths are converted from dp to pixels. Example: 100 dp at density 2.0 gives a
            	// width of 200 px.
            	tv.setWidth((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,_columnsWidth.get(i),getContext().getResources().getDisplayMetrics()));
            	listItem.addView(tv);
            	// The colours of the last TextView inflated are kept to restore the default colour
            	// on reuse. Every column comes from the same layout.
            	cellView.textColors = tv.getTextColors();
            	cellView.columns.add(tv);
            }
            
            cellView.accessoryImage = (ImageView) convertView.findViewById(R.id.list_item_accessory_image);
            convertView.setTag(cellView);   
        } else {
            cellView = (ListCellView) convertView.getTag();
        }
		
		// The row height is getCellHeight() in dp. It is 0 when the host is not an
		// LIVerticalTableViewActivity.
		convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,getCellHeight(),getContext().getResources().getDisplayMetrics())));
	
		LIFeedItem item = (LIFeedItem) getItem(position);
		if(item!=null && item.getCustomItem()!=null){
			// Requires a "columns" child in the custom item, or getChildWithName's result is
			// dereferenced directly.
			List<LIXMLNode> columns=item.getCustomItem().getChildWithName("columns").getChildrenWithName("column");
			for(int i=0;i<_columnsWidth.size();i++){
				// a reused row shows none of its last row's values or colours
				cellView.columns.get(i).setText(null);
				cellView.columns.get(i).setTextColor(cellView.textColors);
				// With fewer XML columns than widths, the extra TextViews stay empty. Extra XML
				// columns are ignored.
				if(i<columns.size()){
					if (columns.get(i).getValue()!=null && !columns.get(i).getValue().equals("")) {
						cellView.columns.get(i).setText(columns.get(i).getValue());
					}
					
					if(LIUtils.hasValue(columns.get(i).getAttribute("color"))){
						// Color.parseColor throws IllegalArgumentException for a string it cannot
						// parse, such as "#12".
						cellView.columns.get(i).setTextColor(Color.parseColor(columns.get(i).getAttribute("color")));
					}
				}
			}
		}
		
		if (getCellBackgroundImage() != 0) {
			convertView.setBackgroundDrawable(getContext().getResources().getDrawable(getCellBackgroundImage()));
		} else {
			// Background parity follows the position: row 0 gets the even colour and row 1 the odd
			// one.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(getEvenColor());
			} else {
				convertView.setBackgroundColor(getOddColor());
			}
		}
		
		if (getCellAccessoryImage() != null) {
			cellView.accessoryImage.setImageDrawable(getCellAccessoryImage());
		} else {
			cellView.accessoryImage.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	/**
	 * Holder kept in the row's tag, so a recycled row does not have to inflate its column views
	 * again.
	 */
	static class ListCellView {
		ImageView accessoryImage;
		List<TextView> columns			= new ArrayList<TextView>();
		ColorStateList textColors;
		Drawable backgroundImage;
		int backgroundColor;
	}
}
