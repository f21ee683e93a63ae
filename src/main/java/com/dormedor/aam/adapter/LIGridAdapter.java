/*
 * Binds LIListItem entries to grid cells inflated from a layout resource, and reuses each cell's
 * views through a GridCellView holder kept as the view tag. getView sizes and fills the thumbnail
 * from a locally found image or from a URL download. It shows or hides the title from adapter
 * settings and asks for the next page once endOfPage reports the end cells. The sizes, colours,
 * scale mode and paging checks all come from the LIAdapter base class.
 */
package com.dormedor.aam.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormedor.aam.R;
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;
import com.dormedor.aam.view.LIImageView;

import java.net.MalformedURLException;
import java.net.URL;

/***
 * GridAdapter personalizable en función del layout del fichero "li_grid_item.xml"
 * definido por él mismo.
 *
 */
public class LIGridAdapter extends LIAdapter<LIListItem> {
    private static final String TAG = "LIGridAdapter";
    /**
     * Created once from the constructor context and reused for every cell inflation in getView.
     */
    private LayoutInflater _inflater;

    public LIGridAdapter(Context context) {
        // Uses the compiled layout id directly, while the static getResource looks up the same
        // layout name through LIUtils.
        this(context, R.layout.li_grid_item);
    }


    public LIGridAdapter(Context context, int resource) {
        super(context, resource);
        _inflater = LayoutInflater.from(context);
    }



    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // hacemos la instancia del celdaview en caso de que no exista
        if (convertView == null) {
            convertView = _inflater.inflate(getResource(), null);
        }
        GridCellView holder;
        // A recycled view may carry no tag, so the holder is built whenever the tag is missing,
        // not only after a fresh inflate.
        if (convertView.getTag() == null) {
            holder = new GridCellView();
            holder.thumbnail = (LIImageView) convertView.findViewById(R.id.grid_item_thumbnail);
            holder.title = (TextView) convertView.findViewById(R.id.grid_item_title);
            convertView.setTag(holder);
        } else {
            holder = (GridCellView) convertView.getTag();
        }

        String thumbnailURI = getItem(position).getThumbnail();
        if (LIUtils.hasValue(thumbnailURI)) {
            holder.thumbnail.setVisibility(View.VISIBLE);
            try {
                ViewGroup.LayoutParams params = holder.thumbnail.getLayoutParams();
                // si el ancho no se permite definir a nivel de XML, lo hacemos desde aqui
                params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getThumbnailSizeWidth(), getContext()
                        .getResources().getDisplayMetrics());
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getThumbnailSizeHeight(), getContext()
                        .getResources().getDisplayMetrics());
                // configuramos el modo de visualizacion de la imagen
                if (getThumbnailContentMode() != null) {
                    holder.thumbnail.setScaleType(getThumbnailContentMode());
                }
                // An image found by the resource manager is used first; only when it returns null
                // is the default shown while the URL download runs.
                Drawable image = LIResourceManager.getImage(getContext(), thumbnailURI);
                if (image != null) {
                    holder.thumbnail.setDefaultImage(image);
                } else {
                    holder.thumbnail.setDefaultImage(getDefaultThumbnail());
                    // A string that is not a valid URL throws here after the default image is
                    // already set, so the cell keeps the default and the error is only logged.
                    URL thumbnailURL = new URL(thumbnailURI);
                    holder.thumbnail.loadImageFromURL(thumbnailURL);
                }
            } catch (MalformedURLException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        } else {
            holder.thumbnail.setVisibility(View.GONE);
        }
        // cargando el titulo
        if (isGridShowTitle() && LIUtils.hasValue(getItem(position).getTitle())) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(getItem(position).getTitle());
            holder.title.setTextColor(getGridTitleColor());
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getGridTitleFontSize());
        } else {
            holder.title.setVisibility(View.GONE);
        }
        // Checked on every bind, so binding the end cells calls loadNextPage; the base class
        // decides which position counts as the end.
        if (endOfPage(getCount(), position)) {
            loadNextPage();
        }
        return convertView;
    }


    // mantiene las referencias a las vistas del grid para evitar redibujarlas para cada celda
    static class GridCellView {
        LIImageView thumbnail;
        TextView title;
    }


    /**
     * Copies the current items into a new array in adapter order; an empty adapter gives an empty
     * array.
     */
    @Override
    public LIListItem[] getItemArray() {

        LIListItem[] array = new LIListItem[this.getCount()];
        for (int i = 0; i < this.getCount(); i++) {
            array[i] = this.getItem(i);
        }
        return array;
    }

    /**
     * Resolves the layout id from its name through LIUtils instead of the compiled R constant.
     */
    public static int getResource(Context context) {
        return LIUtils.getResourceID(context, "li_grid_item", LIUtils.LIResourceType.LAYOUT);
    }

}
