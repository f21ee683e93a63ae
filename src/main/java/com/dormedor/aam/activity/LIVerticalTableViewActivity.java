/*
 * Builds a list screen in code. onCreate lays out a hidden column header above a list that carries
 * the refresh row as its header and the paging row as its footer, plus a hidden header view.
 * onPostCreate builds the column header when showColumns is set and then calls fillAdapter, which
 * subclasses override to fill the list their own way. createCellAdapter and createHeaderAdapter
 * make adapters by class name through createAdapter and fall back to the built-in ones. Most
 * attribute fields are only stored and read back through their getters.
 */
package com.dormedor.aam.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormedor.aam.adapter.LIColumnListAdapter;
import com.dormedor.aam.adapter.LIListAdapter;
import com.dormedor.aam.adapter.LISectionedAdapter;
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.util.List;

/**
 * A table: a list whose rows are drawn by the cell adapter named in the view definition
 * (cellViewClass, e.g. com.cx.adapter.CXMenuListAdapter; LIListAdapter by default, LIColumnListAdapter
 * with showColumns). Here it lists the items of the view definition; a tap opens the item's view.
 * The list has the pull-to-refresh row as its header and the paging row as its footer, and a
 * featured header view is pinned over its top.
 */
public class LIVerticalTableViewActivity extends LIListViewActivity implements AdapterView.OnItemClickListener {

	public static final String TYPE = ".activity.LIVerticalTableViewActivity";

	/**
	 * Protected so that subclasses can set their own adapter on it and switch fast scroll on or
	 * off.
	 */
	protected ListView _listView;
	private LinearLayout _columnHeaderView;
	/**
	 * Hidden until a subclass fills it; other code reaches it through getHeaderView.
	 */
	private RelativeLayout _headerView;

	private boolean _showThumbnail;
	private int _oddColor;
	private int _evenColor;
	private String _cellViewClass;
	private String _headerViewClass;
	private int _cellHeight;
	private int _cellTitleColor;
	private boolean _cellHideSubtitle;
	private int _cellSubtitleColor;
	private float _cellTitleFontSize;
	private float _cellSubtitleFontSize;
	private int _cellBackgroundImage;
	private Drawable _cellAccessoryImage;

	private int _columnHeaderBackground;
	private int _columnHeaderTextColor;
	private int _columnHeaderHeight;
	private List<String> _columnsKey;
	private List<String> _columnsLabel;
	private List<Boolean> _columnsOrder;
	private List<Integer> _columnsWidth;
	private boolean _showColumns;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The column header (shown with showColumns) sits above the list; both are the root's first
		// child, which a search bar may push down.
		LinearLayout tableView = new LinearLayout(this);
		tableView.setOrientation(LinearLayout.VERTICAL);
		_columnHeaderView = new LinearLayout(this);
		_columnHeaderView.setVisibility(View.GONE);
		tableView.addView(_columnHeaderView);

		_listView = new ListView(this);
		// The header and footer go in before any adapter is set (fillAdapter runs later, in
		// onPostCreate), because older ListViews accept them only in that order. The false keeps
		// them from being selected or tapped.
		_listView.addHeaderView(rowOf(getRefresh().getRefreshContentView()), null, false);
		_listView.addFooterView(rowOf(getPager().getLoadingView()), null, false);
		_listView.setOnItemClickListener(this);
		getRefresh().attach(_listView);
		tableView.addView(_listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// filling the view: a table that wraps its content has its list bind every row to measure it
		tableView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		addChildView(tableView);

		_headerView = new RelativeLayout(this);
		_headerView.setVisibility(View.GONE);
		addChildView(_headerView);
	}

	/**
	 * The view definition has been applied by now: the adapters can be made.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The column header is built only when showColumns is set, and otherwise stays hidden.
		if (isShowColumns()) {
			initColumnHeader();
		}
		fillAdapter();
	}

	/**
	 * Lists the items of the view definition.
	 */
	protected void fillAdapter() {
		LIListAdapter adapter = createCellAdapter();
		if (getViewDefinition() != null) {
			for (LIListItem item : getViewDefinition().getListItems()) {
				adapter.add(item);
			}
		}
		_listView.setAdapter(adapter);
	}

