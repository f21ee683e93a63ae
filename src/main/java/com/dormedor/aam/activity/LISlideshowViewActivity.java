/*
 * Shows the application's item array as a swipeable slideshow, starting at the position the
 * application holds. A ViewSwitcher keeps two slide views built by makeView. setIndex fills the
 * hidden one with an item's image and subtitle, and showNext or showPrevious then slides it onto
 * the screen. onCreate inflates the views, and onPostCreate then loads the items, builds the dots
 * and calls refresh, so these steps must run in that order. Touches reach a gesture detector:
 * horizontal flings call next or previous, and taps call toggleText; the dots view is moved on
 * each change of index.
 */
package com.dormedor.aam.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dormedor.aam.LIApplication;
import com.dormedor.aam.R;
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;
import com.dormedor.aam.view.LIDotsView;
import com.dormedor.aam.view.LIImageView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class LISlideshowViewActivity extends LIViewActivity implements ViewSwitcher.ViewFactory  {
	
	public static final String TYPE = ".activity.LISlideshowViewActivity";
	
    /**
     * Index of the slide on screen; the guards in next and previous keep it between 0 and size -
     * 1.
     */
    private int _itemIndex;
	private List<LIListItem> _itemList;
	private RelativeLayout _rootView;
    private ViewSwitcher _viewSwitcher;
    
    private GestureDetector _gestureDetector;
    private LayoutInflater _inflater;
    private LIDotsView _viewDots;
    
	/**
	 * Image view of the slide most recently filled by setIndex; it stays null until refresh first
	 * runs.
	 */
	private LIImageView image;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _inflater = getLayoutInflater();
		_rootView = (RelativeLayout) _inflater.inflate(R.layout.li_slideshow_view_activity, null);
        _viewSwitcher = (ViewSwitcher) _rootView.findViewById(R.id.view_switcher);
		_viewDots = (LIDotsView) _rootView.findViewById(R.id.view_dots_container);
        _viewSwitcher.setFactory(this);
        addChildView(_rootView);

        _gestureDetector = new GestureDetector(new MyGestureDetector());
    }

    protected void loadItems() {
        // Arrays.asList gives a fixed-size list backed by the application's array, so this class
        // only reads it.
        _itemIndex = ((LIApplication)getApplication()).getItemPosition();
    	_itemList = Arrays.asList(((LIApplication)getApplication()).getItemArray());
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
        loadItems();
        
        // This needs loadItems to have run first, because the dots count comes from the list size.
        _viewDots.initDots(_itemList.size(), _itemIndex);
        refresh();
	}
	
    /**
     * Flips the caption of both child views, so a slide swiped in next shows the same caption
     * state, as long as both started alike.
     */
    protected void toggleText() {
    	View view = _viewSwitcher.getCurrentView();
    	RelativeLayout textContainer = (RelativeLayout)view.findViewById(R.id.slide_item_text_container);
    	if (textContainer.getVisibility() != View.VISIBLE) {
            textContainer.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
    		textContainer.setVisibility(View.VISIBLE);
    	} else {
            textContainer.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
    		textContainer.setVisibility(View.GONE);
    	}
    	
    	view = _viewSwitcher.getNextView();
    	textContainer = (RelativeLayout)view.findViewById(R.id.slide_item_text_container);
    	if (textContainer.getVisibility() != View.VISIBLE) {
            textContainer.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
    		textContainer.setVisibility(View.VISIBLE);
    	} else {
            textContainer.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
    		textContainer.setVisibility(View.GONE);
    	}
    	
    	_viewDots.toggleDotsVisibility();
    }
   
    /**
     * On the first slide nothing happens. The dots get the old index before it changes.
     */
    protected void previous() {
    	if (_itemIndex > 0) {
			_viewDots.previous(_itemIndex);

			// Passing true makes the new slide enter from the left and the old one leave to the
			// right.
			_viewSwitcher.setInAnimation(AnimationUtils.makeInAnimation(this, true));
			_viewSwitcher.setOutAnimation(AnimationUtils.makeOutAnimation(this, true));

    		setIndex(_itemIndex - 1);
    		image.setIsSwipe(true);
    		// The switcher has only two children, so showPrevious brings in the same hidden view
    		// that setIndex just filled.
    		_viewSwitcher.showPrevious();
    	}
    }
  
    protected void next() {
    	// For example, with 5 items and index 4, the guard fails and the call does nothing.
    	if (_itemIndex < _itemList.size() - 1) {
			_viewDots.next(_itemIndex);

			_viewSwitcher.setInAnimation(AnimationUtils.makeInAnimation(this, false));
            _viewSwitcher.setOutAnimation(AnimationUtils.makeOutAnimation(this, false));

    		setIndex(_itemIndex + 1);
    		image.setIsSwipe(true);
    		_viewSwitcher.showNext();
    	}
    }
    
    /**
     * Always fills the hidden child, never the visible one, and the caller must then show it.
     */
    protected void setIndex(int index) {
        _itemIndex = index;               
        View slideView = _viewSwitcher.getNextView();
        // Kept so next and previous can flag the incoming slide's image as swiped.
        image = (LIImageView)slideView.findViewById(R.id.slide_item_image);
        TextView lead = (TextView)slideView.findViewById(R.id.slide_item_text);
        
        try {
        	// Clearing the old drawable stops the previous slide's picture from showing while the
        	// new one loads; an item with no image stays blank.
        	image.setImageDrawable(null);
        	if (LIUtils.hasValue(_itemList.get(_itemIndex).getImage())) {
        		URL url = new URL(_itemList.get(_itemIndex).getImage());
        		image.loadImageFromURL(url, getResources().getDrawable(R.drawable.loading_white));
			}
		} catch (MalformedURLException e) {
			Log.e(LISlideshowViewActivity.TYPE, e.getMessage(), e);
		}
        
        lead.setText(_itemList.get(_itemIndex).getSubtitle());
    }
    
    @Override
	public View makeView() {
        View slideView = _inflater.inflate(R.layout.li_slide_item, null);
        return slideView;
	}
        
    /**
     * Fling thresholds, compared with raw event coordinates and velocity. For example, a drag from
     * x=400 to x=250 (150 > 120) at -900 px/s (|-900| > 200), with vertical drift under 250, calls
     * next.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            toggleText();
            return true;
        }
               
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, float velocityY) {
            try {
                // A fling that drifts too far vertically is swallowed and does nothing.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return true;
            
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    next();
                }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                	previous();
                }
            } catch (Exception e) {
                // nothing
            }
            return false;
        }
    }
    
    public GestureDetector getGestureDetector() {     
        return _gestureDetector;
    }

    /**
     * Swipes and taps on the slides go to the gesture detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return _gestureDetector.onTouchEvent(event);
    }

	@Override
	protected void refresh() {
		super.refresh();
    	// Fills the hidden child for the current index and switches to it, so the first slide
    	// shown is the one from the application.
    	setIndex(_itemIndex);
    	_viewSwitcher.showNext();
	}
	
    /**
     * These setters do nothing while the dots view has not been found.
     */
    public void setShowDots(boolean showDots) {
		if(_viewDots != null) {
			if (showDots) {
				_viewDots.setVisibility(View.VISIBLE);
			} else {
				_viewDots.setVisibility(View.GONE);
			}
		}
	}

    public void setDotsBackground(int dotsBackground) {
        if(_viewDots != null) {
            _viewDots.setDotsBackground(dotsBackground);
        }
    }

    public void setDotsGradientBackground(boolean gradient) {
        if(_viewDots != null) {
            _viewDots.setDotsGradientBackground(gradient);
        }
    }
}
