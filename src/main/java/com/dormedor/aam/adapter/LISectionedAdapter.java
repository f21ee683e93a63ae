/*
 * Joins several LIListAdapter sections into one flat list, optionally with a header row in front
 * of each section. Every position method walks the sections in order, subtracting each section's
 * size until the position falls inside one, then calls that section's adapter with the local
 * offset. getView also keeps a featured header filled with the caption of the section scrolled
 * past the top, sharing antSection and itemHeader across calls. add routes items to a section by
 * feed category, and the SectionIndexer calls go to the first section's adapter.
 */
package com.dormedor.aam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dormedor.aam.R;
import com.dormedor.aam.activity.LIVerticalTableViewActivity;
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.model.list.feed.LIFeedItem;
import com.dormedor.aam.util.LIUtils;

import java.util.ArrayList;
import java.util.List;

public class LISectionedAdapter extends LIAdapter<Object> implements SectionIndexer {

    private static int TYPE_SECTION_HEADER = 0;

    protected List<LISection> sections = new ArrayList<LISection>();

    private boolean _showSectionHeader = false;
    private boolean _showFeaturedHeader = true;

    // controla la sección mostrada en la cabecera destacada
    protected int antSection = -1;
    /**
     * Last header row built in getView; its screen position is measured on later binds, and it is
     * hidden when the featured header takes over.
     */
    protected RelativeLayout itemHeader = null;

    public LISectionedAdapter(Context context) {
        super(context);
    }

    public LISectionedAdapter(Context context, int resource) {
        super(context, resource);
    }

    public void addSection(String section, LIListAdapter adapter) {
        sections.add(new LISection(section, adapter));
    }

    @Override
    public void clear() {
        // Clears the base adapter's items and drops the section list; the section adapters are
        // dropped, not emptied.
        super.clear();
        sections.clear();
    }

    @Override
    public Object getItem(int position) {
        // With headers on and sections of 3 and 2 items, position 0 is the first LISection, 1 to 3
        // are its items 0 to 2, 4 is the second LISection and 5 is its item 0. Without headers,
        // position 3 is item 0 of the second section. A position past the end gives null.
        Object result = null;
        for (LISection section : this.sections) {
            if (isShowSectionHeader()) {
                if (position == 0) {
                    result = section;
                    break;
                }
                int size = section.getAdapter().getCount() + 1;
                if (position >= size) {
                    position -= size;
                } else {
                    result = section.getAdapter().getItem(position - 1);
                    break;
                }
            } else {
                int size = section.getAdapter().getCount();
                if (position >= size) {
                    position -= size;
                } else {
                    result = section.getAdapter().getItem(position);
                    break;
                }
            }

        }
        return result;
    }

    @Override
    public void remove(Object object) {
        for (LISection section : this.sections) {
            // The object is offered to every section's adapter, so it must be an LIListItem.
            section.getAdapter().remove((LIListItem) object);
        }
        notifyDataSetChanged();
    }

