/*
 * Binds LIListItem entries to list rows, caching each row's views in a ListCellView holder.
 * getView then runs a fixed sequence of draw steps for height, thumbnail, title, subtitle,
 * background and accessory image. The draw steps are protected so a subclass can change one part
 * of a row, and each skips a view the row layout does not contain. Sizes, colours and images come
 * from the LIAdapter base class. A section index maps section strings to positions through
 * setSections and setIndexer.
 */
package com.dormedor.aam.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormedor.aam.R;
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;
import com.dormedor.aam.view.LIImageView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class LIListAdapter extends LIAdapter<LIListItem> {
	private static final String TAG = LIListAdapter.class.getName();

	public LIListAdapter(Context context) {
		this(context, R.layout.li_list_item);
	}

	public LIListAdapter(Context context, int resource) {
		super(context, resource);
	}

	public void setColumns(List<Boolean> columnsOrder, List<Integer> columnsWidth){	

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListCellView holder;
		// hacemos la instancia del celdaview en caso de que no exista
		if (convertView == null || convertView.getTag() == null) {
			convertView = getInflater().inflate(getResource(), null);
			holder = new ListCellView();
			holder.thumbnail = (LIImageView) convertView.findViewById(R.id.list_item_thumbnail);
			holder.title = (TextView) convertView.findViewById(R.id.list_item_title);
			holder.subtitle = (TextView) convertView.findViewById(R.id.list_item_subtitle);
			holder.accessoryImage = (ImageView) convertView.findViewById(R.id.list_item_accessory_image);
			convertView.setTag(holder);
		} else {
			holder = (ListCellView) convertView.getTag();
		}
		LIListItem item = this.getItem(position);
		// Every setting is applied again on each bind because rows are recycled and would
		// otherwise keep the state of the item they showed before.
		drawCellHeight(convertView);
		drawThumbnail(holder, item);
		drawTitle(holder, item);
		drawSubtitle(holder, item);
		drawBackgroundImage(convertView, position);
		drawAccessoryImage(holder);
		return convertView;
	}

	protected void drawCellHeight(View convertView) {

		// Builds new params on each call with full parent width and a height converted from dip; a
		// cell height of 50 dip at density 1.5 gives 75 px.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getCellHeight(), getContext().getResources().getDisplayMetrics()));
		convertView.setLayoutParams(params);

	}

	protected void drawAccessoryImage(ListCellView holder) {
		if (holder.accessoryImage != null) {
			if (getCellAccessoryImage() != null) {
				holder.accessoryImage.setVisibility(View.VISIBLE);
				holder.accessoryImage.setImageDrawable(getCellAccessoryImage());
			} else {
				holder.accessoryImage.setVisibility(View.GONE);
			}
		}
	}

	@SuppressWarnings("deprecation")
	protected void drawBackgroundImage(View convertView, int position) {
		// A non-zero drawable resource id overrides the alternating colours; zero means no
		// background image is set.
		if (getCellBackgroundImage() != 0) {
			convertView.setBackgroundDrawable(getContext().getResources().getDrawable(getCellBackgroundImage()));
		} else {
			// Positions 0, 2 and 4 take the even colour and 1, 3 and 5 the odd one, counted within
			// this adapter.
			if (position % 2 == 0)
				convertView.setBackgroundColor(getEvenColor());
			else
				convertView.setBackgroundColor(getOddColor());
		}
	}

	protected void drawSubtitle(ListCellView holder, LIListItem item) {
		if (holder.subtitle != null) {
			// Hidden when the adapter hides subtitles or the item has none, so a recycled row
			// cannot show an old subtitle.
			if (isCellHideSubtitle() || !LIUtils.hasValue(item.getSubtitle())) {
				holder.subtitle.setVisibility(View.GONE);
			} else {
				holder.subtitle.setVisibility(View.VISIBLE);
				holder.subtitle.setText(item.getSubtitle());
				holder.subtitle.setTextColor(getCellSubtitleColor());
				holder.subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, getCellSubtitleFontSize());
			}
		}
	}

	protected void drawTitle(ListCellView holder, LIListItem item) {
		if (holder.title != null) {
			if (!LIUtils.hasValue(item.getTitle())) {
				holder.title.setVisibility(View.GONE);
			} else {
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setText(item.getTitle());
				holder.title.setTextColor(getCellTitleColor());
				// Title and subtitle sizes are set in sp, so they follow the user's font scale,
				// unlike the dip sizes used for the thumbnail and the row height.
				holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, getCellTitleFontSize());
			}
		}
	}

	protected void drawThumbnail(ListCellView holder, LIListItem item) {

		if (holder.thumbnail != null) {
			if (isShowThumbnail()) {
				// ajustamos el tamaño del thumbnail
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.thumbnail.getLayoutParams();
				params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						getThumbnailSizeWidth(), getContext().getResources().getDisplayMetrics());
				params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						getThumbnailSizeHeight(), getContext().getResources().getDisplayMetrics());
				holder.thumbnail.setLayoutParams(params);
				// The default image is set before any load, so the cell shows it until a download
				// finishes or when the thumbnail string is not a URL.
				holder.thumbnail.setDefaultImage(getDefaultThumbnail());
				// configuramos el modo de visualizacion de la imagen
				if (getThumbnailContentMode() != null) {
					holder.thumbnail.setScaleType(getThumbnailContentMode());
				}
				if (LIUtils.hasValue(item.getThumbnail())) {
					URL thumbnailURL = null;
					try {
						// A value that parses as a URL is downloaded; any other value leaves
						// thumbnailURL null and falls through to the local lookup below.
						thumbnailURL = new URL(item.getThumbnail());
						holder.thumbnail.loadImageFromURL(thumbnailURL);

					} catch (MalformedURLException e) {
						Log.d(TAG, e.getMessage(), e);
					}
					if(thumbnailURL==null){
						// Reached only for strings that are not URLs; if the lookup finds nothing,
						// the default image stays.
						Drawable thumbnail = LIResourceManager.getImage(getContext(), item.getThumbnail());

						if (thumbnail != null) {
							holder.thumbnail.setImageDrawable(thumbnail);
						}
					}

				}
				holder.thumbnail.setVisibility(View.VISIBLE);
			} else {
				holder.thumbnail.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Row view cache kept in the tag; the view fields are null when the layout lacks that view,
	 * which the draw steps check for.
	 */
	protected static class ListCellView {
		public int backgroundColor;
		public Drawable backgroundImage;

		public LIImageView thumbnail;
		public TextView title;
		public TextView subtitle;
		public ImageView accessoryImage;
	}

	/**
	 * Copies the items in adapter order into a new array; an empty adapter gives an empty array.
	 */
	@Override
	public LIListItem[] getItemArray() {

		LIListItem[] array = new LIListItem[this.getCount()];
		for (int i = 0; i < this.getCount(); i++) {
			array[i] = this.getItem(i);
		}
		return array;
	}

	//gestion de sections

	private  String[] indexSections;
	/**
	 * Maps each section string to a list position, supplied by the caller through setIndexer.
	 */
	private  HashMap<String, Integer> indexer;

	public void setIndexer(HashMap<String, Integer> indexer) {
		this.indexer = indexer;
	}

	public void setSections(String[] sections) {
		this.indexSections = sections;
	}

	/**
	 * Takes the section string at that index and returns its position from the indexer; with
	 * sections {"A","B"} and an indexer of A to 0 and B to 5, section 1 gives 5. Both setters must
	 * have been called, and each section string must be a key in the indexer.
	 */
	public int getPositionForSection(int section) {
		String letter = indexSections[section];
		return indexer.get(letter);
	}

	public int getSectionForPosition(int position) {

		return 0;
	}

	public Object[] getSections() {
		return indexSections;
	}
}
