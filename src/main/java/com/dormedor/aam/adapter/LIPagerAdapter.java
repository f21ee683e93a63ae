/*
 * Supplies a fixed number of ViewPager pages, each inflated from the same layout and filled by an
 * ILIPagerSlideshowProvider. instantiateItem and destroyItem keep a list of the positions that
 * currently have a view, in creation order, which getRealPosition reads. setPagerHandler must be
 * called before the pager builds its first page.
 */
package com.dormedor.aam.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.dormedor.aam.R;
import com.dormedor.aam.services.provider.ILIPagerSlideshowProvider;

import java.util.ArrayList;
import java.util.List;

public class LIPagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * Page count, fixed when the adapter is constructed; the one-argument constructor passes 1.
     */
    private int count = 1;
    /**
     * Positions that have a live page, in the order they were instantiated.
     */
    private List<Integer> positions;
    private ILIPagerSlideshowProvider pagerHandler;

    public LIPagerAdapter(Context context) {
        this(context, 1);
    }

    public LIPagerAdapter(Context context, int count) {
        this.context = context;
        this.count = count;
        positions = new ArrayList<Integer>();
    }
    
    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
        // Removes by value; Integer.valueOf selects remove(Object) rather than remove(int index).
        positions.remove(Integer.valueOf(position));
    }

    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        View view = makeView();
        positions.add(Integer.valueOf(position));
        // The handler sets the view up before it is attached to the pager and loads content for
        // the position after.
        getPagerHandler().initView(view);
        ((ViewPager) collection).addView(view);
        getPagerHandler().loadView(view, position);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is the match.
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {

        return null;
    }

    @Override
    public void startUpdate(View container) {

    }

    /**
     * Returns an index in creation order, not a page number: with pages 2, 3 and 1 created,
     * getRealPosition(1) is 2, and a position with no live page gives -1.
     */
    public int getRealPosition(int position) {
        return positions.indexOf(position);
    }

    public void setPagerHandler(ILIPagerSlideshowProvider pagerHandler) {
        this.pagerHandler = pagerHandler;
    }

    public ILIPagerSlideshowProvider getPagerHandler() {
        return pagerHandler;
    }

    public View makeView() {
    	return LayoutInflater.from(context).inflate(R.layout.li_html_view_activity,null);
    }

}
