/*
 * Groups stateless static helpers. The hasValue family decides what counts as empty for strings,
 * numbers, objects and indices. Resource lookups go through getResourceID, which getI18NString and
 * getDrawable build on. Stream reading, hashing and sharing wrap platform I/O, and the date
 * helpers format and parse feed dates. Failures that are caught are logged through Log under TAG.
 */
package com.dormedor.aam.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;

import com.dormedor.aam.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers shared by the framework: value checks, resources by name, dates, streams.
 */
public class LIUtils {

	private static final String TAG = LIUtils.class.getName();

	/** Resource types that can be looked up by name */
	public static enum LIResourceType {
		STRING, DRAWABLE, LAYOUT
	}

	/** Date formats tried by parseRSSDate: RFC 822 (RSS) first, then ISO 8601 (Atom, dc:date) */
	private static final String[] RSS_DATE_FORMATS = {
		"EEE, dd MMM yyyy HH:mm:ss Z",
		"EEE, dd MMM yyyy HH:mm:ss z",
		"EEE, dd MMM yyyy HH:mm Z",
		"EEE, dd MMM yyyy HH:mm z",
		"dd MMM yyyy HH:mm:ss Z",
		"dd MMM yyyy HH:mm:ss z",
		"yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
		"yyyy-MM-dd'T'HH:mm:ssXXX",
		"yyyy-MM-dd'T'HH:mmXXX",
		"yyyy-MM-dd'T'HH:mm:ss",
		"yyyy-MM-dd HH:mm:ss",
		"yyyy-MM-dd"
	};

	//=====================================================================================
	//(MARK) Values
	//=====================================================================================
	/**
	 * Not null and not blank.
	 */
	public static boolean hasValue(String value) {
		// trim() makes a string of only spaces or tabs count as empty, e.g. "  " gives false.
		return value != null && value.trim().length() > 0;
	}

	/**
	 * 0 means no value (e.g. an unset colour).
	 */
	public static boolean hasValue(int value) {
		return value != 0;
	}

	public static boolean hasValue(float value) {
		return value != 0;
	}

	/**
	 * Not null; collections, maps and char sequences must also not be empty.
	 */
	public static boolean hasValue(Object value) {
		// Called with a String the compiler picks hasValue(String); a String typed as Object
		// reaches the CharSequence branch and gets the same blank check.
		if (value instanceof Collection) {
			return !((Collection<?>) value).isEmpty();
		}
		if (value instanceof Map) {
			return !((Map<?, ?>) value).isEmpty();
		}
		if (value instanceof CharSequence) {
			return hasValue(value.toString());
		}
		return value != null;
	}

	/**
	 * Like hasValue, but 0 counts as a value: any index from 0 up.
	 */
	public static boolean hasValueOr0(int value) {
		// -1, the usual not-found index, is rejected; 0 is accepted.
		return value >= 0;
	}

	/**
	 * Like hasValue, but a string of length 0 counts as a value: only null has none.
	 */
	public static boolean hasValueOr0(String value) {
		return value != null;
	}

	public static boolean classExists(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	//=====================================================================================
	//(MARK) Resources
	//=====================================================================================
	/**
	 * The id of the resource of that name and type in the application's package, or 0 when there
	 * is none. Names that cannot be resource names (URLs, sentences) give 0 without a lookup.
	 */
	public static int getResourceID(Context context, String name, LIResourceType type) {
		// The pattern allows only letters, digits, '_' and '.', so a text with spaces or '/'
		// returns 0 before getIdentifier is called.
		if (!hasValue(name) || !name.matches("[A-Za-z0-9_.]+")) {
			return 0;
		}
		// getIdentifier expects the resource type as it appears in R, so the enum name is
		// lowercased with Locale.US, giving "string", "drawable" or "layout" regardless of the
		// device language.
		return context.getResources().getIdentifier(name, type.name().toLowerCase(Locale.US), context.getPackageName());
	}

	/**
	 * The string resource named keyOrText, else keyOrText itself.
	 */
	public static String getI18NString(Context context, String keyOrText) {
		int id = getResourceID(context, keyOrText, LIResourceType.STRING);
		return id != 0 ? context.getString(id) : keyOrText;
	}

	/**
	 * An image given by file name ("name.png"): the drawable resource "name", else the asset
	 * "name.png", else null.
	 */
	public static Drawable getDrawable(Context context, String imageName) {
		if (!hasValue(imageName)) {
			return null;
		}
		// Only the last extension is dropped: "logo.png" looks up drawable "logo", while the asset
		// lookup below still uses the full "logo.png".
		String name = imageName.contains(".") ? imageName.substring(0, imageName.lastIndexOf(".")) : imageName;
		int id = getResourceID(context, name, LIResourceType.DRAWABLE);
		if (id != 0) {
			return context.getResources().getDrawable(id);
		}
		try {
			// Any IOException, including a missing asset, ends in null.
			InputStream in = context.getAssets().open(imageName);
			try {
				return Drawable.createFromStream(in, imageName);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Platform and screen density of this device, e.g. "android_hdpi". Fills {DEVICE}.
	 */
	public static String getDensityPlatform(Context context) {
		int dpi = context.getResources().getDisplayMetrics().densityDpi;
		String density;
		// Each branch takes the first bucket whose upper bound the dpi does not exceed, e.g. 213
		// dpi is over 160 but not over 240, giving "hdpi".
		if (dpi <= DisplayMetrics.DENSITY_LOW) {
			density = "ldpi";
		} else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
			density = "mdpi";
		} else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
			density = "hdpi";
		} else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
			density = "xhdpi";
		} else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
			density = "xxhdpi";
		} else {
			density = "xxxhdpi";
		}
		return "android_" + density;
	}

