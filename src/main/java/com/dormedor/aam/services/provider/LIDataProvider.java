/*
 * Base class of the background loaders. execute() runs doInBackground, which calls the subclass's
 * load and maps exceptions to an ErrorMessage through fail. onPostExecute then calls dataError if
 * an error was recorded, otherwise dataReady with the result. errorMessage is the state shared
 * between the background step and the main-thread step, so load signals failure by calling fail
 * and returning null. download gives subclasses the URL's body as bytes, using the configured
 * timeouts.
 */
package com.dormedor.aam.services.provider;

import android.content.Context;
import android.os.AsyncTask;

import com.dormedor.aam.util.Log;

import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Loads data in the background: execute() runs load() off the main thread, then hands the result
 * (dataReady) or the error (dataError) over on the main thread.
 */
public abstract class LIDataProvider<T> extends AsyncTask<Void, Void, T> {

	private static final String TAG = LIDataProvider.class.getName();

	/** Timeout in ms used when none (or 0) is set */
	private static final int DEFAULT_TIMEOUT = 30000;

	public static enum ErrorMessage {
		/** Connecting or reading took longer than the timeout */
		TIMEOUT,
		/** No connection, unknown host or an HTTP error status */
		CONNECTION,
		/** The response could not be parsed */
		PARSE,
		/** Nothing to load: no URL (and no cache name), or an empty response */
		EMPTY
	}

	/**
	 * Protected so that load implementations can reach files and resources.
	 */
	protected Context context;
	private URL url;
	private String cacheName;
	private boolean ignoreCache;
	private String encoding;
	private int timeoutConnection;
	private int timeoutSocket;
	/**
	 * Set only through fail. A non-null value makes onPostExecute report an error even if load
	 * also returned data.
	 */
	private ErrorMessage errorMessage;

	public LIDataProvider(Context context) {
		this.context = context;
	}

	/**
	 * Runs in the background. Returns the data, or null after setting an error with fail().
	 */
	protected abstract T load() throws IOException, XmlPullParserException;

	/** Main thread: load() has returned data */
	protected abstract void dataReady(T data);

	/** Main thread: load() has failed */
	protected abstract void dataError(ErrorMessage message);

	@Override
	protected T doInBackground(Void... params) {
		try {
			return load();
		} catch (SocketTimeoutException e) {
			fail(ErrorMessage.TIMEOUT);
			Log.e(TAG, e.getMessage(), e);
		} catch (XmlPullParserException e) {
			fail(ErrorMessage.PARSE);
			Log.e(TAG, e.getMessage(), e);
		} catch (IOException e) {
			fail(ErrorMessage.CONNECTION);
			Log.e(TAG, e.getMessage(), e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(T result) {
		// An error takes priority over the result. A null result without an error reaches
		// dataReady as null.
		if (errorMessage != null) {
			dataError(errorMessage);
		} else {
			dataReady(result);
		}
	}

	/**
	 * Returns null so that a load can end with return fail(...).
	 */
	protected T fail(ErrorMessage message) {
		errorMessage = message;
		return null;
	}

	/**
	 * The whole body at the URL, read with the connection and socket timeouts. Null after fail()
	 * when there is no URL or the body is empty; an HTTP status from 400 up throws.
	 */
	protected byte[] download() throws IOException {
		if (url == null) {
			fail(ErrorMessage.EMPTY);
			return null;
		}
		URLConnection connection = url.openConnection();
		// Example: a timeoutConnection of 0 gives 30000 ms, and 5000 gives 5000 ms.
		connection.setConnectTimeout(timeoutConnection > 0 ? timeoutConnection : DEFAULT_TIMEOUT);
		connection.setReadTimeout(timeoutSocket > 0 ? timeoutSocket : DEFAULT_TIMEOUT);
		// getResponseCode sends the request. A status of 400 or more throws, which doInBackground
		// maps to CONNECTION.
		if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() >= 400) {
			throw new IOException("HTTP " + ((HttpURLConnection) connection).getResponseCode() + " for " + url);
		}
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
		}
		// Zero bytes counts as EMPTY rather than handing an empty document to the parser.
		if (out.size() == 0) {
			fail(ErrorMessage.EMPTY);
			return null;
		}
		return out.toByteArray();
	}

	public URL getUrl() {
		return url;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	public String getCacheName() {
		return cacheName;
	}

	/**
	 * Name the loaded data is cached under; null caches nothing.
	 */
	public void setCacheName(String cacheName) {
		this.cacheName = cacheName;
	}

	public boolean isIgnoreCache() {
		return ignoreCache;
	}

	/**
	 * True loads from the URL even when a cached copy exists.
	 */
	public void setIgnoreCache(boolean ignoreCache) {
		this.ignoreCache = ignoreCache;
	}

	public String getEncoding() {
		return encoding;
	}

	/**
	 * Character encoding of the response; null takes the one the document declares.
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/** In ms; 0 or less uses the default */
	public void setTimeoutConnection(int timeoutConnection) {
		this.timeoutConnection = timeoutConnection;
	}

	/** In ms; 0 or less uses the default */
	public void setTimeoutSocket(int timeoutSocket) {
		this.timeoutSocket = timeoutSocket;
	}
}
