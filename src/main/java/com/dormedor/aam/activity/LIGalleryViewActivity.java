/*
 * Shows the view definition's items in a grid whose column count fits the screen. onCreate makes
 * the grid. onPostCreate then sizes the columns and spacing in dp from the stored attributes and
 * calls fillAdapter, which makes the adapter and adds the items. A tap opens the tapped item's
 * view with the whole item array.
 */
package com.dormedor.aam.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dormedor.aam.adapter.LIGridAdapter;
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.util.LIUtils;

/**
 * A grid of thumbnails drawn by the grid adapter named in the view definition (gridViewClass,
 * LIGridAdapter by default). Here it shows the items of the view definition; a tap opens the item's
 * view (the item's own, else the view attribute) with all items and the item's position.
 */
public class LIGalleryViewActivity extends LIListViewActivity implements AdapterView.OnItemClickListener {

	public static final String TYPE = ".activity.LIGalleryViewActivity";

	private GridView _gridView;
	private LIGridAdapter _adapter;

	private float _minimumSeparatorSizeWidth;
	private float _minimumSeparatorSizeHeight;
	private boolean _gridShowTitle;
	private int _gridTitleColor;
	private int _gridTitleFontSize;
	private String _gridViewClass;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_gridView = new GridView(this);
		// AUTO_FIT places as many columns of the set width as fit across the grid.
		_gridView.setNumColumns(GridView.AUTO_FIT);
		_gridView.setOnItemClickListener(this);
		addChildView(_gridView);
	}

	/**
	 * The view definition has been applied by now: the adapter can be made.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Example: a thumbnail width of 75 at density 1.5 gives columns 112 pixels wide, because
		// the cast drops the fraction.
		_gridView.setColumnWidth(dip(getThumbnailSizeWidth()));
		_gridView.setHorizontalSpacing(dip(getMinimumSeparatorSizeWidth()));
		_gridView.setVerticalSpacing(dip(getMinimumSeparatorSizeHeight()));
		fillAdapter();
	}

	protected void fillAdapter() {
		// A missing or failing gridViewClass gives null, and then the plain grid adapter is used.
		_adapter = (LIGridAdapter) LIVerticalTableViewActivity.createAdapter(this, getGridViewClass());
		if (_adapter == null) {
			_adapter = new LIGridAdapter(this);
		}
		// Without a view definition the grid stays empty.
		if (getViewDefinition() != null) {
			for (LIListItem item : getViewDefinition().getListItems()) {
				_adapter.add(item);
			}
		}
		_gridView.setAdapter(_adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid has no header rows, so the tapped position is the adapter's own.
		LIListItem item = _adapter.getItem(position);
		// An item without its own view name opens the view set on this one.
		String viewName = LIUtils.hasValue(item.getViewName()) ? item.getViewName() : getView();
		openViewActivity(viewName, item.getSource(), item.getTitle(), _adapter.getItemArray(), position);
	}

	private int dip(float value) {
		// Converts dp to pixels and truncates the result.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public LIGridAdapter getAdapter() {
		return _adapter;
	}

	public float getMinimumSeparatorSizeWidth() {
		return _minimumSeparatorSizeWidth;
	}

	public void setMinimumSeparatorSizeWidth(float minimumSeparatorSizeWidth) {
		_minimumSeparatorSizeWidth = minimumSeparatorSizeWidth;
	}

	public float getMinimumSeparatorSizeHeight() {
		return _minimumSeparatorSizeHeight;
	}

	public void setMinimumSeparatorSizeHeight(float minimumSeparatorSizeHeight) {
		_minimumSeparatorSizeHeight = minimumSeparatorSizeHeight;
	}

	public boolean isGridShowTitle() {
		return _gridShowTitle;
	}

	public void setGridShowTitle(boolean gridShowTitle) {
		_gridShowTitle = gridShowTitle;
	}

	public int getGridTitleColor() {
		return _gridTitleColor;
	}

	public void setGridTitleColor(int gridTitleColor) {
		_gridTitleColor = gridTitleColor;
	}

	public int getGridTitleFontSize() {
		return _gridTitleFontSize;
	}

	public void setGridTitleFontSize(int gridTitleFontSize) {
		_gridTitleFontSize = gridTitleFontSize;
	}

	/**
	 * A drawable resource id (0 = none).
	 */
	public void setGridBackgroundImage(int gridBackgroundImage) {
		// A value of 0 leaves the background as it is; the grid is made in onCreate, so this has
		// an effect only after onCreate has run.
		if (gridBackgroundImage != 0) {
			_gridView.setBackgroundResource(gridBackgroundImage);
		}
	}

	public String getGridViewClass() {
		return _gridViewClass;
	}

	public void setGridViewClass(String gridViewClass) {
		_gridViewClass = gridViewClass;
	}
}
