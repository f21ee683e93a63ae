/*
 * Base ArrayAdapter for the app's list and grid screens. It keeps the row layout id and an
 * inflater for subclasses. Almost all of its getters forward a display setting from the hosting
 * activity, chosen by instanceof checks on the context. When the context is not of the expected
 * activity type, they return a neutral default (0, false or null), so subclasses must cope with
 * those defaults. Paging is delegated to an optional ILIPagerProvider that subclasses trigger
 * through endOfPage and loadNextPage.
 */
package com.dormedor.aam.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dormedor.aam.R;
import com.dormedor.aam.activity.LIGalleryViewActivity;
import com.dormedor.aam.activity.LIListViewActivity;
import com.dormedor.aam.activity.LIVerticalTableViewActivity;
import com.dormedor.aam.services.provider.ILIPagerProvider;

/**
 *Clase adaptadora de las vistas contenido
 */
public abstract class LIAdapter<T> extends ArrayAdapter<T> {
	
	/**
	 * Optional provider. While it is null, loadNextPage does nothing.
	 */
	private ILIPagerProvider pagerHandler;
	/**
	 * The context passed at construction. All the display-setting getters inspect it to find the
	 * hosting activity.
	 */
	private Context _context;
	private int _resource;
		
	private LayoutInflater _inflater;

	/**
	 * Constructores, proporcionando el contexto y el id del recurso
	 */
	public LIAdapter(Context context) {
		// Uses li_list_item as the row layout when no resource is given.
		this(context, R.layout.li_list_item);
	}
	
	public LIAdapter(Context context,int resource) {
		super(context, resource);
		_resource = resource;
		_context = context;
		_inflater = LayoutInflater.from(context);		
	}
	
	/*
	 * Conjunto de metodos para configurarar las celdas de la lista
	 */
	
	public boolean isShowThumbnail() {
		if (_context instanceof LIVerticalTableViewActivity) {
			return ((LIVerticalTableViewActivity)_context).isShowThumbnail();
		}
		return false;
	}
	
	public int getOddColor() {
		if (_context instanceof LIVerticalTableViewActivity) {
			return ((LIVerticalTableViewActivity)_context).getOddColor();
		}
		return 0;
	}
	
	public int getEvenColor() {
		if (_context instanceof LIVerticalTableViewActivity) {
			return ((LIVerticalTableViewActivity)_context).getEvenColor();
		}
		return 0;
	}
	
	public String getCellViewClass() {
		if (_context instanceof LIVerticalTableViewActivity) {
			return ((LIVerticalTableViewActivity)_context).getCellViewClass();
		}
		return null;
	}
	public String getHeaderViewClass() {
		if (_context instanceof LIVerticalTableViewActivity) {
			return ((LIVerticalTableViewActivity)_context).getHeaderViewClass();
		}
		return null;
	}
	
	public int getCellHeight() {
		if (_context instanceof LIVerticalTableViewActivity) {
			return ((LIVerticalTableViewActivity)_context).getCellHeight();
		}
		return 0;
	}
	
	public int getCellTitleColor() {
		if (_context instanceof LIVerticalTableViewActivity) {
			return ((LIVerticalTableViewActivity)_context).getCellTitleColor();
		}
		return 0;
	}
	
	public boolean isCellHideSubtitle() {
		if (_context instanceof LIVerticalTableViewActivity) {
			return ((LIVerticalTableViewActivity)_context).isCellHideSubtitle();
		}
		return false;
	}
	
	public int getCellSubtitleColor() {
		if (_context instanceof LIVerticalTableViewActivity) {
			return ((LIVerticalTableViewActivity)_context).getCellSubtitleColor();
		}
		return 0;
	}
	
	public float getCellTitleFontSize() {
		if (_context instanceof LIVerticalTableViewActivity) {
			return ((LIVerticalTableViewActivity)_context).getCellTitleFontSize();
		}
		return 0;
	}
	
	public float getCellSubtitleFontSize() {
		if (_context instanceof LIVerticalTableViewActivity) {
			return ((LIVerticalTableViewActivity)_context).getCellSubtitleFontSize();
		}
		return 0;
	}
	
	public int getCellBackgroundImage() {
		if (_context instanceof LIVerticalTableViewActivity) {
			return ((LIVerticalTableViewActivity)_context).getCellBackgroundImage();
		}
		return 0;
	}
	
