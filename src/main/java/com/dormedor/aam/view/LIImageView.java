/*
 * Every load records its URL in _url. A picture that LIResourceManager returns is shown at once;
 * otherwise a new thread downloads and decodes it and posts the result to the main thread, where
 * it is shown only if _url still matches. setDefaultImage() clears _url, so it also discards any
 * download still running. setIsSwipe() marks the next downloaded picture to fade in.
 */
package com.dormedor.aam.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * An ImageView that loads its picture from a URL on a background thread. Until the picture
 * arrives (or when it can't be loaded) it shows the loading image, by default the default image.
 * Only the last URL asked for is shown, so a recycled list row never gets an earlier row's picture.
 */
public class LIImageView extends ImageView {

	private static final String TAG = "LIImageView";

	private Drawable _defaultImage;
	private String _url;
	private boolean _isSwipe;

	public LIImageView(Context context) {
		super(context);
	}

	public LIImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LIImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Shown at once and whenever a URL can't be loaded.
	 */
	public void setDefaultImage(Drawable defaultImage) {
		_defaultImage = defaultImage;
		_url = null;
		setImageDrawable(defaultImage);
	}

	public void loadImageFromURL(URL url) {
		loadImageFromURL(url, _defaultImage);
	}

	/**
	 * A copy already downloaded (e.g. a favorite's) is shown at once; otherwise the loading image
	 * is shown while the picture downloads.
	 */
	public void loadImageFromURL(final URL url, Drawable loadingImage) {
		final String address = url.toString();
		_url = address;
		Drawable cached = LIResourceManager.getImage(getContext(), address);
		if (cached != null) {
			setImageDrawable(cached);
			return;
		}
		setImageDrawable(loadingImage);
		// Views may only be changed on the main thread, so the result goes back through a Handler
		// on the main looper.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final Bitmap bitmap = download(url);
				mainHandler.post(new Runnable() {
					public void run() {
						// Compares against the address of this call; a later load or
						// setDefaultImage() has replaced _url, so this result is dropped.
						if (address.equals(_url)) {
							showImage(bitmap);
						}
					}
				});
			}
		}).start();
	}

	private void showImage(Bitmap bitmap) {
		// decodeStream gives null for data that is not an image, and download gives null on I/O
		// errors; both show the default image, not the loading image.
		if (bitmap == null) {
			setImageDrawable(_defaultImage);
			return;
		}
		setImageBitmap(bitmap);
		// a slide reached by a swipe fades its picture in
		if (_isSwipe) {
			startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
			// Reset so only the first downloaded picture after setIsSwipe(true) fades; a cached
			// picture is shown without touching the flag.
			_isSwipe = false;
		}
	}

	private static Bitmap download(URL url) {
		try {
			InputStream in = url.openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.d(TAG, e.getMessage(), e);
			return null;
		}
	}

	public void setIsSwipe(boolean isSwipe) {
		_isSwipe = isSwipe;
	}
}