    @Override
    public void add(Object object) {
        // Stays in use when no caption matches the category; when several captions match, the last
        // one wins.
        LISection sec = new LISection();

        // Only LIFeedItem objects are stored; anything else is ignored, but the list is still
        // refreshed.
        if (object instanceof LIFeedItem) {
            if (LIUtils.hasValue(((LIFeedItem) object).getCategory())) {
                for (LISection section : this.sections) {
                    if (section.getCaption().equals(((LIFeedItem) object).getCategory())) {
                        sec = section;
                    }
                }
            } else {
                // Items without a category go to the first section, so at least one section must
                // exist.
                sec = this.sections.get(0);
            }
            sec.getAdapter().add((LIListItem) object);
        }
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        int total = 0;
        for (LISection section : this.sections) {
            if (isShowSectionHeader()) {
                total += 1; // add one for the header
                total += section.getAdapter().getCount();
            } else {
                total += section.getAdapter().getCount();
            }
        }
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // One shared header type plus each section adapter's own types, so each section gets its
        // own range of type numbers.
        int total = 1; // add one for the header
        for (LISection section : this.sections) {
            total += section.getAdapter().getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Types of a section are shifted by 1 plus the type counts of the sections before it,
        // which keeps them clear of header type 0; -1 means the position is out of range.
        int typeOffset = TYPE_SECTION_HEADER + 1; // start counting from here
        for (LISection section : this.sections) {
            if (isShowSectionHeader()) {
                if (position == 0) {
                    return TYPE_SECTION_HEADER;
                }
                int size = section.getAdapter().getCount() + 1;
                if (position >= size) {
                    position -= size;
                    typeOffset += section.getAdapter().getViewTypeCount();
                } else {
                    return typeOffset + section.getAdapter().getItemViewType(position - 1);
                }
            } else {
                int size = section.getAdapter().getCount();
                if (position >= size) {
                    position -= size;
                    typeOffset += section.getAdapter().getViewTypeCount();
                } else {
                    return typeOffset + section.getAdapter().getItemViewType(position);
                }
            }
        }
        return -1;
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows report type 0 and so cannot be clicked.
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionIndex = 0;
        for (int sPosition = 0; sPosition < sections.size(); sPosition++) {
            LISection section = sections.get(sPosition);
            if (isShowSectionHeader()) {
                if (position == 0) {
                    // header
                    itemHeader = (RelativeLayout) getHeaderListView(section.getCaption());

                    // The first header is hidden when the featured header is already showing and
                    // featured headers are on, so the caption does not appear twice.
                    if (getHeaderView().getVisibility() == View.VISIBLE && sPosition == 0 && isShowFeaturedHeader()) {
                        LIUtils.hideView(itemHeader);
                    }

                    return itemHeader;

                } else {
                    if (itemHeader != null && isShowFeaturedHeader()) {
                        int[] location = new int[2];
                        itemHeader.getLocationOnScreen(location);

                        // When the last header row is above the top edge given by the two
                        // getPosYView values added together, and the section differs from the one
                        // last featured, the featured header switches to this section's caption.
                        // antSection stops this from repeating on every bind.
                        if (location[1] < getPosYView()[0] + getPosYView()[1] && antSection != sectionIndex) {
                            addFeaturedHeader(section.getCaption());
                            antSection = sectionIndex;
                        }
                    }
                    int size = section.getAdapter().getCount() + 1;
                    if (position < size) {
                        View view = section.getAdapter().getView(position - 1, convertView, parent);
                        // The context must be an LIVerticalTableViewActivity; the next page is not
                        // requested while its refresh is running.
                        if (endOfPage(section.getAdapter().getCount(), position - 1) && !((LIVerticalTableViewActivity) getContext()).getRefresh().isRefreshing()) {
                            loadNextPage();
                        }
                        return view;
                    } else {
                        position -= size;
                    }

                }
            } else {
                int size = section.getAdapter().getCount();
                if (position < size) {
                    View view = section.getAdapter().getView(position, convertView, parent);
                    
                    if (endOfPage(section.getAdapter().getCount(), position) && !((LIVerticalTableViewActivity) getContext()).getRefresh().isRefreshing()) {
                        loadNextPage();
                    }
                    return view;
                } else {
                    position -= size;
                }
            }


            // Counts sections passed over, for comparison with antSection.
            sectionIndex++;
        }
        return null;
    }

    /**
     * Reuses the title view if the featured header already has one, or adds a new header view;
     * then shows it and hides the inline header it replaces.
     */
    protected void addFeaturedHeader(String caption) {
        TextView text = (TextView) getHeaderView().findViewById(R.id.list_item_header_title);
        if (text == null) {
            getHeaderView().addView(getHeaderListView(caption));
        } else {
            text.setText(caption);
        }
        getHeaderView().setVisibility(View.VISIBLE);
        LIUtils.hideView(itemHeader);
    }

    protected View getHeaderListView(String sTitle) {
        RelativeLayout itemHeader = (RelativeLayout) getInflater().inflate(R.layout.li_list_item_header, null);
        TextView text = (TextView) itemHeader.findViewById(R.id.list_item_header_title);
        if (text != null) {
            text.setText(sTitle);
        }
        return itemHeader;
    }

    @Override
    public long getItemId(int position) {
        // The flat position serves as the id, so an item's id changes when rows before it are
        // added or removed.
        return position;
    }

    public boolean isShowSectionHeader() {
        return _showSectionHeader;
    }

    public void setShowSectionHeader(boolean showSectionHeader) {
        this._showSectionHeader = showSectionHeader;
    }

    public boolean isShowFeaturedHeader() {
        return _showFeaturedHeader;
    }

    public void setShowFeaturedHeader(boolean _showFeaturedHeader) {
        this._showFeaturedHeader = _showFeaturedHeader;
    }

    @Override
    public Object[] getItemArray() {
        // Flat copy in getItem order, including the LISection objects at header rows when headers
        // are shown.
        Object[] array = new Object[this.getCount()];
        for (int i = 0; i < this.getCount(); i++) {
            array[i] = this.getItem(i);
        }
        return array;

    }

    // obtiene array de todos los objetos del listado secciones y de sus adaptadores
    public LIListItem[] getListItemArray() {
        // Collects only the items, section by section, without header entries.
        List<LIListItem> items = new ArrayList<LIListItem>();

        for (int i = 0; i < this.sections.size(); i++) {
            LISection section = this.sections.get(i);
            for (LIListItem item : section.getAdapter().getItemArray()) {
                items.add(item);
            }
        }
        return items.toArray(new LIListItem[items.size()]);
    }

    /**
     * Searches sections in order and stops at the one whose caption equals the unknown-category
     * string. If the item is in section i, i + 1 is subtracted, so position 7 in section 1 gives
     * 5. If it is not found first, the position comes back unchanged.
     */
    public int getFixPosition(LIListItem item, int position) {
        for (int i = 0; i < this.sections.size(); i++) {
            LISection section = this.sections.get(i);

            if (getContext().getString(R.string.unknown_category).equals(section.getCaption())) {
                break;
            }

            for (LIListItem itemListado : section.getAdapter().getItemArray()) {
                if (item.equals(itemListado)) {

                    position = position - (i + 1);
                    return position;
                }
            }
        }

        return position;
    }

    public List<LISection> getLISections() {
        return this.sections;
    }

    public void setLISections(List<LISection> aSecciones) {
        // Stores the given list itself, so later add, remove and clear calls change the caller's
        // list.
        this.sections = aSecciones;
    }

    @Override
    public int getPositionForSection(int section) {
      
    	// All three SectionIndexer calls go to the first section's adapter, so at least one
    	// section must exist, and that adapter's section index is used for the whole list.
    	return getLISections().get(0).getAdapter().getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {

    	return getLISections().get(0).getAdapter().getSectionForPosition(position);
    }

    @Override
    public Object[] getSections() {

    	return getLISections().get(0).getAdapter().getSections();
    }
    

}