	/**
	 * A tap on an item opens the item's view with the item's source and title.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (item instanceof LIListItem) {
			// Rows that are not items, such as the refresh and paging rows with their null data,
			// are skipped.
			openViewActivity(((LIListItem) item).getViewName(), ((LIListItem) item).getSource(), ((LIListItem) item).getTitle());
		}
	}

	private void initColumnHeader() {
		_columnHeaderView.setBackgroundColor(getColumnHeaderBackground());
		// A height of 0 or less leaves the header at its natural height.
		if (getColumnHeaderHeight() > 0) {
			_columnHeaderView.setMinimumHeight(dip(getColumnHeaderHeight()));
		}
		// Makes one centred label per column label; with no labels the header is still shown, but
		// empty.
		for (int i = 0; getColumnsLabel() != null && i < getColumnsLabel().size(); i++) {
			TextView label = new TextView(this);
			label.setText(LIUtils.getI18NString(this, getColumnsLabel().get(i)));
			label.setTextColor(getColumnHeaderTextColor());
			label.setGravity(Gravity.CENTER);
			// Labels beyond the end of the width list keep the width of their text.
			if (getColumnsWidth() != null && i < getColumnsWidth().size()) {
				label.setWidth(dip(getColumnsWidth().get(i)));
			}
			_columnHeaderView.addView(label);
		}
		_columnHeaderView.setVisibility(View.VISIBLE);
	}

	/**
	 * The view in a row of its own: a list lays a GONE header or footer out at its full height, but a
	 * row whose only child is GONE has none.
	 */
	private LinearLayout rowOf(View view) {
		LinearLayout row = new LinearLayout(this);
		row.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return row;
	}

