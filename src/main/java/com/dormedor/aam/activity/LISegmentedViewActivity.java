/*
 * Builds a segmented-control screen with one tab per configured view name, each tab hosting that
 * view's activity. onPostCreate reads the labels, view names, colour, height, text size, text
 * style and starting tab, so they must be set before it runs. It estimates whether the labels fit
 * the screen width and switches to a scrollable layout if they do not. It then adds a tab for each
 * view it can resolve and restyles each tab as a left, centre or right segment. Tab changes and
 * refresh are passed on to the current child activity.
 */
package com.dormedor.aam.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.dormedor.aam.R;
import com.dormedor.aam.activity.overriden.LITabActivity;
import com.dormedor.aam.services.manager.LIViewManager;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class LISegmentedViewActivity extends LITabActivity implements TabHost.OnTabChangeListener {
	public static final String TYPE = ".activity.LISegmentedViewActivity";
	/**
	 * Label i belongs to view controller i. onPostCreate divides by this list's size, so it must
	 * be non-null and non-empty whenever view controllers are set.
	 */
	private List<String> _segmentedLabels;
	private List<String> _viewControllers;
	private TabHost _rootView;
	/**
	 * Segment height in dp, converted to pixels at layout time.
	 */
	private int _segmentedControlHeight = 30;
	private int _segmentedControlColor;
	/**
	 * Passed to TextView.setTextSize, which reads the value as sp.
	 */
	private int _segmentedControlTextSize = 14;
	private int _segmentedControlTextStyle;
	private LayoutInflater _inflater;
	/**
	 * Index of the tab selected once the tabs are built. Setting it later does not switch tabs.
	 */
	private int _currentTab;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		_inflater = getLayoutInflater();
		// Starting layout. It is swapped for a scrollable one in onPostCreate if the labels do not
		// fit.
		_rootView = (TabHost)_inflater.inflate(R.layout.li_segmented_view_activity, null);
		addChildView(_rootView);
	}
	
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		getTabHost().setOnTabChangedListener(this);
		
		// Nothing is built while no view controllers are set.
		if (getViewControllers() != null) {
			int suma = 0;
			// Width estimate, for example: labels "News", "Video" and "Photos" total 15
			// characters, averaging 5 by integer division. At density 2, 8dp is 16px, giving 80px
			// per segment. A 480px-wide screen allows 160px each, so no scrolling is needed.
			for (int i = 0; i < getSegmentedLabels().size(); i++) {
				String nom = getSegmentedLabels().get(i);
				suma += nom.length();
			}
			
			// Numero de chars mig dels apartats pel segmented control
			suma = suma/getSegmentedLabels().size();
			
			// Coneguent l'amplada de caracters per a la font 14, s'obte la mida exacta de cada apartat
			// aixo es el minim espai que ocupa una casella de apartat
			suma = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics())*suma;
			
			// aixo es l`espai que podriem ocupar
			int casella = getResources().getDisplayMetrics().widthPixels/getSegmentedLabels().size();

			// si no abasta, carregem un scroll i el segmented views el posem dins d`aquest		
			if (casella < suma) {
				// The parent view is emptied and the scrollable layout is inflated and added in
				// its place, and _rootView now refers to the new layout.
				View v = getRootView();
				RelativeLayout rl = (RelativeLayout)v.findViewById(R.id.parent_view);
				rl.removeAllViews();
				_rootView = (TabHost)_inflater.inflate(R.layout.li_scrollable_view, null);
				addChildView(_rootView);
			}
			
			for (int i = 0; i < getViewControllers().size(); i++) {
				String viewName = getViewControllers().get(i);
				String viewLabel = null;
				
				if (getSegmentedLabels() != null && i < getSegmentedLabels().size()) {
					viewLabel = getSegmentedLabels().get(i);
				}
				
				// The view name is turned into an intent by LIViewManager.
				Intent intent = LIViewManager.getView(this, viewName);
				
				try {
					// The intent's target class is instantiated only to test its type. Search feed
					// views get no tab, but ids keep the index i, so ids can have gaps while
					// getLabelTab still finds the right label. An unresolvable intent or failed
					// instantiation is logged and that view is skipped.
					Class<?> clazz = Class.forName(intent.resolveActivity(getPackageManager()).getClassName());
					Object instance = clazz.newInstance();
					
					if (!(instance instanceof LISearchFeedViewActivity)) {
						// Each child added here carries this extra with the value true.
						intent.putExtra(LISegmentedViewActivity.TYPE, true);
						getTabHost().addTab(getTabHost().newTabSpec(getTabId(i)).setIndicator(viewLabel)
								.setContent(intent));
					}
				} catch (ClassNotFoundException e) {
					Log.e(TYPE, e.getMessage(), e);
				} catch (IllegalAccessException e) {
					Log.e(TYPE, e.getMessage(), e);
				} catch (InstantiationException e) {
					Log.e(TYPE, e.getMessage(), e);
				}
				catch(Exception e) {
					Log.e(TYPE, e.getMessage(), e);
				}
			}			
	
			// With a single tab, i is 0 and the tab gets the left segment. Each tab's child 0 is
			// hidden and child 1 is styled in drawCustomTab.
			for (int i = 0; i < getTabWidget().getChildCount(); i++) {
				RelativeLayout tab = (RelativeLayout) getTabWidget().getChildAt(i);	
				tab.setGravity(Gravity.CENTER);
				
				if (i == 0) {
					tab.setBackgroundResource(R.drawable.segment_left);
				} else if (i == getTabWidget().getChildCount() - 1) {					
					tab.setBackgroundResource(R.drawable.segment_right);
				} else {
					tab.setBackgroundResource(R.drawable.segment_center);
				}
				
				tab.getChildAt(0).setVisibility(View.GONE);
				
				// MULTIPLY tints the segment drawable with the control colour.
				tab.getBackground().setColorFilter(_segmentedControlColor, PorterDuff.Mode.MULTIPLY);
				// For example, 30dp at density 1.5 becomes 45px.
				tab.getLayoutParams().height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _segmentedControlHeight,getResources().getDisplayMetrics());

				drawCustomTab(tab);
			}
	        try {
	            // The TabWidget's bottom strip drawables are replaced by reflection with a
	            // transparent bar. Any failure other than missing fields is ignored, leaving the
	            // default strip.
	            final Field mBottomLeftStrip = getTabWidget().getClass().getDeclaredField("mBottomLeftStrip");
	            final Field mBottomRightStrip = getTabWidget().getClass().getDeclaredField("mBottomRightStrip");
	            if (!mBottomLeftStrip.isAccessible()) {
	                mBottomLeftStrip.setAccessible(true);
	            }
	            if (!mBottomRightStrip.isAccessible()) {
	                mBottomRightStrip.setAccessible(true);
	            }
	            mBottomLeftStrip.set(getTabWidget(), getResources().getDrawable(R.drawable.transparent_bar));
	            mBottomRightStrip.set(getTabWidget(), getResources().getDrawable(R.drawable.transparent_bar));
	         } catch (NoSuchFieldException e) {
	            // Strip fields not present: fall back to setStripEnabled
	            try {
	            	Method setStripEnabled = getTabWidget().getClass().getDeclaredMethod("setStripEnabled", boolean.class);
	            	setStripEnabled.invoke(getTabWidget(), false);
	            }
	            catch(Exception ex) {
	            
	            }
	         } catch (Exception e) {
	
	         }	
	         
	         // _currentTab must be a valid index among the tabs actually added.
	         if (getViewControllers().size() > 0) {
	        	 getTabHost().setCurrentTab(_currentTab);
	         }
	        	         
	         getTabWidget().setBackgroundColor(_segmentedControlColor);
		}
	}	
	
	/**
	 * Text size is always applied. Colour is applied only when non-zero. When the label has a
	 * typeface, it is kept and re-applied with the configured style. The styled text view is
	 * returned.
	 */
	public TextView drawCustomTab(RelativeLayout tab) {
		TextView sText= (TextView)tab.getChildAt(1);
		
		sText.setTextSize(_segmentedControlTextSize);

		if (segmentedControlTextColor != 0) {
			sText.setTextColor(segmentedControlTextColor);
		}
		
		if (LIUtils.hasValue(sText.getTypeface())) {
			Typeface tf = sText.getTypeface();
			
			sText.setTypeface(tf, _segmentedControlTextStyle);
		}
		
		return sText;
	}	

	public void onTabChanged(String tabId) {
		Activity activity = getLocalActivityManager().getActivity(tabId);
		
		if (activity != null) {
			activity.onWindowFocusChanged(true);
		}		
	}

	@Override
	protected void refresh() {
		// Refresh is passed on only when the current child is an LIViewActivity. Otherwise it does
		// nothing.
		if (getCurrentActivity() != null && getCurrentActivity() instanceof LIViewActivity) {
			((LIViewActivity)getCurrentActivity()).refresh();
		}
	}

	protected String getLabelTab(String tabId) {
		// Reverses getTabId, e.g. "li_segment_2" gives label index 2. An id without that prefix
		// throws NumberFormatException.
		int tabIndex = Integer.parseInt(tabId.replaceAll("li_segment_", ""));
		return getSegmentedLabels().get(tabIndex);
	}
	
	protected String getTabId(int aTabIndex) {
		return "li_segment_" + aTabIndex;		
	}

	public List<String> getSegmentedLabels() {
		return _segmentedLabels;
	}

	public void setSegmentedLabels(List<String> aSegmentedLabels) {
		_segmentedLabels = aSegmentedLabels;
	}

	public List<String> getViewControllers() {
		return _viewControllers;
	}

	public void setViewControllers(List<String> aViewControllers) {
		_viewControllers = aViewControllers;
	}

	public int getSegmentedControlColor() {
		return _segmentedControlColor;
	}

	public void setSegmentedControlColor(int aSegmentedControlColor) {
		_segmentedControlColor = aSegmentedControlColor;
	}

	public void setSegmentedControlHeight(int aSegmentedControlHeight) {
		_segmentedControlHeight = aSegmentedControlHeight;
	}

	public void setSegmentedControlTextSize(int aSegmentedControlTextSize) {
		_segmentedControlTextSize = aSegmentedControlTextSize;
	}

	public void setSegmentedControlTextStyle(int aSegmentedControlTextStyle) {
		_segmentedControlTextStyle = aSegmentedControlTextStyle;
	}
	
	public int getCurrentTab() {
		return _currentTab;
	}
	
	public void setCurrentTab(int aCurrentTab) {
		_currentTab = aCurrentTab;
	}

	/**
	 * Default white. Setting 0 keeps the text view's own colour.
	 */
	private int segmentedControlTextColor = Color.WHITE;
	
	public void setSegmentedControlTextColor(int color) {
		segmentedControlTextColor = color;
	}
}