	public Drawable getCellAccessoryImage() {
		if (_context instanceof LIVerticalTableViewActivity) {
			return ((LIVerticalTableViewActivity)_context).getCellAccessoryImage();
		}
		return null;
	}
	
	/**
	 * The grid settings come only from an LIGalleryViewActivity.
	 */
	public boolean isGridShowTitle(){
		if(_context instanceof LIGalleryViewActivity){
			return ((LIGalleryViewActivity)_context).isGridShowTitle();
		}
		return false;
	}
	
	public int getGridTitleColor(){
		if(_context instanceof LIGalleryViewActivity){
			return ((LIGalleryViewActivity)_context).getGridTitleColor();
		}
		return 0;
	}
	
	public int getGridTitleFontSize(){
		if(_context instanceof LIGalleryViewActivity){
			return ((LIGalleryViewActivity)_context).getGridTitleFontSize();
		}
		return 0;
	}
	
	public ImageView.ScaleType getThumbnailContentMode(){
		// The gallery activity is checked first here, while the two methods below check the list
		// activity first. A context matching both types gets its value from whichever class is
		// tested first.
		if(_context instanceof LIGalleryViewActivity){
			return ((LIGalleryViewActivity)_context).getThumbnailContentMode();
		}else if(_context instanceof LIListViewActivity){
			return ((LIListViewActivity)_context).getThumbnailContentMode();
		}
		return null;
	}
	
	public Drawable getDefaultThumbnail(){
		if(_context instanceof LIListViewActivity){
			return ((LIListViewActivity)_context).getDefaultThumbnail();
		}else if(_context instanceof LIGalleryViewActivity){
			return ((LIGalleryViewActivity)_context).getDefaultThumbnail();
		}
		return null;
	}
	
	public int getThumbnailSizeWidth(){
		if(_context instanceof LIListViewActivity){
			return ((LIListViewActivity)_context).getThumbnailSizeWidth();
		}else if(_context instanceof LIGalleryViewActivity){
			return ((LIGalleryViewActivity)_context).getThumbnailSizeWidth();
		}
		return 0;
	}
	
    public int getThumbnailSizeHeight(){
    	if(_context instanceof LIListViewActivity){
			return ((LIListViewActivity)_context).getThumbnailSizeHeight();
		}else if(_context instanceof LIGalleryViewActivity){
			return ((LIGalleryViewActivity)_context).getThumbnailSizeHeight();
		}
    	return 0;
    }
	
	/**
	 * Returns the host activity's view identifier as a String. It is distinct from ArrayAdapter's
	 * getView(int, View, ViewGroup).
	 */
	public String getView() {
		if (_context instanceof LIListViewActivity) {
			return ((LIListViewActivity)_context).getView();
		} else if (_context instanceof LIGalleryViewActivity) {
			return ((LIGalleryViewActivity)_context).getView();
		}
		return null;
	}

	public abstract T[] getItemArray();
		
	/**
	 * True when position is the last index. Example: with 10 elements, position 9 gives true and
	 * position 8 gives false.
	 */
	protected boolean endOfPage(int elements, int position){
		return ((elements - 1) == position );
	}
	
	/**
	 * Carga la siguiente pagina en el adaptador
	 */
	protected void loadNextPage(){
		if (getPagerHandler()!=null) {
			getPagerHandler().loadNextPage();
		}
	}
	
	// Getters and Setters
	
	public int getResource() {
		return _resource;
	}
	
	public LayoutInflater getInflater() {
		return _inflater;
	}

	public ILIPagerProvider getPagerHandler() {
		return pagerHandler;
	}

	public void setPagerHandler(ILIPagerProvider pagerHandler) {
		this.pagerHandler = pagerHandler;
	}
	
	/**
	 * Unlike the getters above, this and getHeaderView cast without checking, so they throw
	 * ClassCastException unless the context is an LIVerticalTableViewActivity.
	 */
	public int[] getPosYView(){
		return ((LIVerticalTableViewActivity)_context).getYTitleBar();
	}
	
	public RelativeLayout getHeaderView() {
		return ((LIVerticalTableViewActivity)_context).getHeaderView();
	}
}