	/**
	 * Vertical gradient from a lighter shade of color (top) to color (bottom).
	 */
	public static Drawable getGradient(int color) {
		// Each colour channel moves halfway toward 255 and alpha is kept: 0xFF204060 gives
		// 0xFF8F9FAF.
		int light = Color.argb(Color.alpha(color),
				(Color.red(color) + 255) / 2, (Color.green(color) + 255) / 2, (Color.blue(color) + 255) / 2);
		return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { light, color });
	}

	public static void hideView(View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	//=====================================================================================
	//(MARK) URLs and streams
	//=====================================================================================
	/**
	 * Every query parameter of the uri, in order; an opaque uri has none.
	 */
	public static Map<String, String> getParams(Uri uri) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		// Opaque uris such as mailto: are skipped because Uri throws on query access for them.
		if (uri != null && !uri.isOpaque()) {
			// Each name appears once; for a repeated name getQueryParameter gives its first value,
			// and the LinkedHashMap keeps the names in query order.
			for (String name : uri.getQueryParameterNames()) {
				params.put(name, uri.getQueryParameter(name));
			}
		}
		return params;
	}

	/**
	 * True when source parses as a URL with a protocol (http:, https:, file:, ...), false for a
	 * plain file name.
	 */
	public static boolean isURL(String source) {
		if (!hasValue(source)) {
			return false;
		}
		try {
			// Only the constructor's protocol check runs and nothing is opened, so an unreachable
			// host still counts as a URL.
			new URL(source);
			return true;
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * The body at url decoded with encoding (UTF-8 when none), or null when it cannot be read.
	 */
	public static String readResponse(URL url, String encoding) {
		try {
			// An unknown encoding name makes toString throw UnsupportedEncodingException, an
			// IOException, so that too ends in null here.
			return readStream(url.openStream(), encoding);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Reads the whole stream as UTF-8 and closes it.
	 */
	public static String readStream(InputStream in) throws IOException {
		return readStream(in, null);
	}

	private static String readStream(InputStream in, String encoding) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			// Bytes are decoded only after the whole stream is read, so a multi-byte character
			// split across two 8192-byte reads still decodes correctly.
			return out.toString(hasValue(encoding) ? encoding : "UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * MD5 of id in hex, used as a cache file name.
	 */
	public static String hash(String id) {
		try {
			// String.valueOf turns a null id into "null", so null hashes the same as that text.
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(id).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff gives 0 to 255, so each byte becomes exactly two hex digits; the 16
				// digest bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return Integer.toHexString(String.valueOf(id).hashCode());
		} catch (IOException e) {
			return Integer.toHexString(String.valueOf(id).hashCode());
		}
	}

	/**
	 * Offers text to the apps that can send it (mail, messaging, social networks).
	 */
	public static void share(Context context, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(intent, context.getString(R.string.share));
		// Starting an activity from a non-Activity context, such as the application, needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}

	//=====================================================================================
	//(MARK) Dates
	//=====================================================================================
	/**
	 * Seconds as "m:ss", or "h:mm:ss" from one hour up.
	 */
	public static String getTimeString(float seconds) {
		// Rounds to whole seconds first: 3725.4 gives h 1, m 2, s 5, so "1:02:05"; 75 gives
		// "1:15".
		int total = Math.round(seconds);
		int h = total / 3600;
		int m = (total % 3600) / 60;
		int s = total % 60;
		return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%d:%02d", m, s);
	}

	/**
	 * The date in the default locale's medium date and short time format; "" for null.
	 */
	public static String stringFromDate(Date date) {
		return date != null ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date) : "";
	}

	/**
	 * The date with a SimpleDateFormat pattern in the default locale; "" for null. A pattern
	 * SimpleDateFormat rejects gives the default format.
	 */
	public static String stringFromDate(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		try {
			return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, e.getMessage(), e);
			// A pattern that SimpleDateFormat rejects throws IllegalArgumentException from its
			// constructor, so the fallback covers only bad patterns, not formatting.
			return stringFromDate(date);
		}
	}

	/**
	 * A feed date: RFC 822 (RSS pubDate) or ISO 8601 (Atom, dc:date); null when none fits.
	 */
	public static Date parseRSSDate(String date) {
		if (!hasValue(date)) {
			return null;
		}
		// DateFormat.parse reads only a leading part of the text, so the first format that fits
		// wins. The longer formats come before shorter ones with the same start; otherwise a full
		// ISO timestamp would stop at yyyy-MM-dd and lose its time.
		for (String format : RSS_DATE_FORMATS) {
			try {
				// Trimmed so surrounding whitespace from feed XML doesn't fail every format;
				// Locale.US matches English day and month names whatever the device language.
				return new SimpleDateFormat(format, Locale.US).parse(date.trim());
			} catch (ParseException e) {
				// next format
			}
		}
		return null;
	}

	/**
	 * The date with the given format, else as parseRSSDate reads it.
	 */
	public static Date parseRSSDate(String date, SimpleDateFormat format) {
		if (!hasValue(date)) {
			return null;
		}
		try {
			return format.parse(date.trim());
		} catch (ParseException e) {
			// A text that the given format doesn't fit is tried against the whole built-in list.
			return parseRSSDate(date);
		}
	}
}
