/*
 * Shows a list whose source can be paged: when paging is on, a {PAGE} placeholder in the source is
 * replaced with the pager's current page. The LIPager and LIRefresh helpers are created lazily by
 * their getters. onCreate uses both so that the loading view and the refresh view are set up
 * before any load. refresh resets paging before handing over to the base class. The title styling
 * setters pass each value to the pager's loading view and to the refresh view as well as to the
 * base title bar, so all three look alike.
 */
package com.dormedor.aam.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.services.provider.ILIRefreshProvider;
import com.dormedor.aam.util.LIPager;
import com.dormedor.aam.util.LIRefresh;
import com.dormedor.aam.util.LIUtils;

import java.util.List;

/**
 * Clase encarga de actualizar el list
 */
public class LIListViewActivity extends LIViewActivity implements ILIRefreshProvider {
	
	public static final String TYPE = ".activity.LIListViewActivity";
	
	private TextView _emptyListText;
	
	private LIPager _pager;
	private LIRefresh _refresh;
	
	private List<LIListItem> _items;
	private List<String> _groups;
	// Details
	private Drawable _defaultThumbnail;
	private int _thumbnailSizeWidth;
	private int _thumbnailSizeHeight;
	private String _view;
	private ImageView.ScaleType _thumbnailContentMode;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.initLoadingView();
		this.initRefreshContentView();
	}
	
	public List<LIListItem> getItems() {
		return _items;
	}
	
	public void setItems(List<LIListItem> items) {
		this._items = items;
	}
	
	public List<String> getGroups() {
		return _groups;
	}

	public void setGroups(List<String> groups) {
		this._groups = groups;
	}
	
	public Drawable getDefaultThumbnail() {
		return _defaultThumbnail;
	}

	public void setDefaultThumbnail(Drawable _defaultThumbnail) {
		this._defaultThumbnail = _defaultThumbnail;
	}

	public int getThumbnailSizeWidth() {
		return _thumbnailSizeWidth;
	}

	public void setThumbnailSizeWidth(int _thumbnailSizeWidth) {
		this._thumbnailSizeWidth = _thumbnailSizeWidth;
	}

	public int getThumbnailSizeHeight() {
		return _thumbnailSizeHeight;
	}

	public void setThumbnailSizeHeight(int _thumbnailSizeHeight) {
		this._thumbnailSizeHeight = _thumbnailSizeHeight;
	}

	public String getView() {
		return _view;
	}

	public void setView(String view) {
		this._view = view;
	}
	
	public void setEmptyListLabelColor(int color) {
		// Ignored while the empty-list label is null.
		if (_emptyListText != null) {
			_emptyListText.setTextColor(color);
		}
	}
	
	public ImageView.ScaleType getThumbnailContentMode() {
		return this._thumbnailContentMode;
	}
	
	public void setThumbnailContentMode(ImageView.ScaleType thumbnailContentMode) {
		this._thumbnailContentMode = thumbnailContentMode;
	}

	@Override
	public String getSource() {
		// Every occurrence is replaced, e.g. source "list?p={PAGE}" at page 3 gives "list?p=3";
		// with paging off or an empty source, the base value is returned unchanged.
		return this.getPager().isPagingEnabled() && LIUtils.hasValue(super.getSource())?
				super.getSource().replaceAll("\\{PAGE\\}", Integer.toString(this.getPager().getPage())):
				super.getSource();
	 }
	
	@Override
	public void refresh(boolean showLoadingDialog) {
		// With paging on, the pager is reset and marked as having more results before the base
		// reload runs.
		if (this.getPager().isPagingEnabled()) {
			this.getPager().resetPage();
			this.getPager().setMoreResults(true);
		}
		super.refresh(showLoadingDialog);
	}
	
	private void initLoadingView() {
    	this.getPager().initLoadingView(this);
	}
	
	private void initRefreshContentView() {
    	this.getRefresh().initRefreshContentView(this);
	}

	public void setPagingEnabled(boolean enabled) {
		this.getPager().setPagingEnabled(enabled);
	}
	
	public void setPagingBeginsOnPage(int fromPage) {
		// Sets the current page too, so the first request after this uses fromPage.
		this.getPager().setPagingBeginsOnPage(fromPage);
		this.getPager().setPage(fromPage);
	}
	
    public LIPager getPager() {
    	// Created on first use; after setPager(null) the next call builds a new pager.
    	if (_pager == null)
    		_pager = new LIPager();
    	return _pager;
    }
    
    public void setPager(LIPager pager) {
    	this._pager = pager;
    }
    
    @Override
    public void setTitleViewTextColor(int color) {
    	this.getPager().setLoadingTitleViewTextColor(color);
    	this.getRefresh().setRefreshContentTitleViewTextColor(color);
    	super.setTitleViewTextColor(color);
    }
    
    @Override
	public void setTitleViewTextSize(int size) {
    	this.getPager().setLoadingTitleViewTextSize(size);
    	this.getRefresh().setRefreshContentTitleViewTextSize(size);
		super.setTitleViewTextSize(size);
	}
	
	@Override
	public void setTitleViewBackgroundColor(int color) {
		this.getPager().setLoadingTitleViewBackgroundColor(color);
		this.getRefresh().setRefreshContentTitleViewBackgroundColor(color);
		super.setTitleViewBackgroundColor(color);
	}
	
	@Override
	public void setTitleViewBackgroundGradientColor(boolean isBackgroundGradientColor) {
		this.getPager().setLoadingTitleViewBackgroundGradientColor(isBackgroundGradientColor);
		this.getRefresh().setRefreshContentTitleViewBackgroundGradientColor(isBackgroundGradientColor);
		super.setTitleViewBackgroundGradientColor(isBackgroundGradientColor);
	}

	public LIRefresh getRefresh() {
		if (_refresh == null) {
			// Registered with this activity as its refresh handler right after creation.
			_refresh = new LIRefresh(this);
			_refresh.setRefreshHandler(this);
		}
		return _refresh;
	}

	public void setRefresh(LIRefresh refresh) {
		this._refresh = refresh;
	}
	
	public boolean isAutoRefreshOnMoveUp() {
		return this.getRefresh().isAutoRefreshOnMoveUp();
	}

	public void setAutoRefreshOnMoveUp(boolean enabled) {
		this.getRefresh().setAutoRefreshOnMoveUp(enabled);
	}
}
