/*
 * Runs child activities inside this one for a TabHost in its layout. The LocalActivityManager is
 * made before super.onCreate and restored from the saved bundle after it. Each lifecycle step is
 * passed to it after the activity's own. onContentChanged hands the manager to each new TabHost,
 * and the children's state is saved under STATES_KEY.
 */
package com.dormedor.aam.activity.overriden;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.dormedor.aam.activity.LIViewActivity;

/**
 * TabActivity made over for LIViewActivity: like ActivityGroup it runs the tabs' activities in a
 * LocalActivityManager and passes its lifecycle on to them, and like TabActivity it sets up the
 * TabHost (android:id/tabhost) that its content holds, again whenever that TabHost is replaced.
 */
public class LITabActivity extends LIViewActivity {

	/**
	 * Bundle key for the child activities' state, written in onSaveInstanceState and read in
	 * onCreate.
	 */
	private static final String STATES_KEY = "android:states";

	private LocalActivityManager _localActivityManager;
	private TabHost _tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// made first: setContentView in super.onCreate calls onContentChanged
		_localActivityManager = new LocalActivityManager(this, true);
		super.onCreate(savedInstanceState);
		// Without saved state the children start fresh.
		_localActivityManager.dispatchCreate(savedInstanceState != null ? savedInstanceState.getBundle(STATES_KEY) : null);
	}

	/**
	 * The content may have no TabHost yet (the plain view layout) or a new one (a swapped layout).
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
		if (tabHost != null && tabHost != _tabHost) {
			_tabHost = tabHost;
			// Setting up with the manager lets tabs hold activities as well as views.
			_tabHost.setup(_localActivityManager);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		_localActivityManager.dispatchResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Bundle state = _localActivityManager.saveInstanceState();
		// Nothing is stored when the manager has no state to save.
		if (state != null) {
			outState.putBundle(STATES_KEY, state);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing tells the children whether they are finishing too.
		_localActivityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onStop() {
		super.onStop();
		_localActivityManager.dispatchStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		_localActivityManager.dispatchDestroy(isFinishing());
	}

	public TabHost getTabHost() {
		return _tabHost;
	}

	public TabWidget getTabWidget() {
		// Needs a TabHost found in the content; until one is found, _tabHost is null.
		return _tabHost.getTabWidget();
	}

	public LocalActivityManager getLocalActivityManager() {
		return _localActivityManager;
	}

	public Activity getCurrentActivity() {
		return _localActivityManager.getCurrentActivity();
	}
}