	private int dip(int value) {
		// Converts dp to pixels and truncates: 44 at density 2 gives 88.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * The adapter for the rows: the cellViewClass, or the column adapter with showColumns.
	 */
	protected LIListAdapter createCellAdapter() {
		// showColumns takes precedence over any cellViewClass.
		if (isShowColumns()) {
			return new LIColumnListAdapter(this, getColumnsOrder(), getColumnsWidth());
		}
		// The cast requires the named class to be an LIListAdapter.
		LIListAdapter adapter = (LIListAdapter) createAdapter(this, getCellViewClass());
		return adapter != null ? adapter : new LIListAdapter(this);
	}

	/**
	 * The adapter that puts the sections together under their headers: the headerViewClass.
	 */
	protected LISectionedAdapter createHeaderAdapter() {
		LISectionedAdapter adapter = (LISectionedAdapter) createAdapter(this, getHeaderViewClass());
		return adapter != null ? adapter : new LISectionedAdapter(this);
	}

	/**
	 * An adapter made from its class name with its (Context) constructor; null without a name or
	 * when the class can't be made.
	 */
	public static Object createAdapter(Context context, String className) {
		if (LIUtils.hasValue(className)) {
			try {
				// Needs a public constructor that takes a Context. Any failure, such as an unknown
				// class, no such constructor or a constructor that throws, is logged and gives
				// null.
				return Class.forName(className).getConstructor(Context.class).newInstance(context);
			} catch (Exception e) {
				Log.e(TYPE, e.getMessage(), e);
			}
		}
		return null;
	}

	public RelativeLayout getHeaderView() {
		return _headerView;
	}

	public boolean isShowThumbnail() {
		return _showThumbnail;
	}

	public void setShowThumbnail(boolean showThumbnail) {
		_showThumbnail = showThumbnail;
	}

	public int getOddColor() {
		return _oddColor;
	}

	public void setOddColor(int oddColor) {
		_oddColor = oddColor;
	}

	public int getEvenColor() {
		return _evenColor;
	}

	public void setEvenColor(int evenColor) {
		_evenColor = evenColor;
	}

	public String getCellViewClass() {
		return _cellViewClass;
	}

	public void setCellViewClass(String cellViewClass) {
		_cellViewClass = cellViewClass;
	}

	public String getHeaderViewClass() {
		return _headerViewClass;
	}

	public void setHeaderViewClass(String headerViewClass) {
		_headerViewClass = headerViewClass;
	}

	public int getCellHeight() {
		return _cellHeight;
	}

	public void setCellHeight(int cellHeight) {
		_cellHeight = cellHeight;
	}

	public int getCellTitleColor() {
		return _cellTitleColor;
	}

	public void setCellTitleColor(int cellTitleColor) {
		_cellTitleColor = cellTitleColor;
	}

	public boolean isCellHideSubtitle() {
		return _cellHideSubtitle;
	}

	public void setCellHideSubtitle(boolean cellHideSubtitle) {
		_cellHideSubtitle = cellHideSubtitle;
	}

	public int getCellSubtitleColor() {
		return _cellSubtitleColor;
	}

	public void setCellSubtitleColor(int cellSubtitleColor) {
		_cellSubtitleColor = cellSubtitleColor;
	}

	public float getCellTitleFontSize() {
		return _cellTitleFontSize;
	}

	public void setCellTitleFontSize(float cellTitleFontSize) {
		_cellTitleFontSize = cellTitleFontSize;
	}

	public float getCellSubtitleFontSize() {
		return _cellSubtitleFontSize;
	}

	public void setCellSubtitleFontSize(float cellSubtitleFontSize) {
		_cellSubtitleFontSize = cellSubtitleFontSize;
	}

	/**
	 * The separator between rows; its height (one pixel here) can be set after it.
	 */
	public void setCellSeparatorColor(int color) {
		// setDivider replaces the divider height with the drawable's own height, so the height is
		// set right after it.
		_listView.setDivider(new ColorDrawable(color));
		_listView.setDividerHeight(1);
	}

	/**
	 * In dp.
	 */
	public void setCellSeparatorHeight(int height) {
		// Must come after setCellSeparatorColor, which resets the height to one pixel; for
		// example, 2 at density 1.5 gives 3 pixels.
		_listView.setDividerHeight(dip(height));
	}

	public int getCellBackgroundImage() {
		return _cellBackgroundImage;
	}

	public void setCellBackgroundImage(int cellBackgroundImage) {
		_cellBackgroundImage = cellBackgroundImage;
	}

	public Drawable getCellAccessoryImage() {
		return _cellAccessoryImage;
	}

	public void setCellAccessoryImage(Drawable cellAccessoryImage) {
		_cellAccessoryImage = cellAccessoryImage;
	}

	public int getColumnHeaderBackground() {
		return _columnHeaderBackground;
	}

	public void setColumnHeaderBackground(int columnHeaderBackground) {
		_columnHeaderBackground = columnHeaderBackground;
	}

	public int getColumnHeaderTextColor() {
		return _columnHeaderTextColor;
	}

	public void setColumnHeaderTextColor(int columnHeaderTextColor) {
		_columnHeaderTextColor = columnHeaderTextColor;
	}

	public int getColumnHeaderHeight() {
		return _columnHeaderHeight;
	}

	public void setColumnHeaderHeight(int columnHeaderHeight) {
		_columnHeaderHeight = columnHeaderHeight;
	}

	public void setColumnsKey(List<String> columnsKey) {
		_columnsKey = columnsKey;
	}

	public List<String> getColumnsLabel() {
		return _columnsLabel;
	}

	public void setColumnsLabel(List<String> columnsLabel) {
		_columnsLabel = columnsLabel;
	}

	public List<Boolean> getColumnsOrder() {
		return _columnsOrder;
	}

	public void setColumnsOrder(List<Boolean> columnsOrder) {
		_columnsOrder = columnsOrder;
	}

	public List<Integer> getColumnsWidth() {
		return _columnsWidth;
	}

	public void setColumnsWidth(List<Integer> columnsWidth) {
		_columnsWidth = columnsWidth;
	}

	public boolean isShowColumns() {
		return _showColumns;
	}

	public void setShowColumns(boolean showColumns) {
		_showColumns = showColumns;
	}
}
