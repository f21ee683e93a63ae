/*
 * A pull is armed on ACTION_DOWN only when the list's first visible item, as last reported to
 * onScroll(), is 0 and no refresh is running. Moves then switch the header text between the pull
 * and release prompts, and lifting or cancelling the touch starts refresh() once the pull has
 * passed the threshold. _refreshing stays set from refresh() until the caller reports
 * refreshDone(), which blocks both new pulls and the scroll-up refresh. initRefreshContentView()
 * and setRefreshHandler() must both run before the first touch or refresh.
 */
package com.dormedor.aam.util;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dormedor.aam.R;
import com.dormedor.aam.activity.LIListViewActivity;
import com.dormedor.aam.services.provider.ILIRefreshProvider;

/**
 * Pull to refresh for a list: pulled down from its top past a threshold and released, the list asks
 * its refresh handler to reload (without a loading dialog) and shows the loading label in a row at its
 * top until refreshDone(). With autoRefreshOnMoveUp, scrolling back up to the top reloads too.
 */
public class LIRefresh implements View.OnTouchListener, AbsListView.OnScrollListener {

	/** How far (px) the list must be pulled down */
	private static final int PULL_DISTANCE = 120;

	private LIListViewActivity _activity;
	private ILIRefreshProvider _refreshHandler;
	private TextView _refreshContentView;
	private int _refreshBackgroundColor;

	private boolean _autoRefreshOnMoveUp;
	private boolean _refreshing;
	private int _firstVisibleItem;
	/**
	 * -1 means no pull is armed; any value from 0 up is the Y where the armed touch went down.
	 */
	private float _pullStartY = -1;
	private boolean _pulled;

	public LIRefresh(LIListViewActivity activity) {
		_activity = activity;
	}

	public void setRefreshHandler(ILIRefreshProvider refreshHandler) {
		_refreshHandler = refreshHandler;
	}

	/**
	 * Builds the row shown at the top of the list; the list adds it as its header.
	 */
	public void initRefreshContentView(LIListViewActivity activity) {
		_refreshContentView = new TextView(activity);
		_refreshContentView.setGravity(Gravity.CENTER);
		_refreshContentView.setPadding(0, 12, 0, 12);
		_refreshContentView.setVisibility(View.GONE);
	}

	public View getRefreshContentView() {
		return _refreshContentView;
	}

	/**
	 * Follows the touches and scrolling of the list.
	 */
	public void attach(AbsListView list) {
		list.setOnTouchListener(this);
		list.setOnScrollListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				_pullStartY = _firstVisibleItem == 0 && !_refreshing ? event.getY() : -1;
				_pulled = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (_pullStartY >= 0) {
					// Example: down at Y 100, a move to Y 230 is 130 px down, over PULL_DISTANCE,
					// so the row says release; moving back to Y 200 (100 px) clears _pulled again.
					_pulled = event.getY() - _pullStartY > PULL_DISTANCE;
					_refreshContentView.setText(_pulled ? R.string.release_to_refresh : R.string.pull_to_refresh);
					_refreshContentView.setVisibility(View.VISIBLE);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (_pulled) {
					refresh();
				} else if (!_refreshing) {
					_refreshContentView.setVisibility(View.GONE);
				}
				_pullStartY = -1;
				_pulled = false;
				break;
			default:
				break;
		}
		// Returning false leaves the event to the list, so it still scrolls while being pulled.
		return false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires only on the step from a lower row to row 0, so resting at the top does not reload
		// again on every scroll callback.
		if (_autoRefreshOnMoveUp && firstVisibleItem == 0 && _firstVisibleItem > 0 && !_refreshing) {
			refresh();
		}
		// Stored for onTouch, which arms a pull only while the list is at its top.
		_firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Shows the loading row and asks the handler to reload.
	 */
	public void refresh() {
		_refreshing = true;
		_refreshContentView.setText(_activity.getLoadingLabel());
		_refreshContentView.setVisibility(View.VISIBLE);
		_refreshHandler.refresh(false);
	}

	/**
	 * The reload has ended: hides the loading row.
	 */
	public void refreshDone() {
		_refreshing = false;
		_refreshContentView.setVisibility(View.GONE);
	}

	public boolean isRefreshing() {
		return _refreshing;
	}

	public boolean isAutoRefreshOnMoveUp() {
		return _autoRefreshOnMoveUp;
	}

	public void setAutoRefreshOnMoveUp(boolean autoRefreshOnMoveUp) {
		_autoRefreshOnMoveUp = autoRefreshOnMoveUp;
	}

	public void setRefreshContentTitleViewTextColor(int color) {
		_refreshContentView.setTextColor(color);
	}

	public void setRefreshContentTitleViewTextSize(int size) {
		_refreshContentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	public void setRefreshContentTitleViewBackgroundColor(int color) {
		_refreshBackgroundColor = color;
		_refreshContentView.setBackgroundColor(color);
	}

	@SuppressWarnings("deprecation")
	public void setRefreshContentTitleViewBackgroundGradientColor(boolean gradient) {
		if (gradient && LIUtils.hasValue(_refreshBackgroundColor)) {
			_refreshContentView.setBackgroundDrawable(LIUtils.getGradient(_refreshBackgroundColor));
		}
	}
}
