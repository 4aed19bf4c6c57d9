package com.galvonex.lab.ar.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.galvonex.lab.augmentedreality.AppUtils;
import com.galvonex.lab.augmentedreality.DoublePoint;
import com.galvonex.lab.augmentedreality.FileUtils;
import com.galvonex.lab.augmentedreality.Base64Utils;
import com.galvonex.lab.augmentedreality.NativeLoader;
import com.galvonex.lab.ar.map.GeoCoordinate;
import com.google.android.maps.GeoPoint;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A helpful utilities library.
 */
public final class CommonUtils {
	private static int counter;
	private static boolean nativeCodecLoaded;
	private static boolean nativeLoaderLoaded;

	private static final char[] ALPHABET = "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
	private static final String TAG = CommonUtils.class.getSimpleName();

	static {
		counter = 0;

		// Throwable is caught so that a missing native library cannot stop this class from
		// loading. The flags record which path bytesToText uses.
		try {
			Base64Utils.init();
			nativeCodecLoaded = true;
		} catch (Throwable exception) {
			nativeCodecLoaded = false;
		}

		try {
			NativeLoader.init();
			nativeLoaderLoaded = true;
		} catch (Throwable exception) {
			nativeLoaderLoaded = false;
		}
	}

	private CommonUtils() {}

	/**
	 * Computes the bearing between two points.
	 *
	 * @param fx The X-coordinate of point A.
	 * @param fy The Y-coordinate of point A.
	 * @param tx The X-coordinate of point B.
	 * @param ty The Y-coordinate of point B.
	 * @return The bearing between two points.
	 */
	public static double computeBearing(double fx, double fy, double tx, double ty) {
		// Gives the compass bearing in degrees clockwise from +y, with x east. dx = 1, dy = 1
		// gives atan2 = 45. dx = −1, dy = 1 gives atan2 = −45 and −45 + 360 = 315.
		double angle = Math.toDegrees(Math.atan2(tx - fx, ty - fy));
		return angle < 0 ? angle + 360 : angle;
	}

	/**
	 * Returns the bearing from <code>src</code> to <code>dest</code>.
	 *
	 * @param src   The source coordinate.
	 * @param dest  The destination coordinate.
	 * @return      The bearing from <code>src</code> to <code>dest</code>.
	 */
	public static double bearingBetween(GeoCoordinate src, GeoCoordinate dest) {
		DoublePoint sd = toProjectedCoordinate(src.latitude, src.longitude);
		DoublePoint dd = toProjectedCoordinate(dest.latitude, dest.longitude);
		return computeBearing(sd.x, sd.y, dd.x, dd.y);
	}

	/**
	 * Returns bearing between two geographic points.
	 *
	 * @param a The starting point.
	 * @param b The ending point.
	 * @return  Bearing between two geographic points.
	 */
	public static double bearingBetween(GeoPoint a, GeoPoint b) {
		return bearingBetween(
			GeoCoordinate.fromGeoPoint(a),
			GeoCoordinate.fromGeoPoint(b)
		);
	}

	/**
	 * Returns ID that will be unique for each call.
	 *
	 * @return The next ID.
	 */
	public static int nextId() {
		// Starts at 0 and increments after each read.
		return counter++;
	}

	/**
	 * Converts DIP unit to actual screen pixels.
	 *
	 * @param dps   The DPs to be converted.
	 * @return      The equivalent screen pixels.
	 */
	public static int dpToPx(float dps) {
		// The +0.5 rounds to the nearest pixel for positive values: density 1.5 and 3dp gives 4.5
		// + 0.5, which becomes 5.
		return (int) (AppUtils.density * dps + 0.5f);
	}

	/**
	 * Scales the bitmap down until its size is smaller than the specified size.
	 *
	 * @param b The original bitmap to scale.
	 * @param s The size to fit.
	 * @return  The newly created scaled bitmap if its size is different from
	 *          the specified one, otherwise returns original one instead.
	 */
	public static Bitmap scaleBitmapToFit(Bitmap b, int s) {
		int w = b.getWidth(),
		    h = b.getHeight(),
		    scaledW = w,
		    scaledH = h;

		// The longer side is clamped to s and the aspect ratio kept: 800x600 with s = 400 gives
		// 400x300. A square goes through the height branch. When nothing changes, b itself is
		// returned, so do not recycle both.
		if (w > h) {
			if (w > s) {
				scaledW = s;
				scaledH = (int) ((h * 1f / w) * s);
			}
		} else if (h > s) {
			scaledH = s;
			scaledW = (int) ((w * 1f / h) * s);
		}

		if (w != scaledW || h != scaledH) {
			return Bitmap.createScaledBitmap(b, scaledW, scaledH, false);
		}

		return b;
	}

	public static Bitmap tintToBitmap(Drawable drawable) {
		// Default tint is black at alpha 0x33, about 20%, drawn over the drawable's own pixels.
		return tintToBitmap(drawable, 0x33000000, PorterDuff.Mode.SRC_ATOP);
	}

	public static Bitmap tintToBitmap(Drawable drawable, int color) {
		return tintToBitmap(drawable, color, PorterDuff.Mode.SRC_ATOP);
	}

	public static Bitmap tintToBitmap(Drawable drawable, int color, PorterDuff.Mode mode) {
		// The filter is set only for rendering and is cleared again, so the caller's drawable is
		// left unfiltered.
		drawable.setColorFilter(new PorterDuffColorFilter(color, mode));

		Bitmap bitmap = drawableToBitmap(drawable);
		drawable.clearColorFilter();
		return bitmap;
	}

	/** Resizes the inputted image to the maximum size specified. */
	public static Bitmap decodeSampledBitmap(byte[] data, int width, int height) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();

		try {
			options.inJustDecodeBounds = true;

			// With null data both decodes are skipped, outWidth stays 0 and null is returned.
			if (data != null) {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				recycleBitmap(bitmap);
			}

			if (options.outWidth > 0 && options.outHeight > 0) {
				options.inJustDecodeBounds = false;
				// The first pass only fills outWidth/outHeight, so the ratio comes from the real
				// size. For 2000x1500 into 500x500, min(4, 3) = 3. A ratio of 0, when the image is
				// smaller than the target, decodes at full size. A zero width or height throws
				// inside the try, and the method returns null.
				options.inSampleSize = Math.min(options.outWidth / width, options.outHeight / height);
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			}
		} catch (Exception exception) {
		}

		return bitmap;
	}

	/**
	 * Loads the specified image file and creates BitmapDrawable instance
	 * from it. The density is set to the default value for ensuring the
	 * drawable will be displayed at same size as original one on default
	 * device with different DPI.
	 *
	 * @param context   The context.
	 * @param file      The image file path.
	 * @return      BitmapDrawable instance on success, or null otherwise.
	 */
	public static BitmapDrawable loadBitmapDrawable(Context context, String file) {
		Bitmap bitmap = BitmapFactory.decodeFile(file);

		if (bitmap == null) {
			return null;
		}

		// Set the default density to ensure the drawable will be displayed at
		// same size as original one on default device with different DPI.
		CompatReflection.setBitmapDensity(bitmap, DisplayMetrics.DENSITY_DEFAULT);

		BitmapDrawable drawable = CompatReflection.createBitmapDrawable(
			context.getResources(),
			bitmap
		);

		// Falls back to the plain constructor when the reflective factory returns null.
		return drawable != null ? drawable : new BitmapDrawable(bitmap);
	}

	/**
	 * Creates StateListDrawable for the specific states of view.
	 *
	 * @param pressed   Drawable for pressed state.
	 * @param selected  Drawable for selected state.
	 * @param focused   Drawable for focused state.
	 * @param normal    Drawable for normal state.
	 * @return      StateListDrawable instance.
	 */
	public static StateListDrawable createStateDrawable(Drawable pressed, Drawable selected, Drawable focused, Drawable normal) {
		StateListDrawable drawable = new StateListDrawable();
		// StateListDrawable takes the first matching entry, so pressed wins over selected over
		// focused. The empty state set must stay last, because it matches every state and acts as
		// the default.
		drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
		drawable.addState(new int[] { android.R.attr.state_selected }, selected);
		drawable.addState(new int[] { android.R.attr.state_focused }, focused);
		drawable.addState(new int[] { }, normal);
		return drawable;
	}

	/**
	 * Parses into the bundle by query string.
	 *
	 * @param s The query string to parse.
	 * @param equal The equal symbol.
	 * @param amp   The ampersand symbol.
	 * @param decode Whether should decode the value.
	 * @return A new instance of Bundle containing the parsed results.
	 */
	public static Bundle parseBundle(String s, String equal, String amp, boolean decode) {
		Bundle bundle = new Bundle();

		if (s != null) {
			// split takes regular expressions, so equal and amp are patterns, not literal text. A
			// pair with no value, such as "a" or "a=", is dropped. For "a=b=c" only "b" is kept. A
			// repeated name keeps the last value.
			String[] nameValuePairs = s.split(amp), nameAndValue;

			for (String nameValuePair : nameValuePairs) {
				nameAndValue = nameValuePair.split(equal);

				if (nameAndValue.length > 1) {
					String name, value;
					name = nameAndValue[0];
					value = nameAndValue[1];

					if (decode) {
						value = urlDecode(value, null);
					}

					bundle.putString(name, value);
				}
			}
		}

		return bundle;
	}

	/**
	 * Converts WGS84 geographic coordinate to projected twd97 coordinate.
	 */
	public static DoublePoint toProjectedCoordinate(double lat, double lng) {
		final double a  = 6378137.0,
		             fl = 0.003352810681182319,
		             e2 = 2.0 * fl - fl * fl;
		final double N, M, FP, V, V2, tx, ty;

		// Transverse Mercator series around the 121° meridian: fl is the flattening and e2 = 2·fl
		// − fl² the squared eccentricity. M and N are the meridian and prime-vertical radii of
		// curvature. Output is in meters.
		double f = lat / 180.0 * Math.PI;
		double l = (lng - 121) / 180.0 * Math.PI;
		double sin = Math.sin(f), cos = Math.cos(f), tan = Math.tan(f);

		M = a * (1.0 - e2) / Math.pow(1.0 - e2 * sin * sin, 1.5);
		N = a / Math.sqrt(1.0 - e2 * sin * sin);

		// Easting series up to l⁵; 0.1666… is 1/6 and 0.00833… is 1/120.
		V = (N / M - tan * tan) * (0.16666666666666666 * N * Math.pow(cos, 3.0)) * Math.pow(l, 3.0)
			+ N * cos * l
			+ 0.008333333333333333 * N * Math.pow(cos, 5.0) * (5.0 - 18.0 * tan * tan + Math.pow(tan, 4.0)) * Math.pow(l, 5.0);

		FP = ((1.0 - e2 / 4.0 - 3.0 * e2 * e2 / 64.0 - 5.0 * e2 * e2 * e2 / 256.0) * f
			- (3.0 * e2 / 8.0 + 3.0 * e2 * e2 / 32.0 + 45.0 * e2 * e2 * e2 / 1024.0) * Math.sin(2.0 * f)
			+ (15.0 * e2 * e2 / 256.0 + 45.0 * e2 * e2 * e2 / 1024.0) * Math.sin(4.0 * f)
			- Math.sin(f * 6.0) * (35.0 * e2 * e2 * e2 / 3072.0)) * a;

		// Northing is the meridian arc FP plus l² and l⁴ terms; 0.0416… is 1/24.
		V2 = FP
			+ 0.5 * N * sin * cos * Math.pow(l, 2.0)
			+ 0.041666666666666664 * N * sin * Math.pow(cos, 3.0) * (5.0 - tan * tan) * Math.pow(l, 4.0);

		// Scale factor 0.9999 on both axes, plus a 250000 m offset on x only. A point on the 121°
		// meridian gets l = 0, so V = 0 and x = 250000.
		tx = V * 0.9999 + 250000; // return x
		ty = V2 * 0.9999; // return y

		return new DoublePoint(tx, ty);
	}

	/**
	 * Formats the distance in meters.
	 *
	 * @param dis   The discance.
	 * @return Discance unit in meters or kilometers.
	 */
	public static String formatDistance(int dis) {
		// If the distance bigger than 999 meters...
		if (dis > 999) {
			// 1500 gives "1.50km". The decimal separator follows the default locale.
			return String.format("%.2fkm", (float) dis / 1000);
		}

		return dis + "m";
	}

	/**
	 * Phone NO. Format Utilities.
	 *
	 * @param exchType
	 *            Number Type.
	 * @param tel
	 *            Phone Number.
	 * @return result Formatted Phone Number
	 */
	public static String formatPhone(int exchType, String tel){
		// tel needs at least 3 characters or substring throws. Numbers longer than 10 characters
		// come back unchanged.
		int len = tel.length();

		final StringBuffer result = new StringBuffer(tel);
		String first3 = tel.substring(0, 3);

		if (first3.equals("080") || first3.startsWith("09")) {
			return tel;
		} else {
			switch(exchType){
				case 8:
				case 12:
				case 20:
				case 22:
				case 23:
					if (len <= 10) {
						if (len <= 7) {
							// Each loop runs its inserts once if len exceeds the index. A
							// 7-character "1234567" becomes "1234-567".
							for (int i = 0; i < len; i++) {
								if (i == 3) {
									result.insert(4, "-");
								}
							}
						} else {
							for (int i = 0; i < len; i++) {
								if (i == 3) {
									result.insert(3, "-");
								}

								if (i == 6) {
									result.insert(7, "-");
								}
							}
						}
					}
					break;
				default:
					if (len <= 10) {
						if (len <= 7) {
							for (int i = 0; i < len; i++) {
								if (i == 3) {
									result.insert(4, "-");
								}
							}
						} else {
							// Positions shift after the first insert. "0212345678" becomes
							// "02-12345678" and then "02-1234-5678".
							for (int i = 0; i < len; i++) {
								if (i == 2) {
									result.insert(2, "-");
								}

								if (i == 6) {
									result.insert(7, "-");
								}
							}
						}
					}
					break;
			}
		}

		tel = result.toString();
		return tel;
	}

	/**
	 * Formats the size of a file.
	 *
	 * @param size The size of the file.
	 * @return The size of a file unit.
	 */
	public static String formatSize(long size) {
		if (size > 1023) {
			// 2048 gives "2.00k".
			return String.format("%.2fk", (float) size / 1024);
		}

		return size + "b";
	}

	/**
	 * Pack key-values pair in a bundle to query string.
	 *
	 * @param params The entries to pack.
	 * @param equal The equal symbol.
	 * @param amp   The ampersand symbol.
	 * @param encode Whether should encode the value.
	 * @return The query string.
	 */
	public static String bundleToQuery(final Bundle params, String equal, String amp, boolean encode) {
		if (params == null) {
			return "";
		}

		StringBuilder query = new StringBuilder();
		// Keys are sorted, so equal bundles always give the same query string. A null value is
		// written as the text "null".
		List<String> keys = new ArrayList<String>(params.keySet());
		Collections.sort(keys);

		boolean first = true;
		for (String key : keys) {
			if (first) {
				first = false;
			} else {
				query.append(amp);
			}

			String value = params.getString(key);
			query.append(key + equal + (encode ? urlEncode(value, null) : value));
		}

		return query.toString();
	}

	/**
	 * Encodes the given string with UTF-8 charset.
	 */
	public static String urlEncode(String s) {
		return urlEncode(s, null, "UTF-8");
	}

	/**
	 * Encodes the given string with UTF-8 charset, returning the defaults on failure.
	 */
	public static String urlEncode(String s, String defaults) {
		return urlEncode(s, defaults, "UTF-8");
	}

	/**
	 * Encodes the given string with specifying charset.
	 */
	public static String urlEncode(String s, String defaults, String encoding) {
		// Catching Exception also covers a null s, which then yields defaults.
		try {
			return URLEncoder.encode(s, encoding);
		} catch (Exception e) {}
		return defaults;
	}

	/**
	 * Encodes the given byte array into string in base64 format.
	 *
	 * @param bytes	The byte array to encode.
	 * @param flags	The encoding flags.
	 * @return A string value in base64 format.
	 */
	public static String bytesToText(byte[] bytes, int flags) {
		// Falls back to the Java encoder when the native codec failed to load. That path ignores
		// flags.
		return nativeCodecLoaded ? Base64Utils.encodeBase64(bytes, flags) :
			new String(lib.codec.binary.base64.impl.Base64Encoder.encode(bytes));
	}

	/**
	 * Clears all WebKit cookies on shared WebKit instance.
	 * @param context	The context.
	 */
	public static void clearCookies(Context context) {
		// Sync all WebKit cookies for clearing later.
		CookieSyncManager.createInstance(context);
		CookieManager.getInstance().removeAllCookie();
	}

	/**
	 * Creates new snapshot for the specific background drawable of view.
	 *
	 * @param context    The context.
	 * @param v          The target View that is being updated.
	 */
	public static void snapshotBackground(Context context, View v) {
		Drawable bg = v.getBackground(), hit = null;
		StateListDrawable state = null;

		if (bg instanceof StateListDrawable) {
			state = (StateListDrawable) bg;
			hit = state.getCurrent();
		} else {
			hit = bg;
		}

		// Only the currently shown child of a state list is captured. The result shows the tinted
		// snapshot when pressed, selected or focused, and the original child otherwise.
		Bitmap bitmap = tintToBitmap(hit);
		if (bitmap != null) {
			BitmapDrawable newBackground = new BitmapDrawable(bitmap);
			// Detaches the old drawables from the view before the new background replaces them.
			hit.setCallback(null);
			if (state != null) state.setCallback(null);

			state = createStateDrawable(newBackground,
				newBackground,
				newBackground,
				hit);
		}

		v.setBackgroundDrawable(state != null ? state : bg);
	}

	/**
	 * Shows alert dialog.
	 *
	 * @param context   The context.
	 * @param title     The title of the dialog.
	 * @param message   The message to show in the dialog.
	 */
	public static void showAlertDialog(Context context, String title, String message) {
		createAlertDialog(context, title, message).show();
	}

	/**
	 * Recycles the bitmap if it's not null and it hasn't been recycled.
	 * @param bitmap The bitmap to recycle.
	 */
	public static void recycleBitmap(Bitmap bitmap) {
		// Guards against double recycling. Recycling also starts a GC.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
		}
	}

	/**
	 * Sets eventual size to the specific target View.
	 *
	 * @param v      The target View that is being updated.
	 * @param width  The width of the layout in pixels.
	 * @param height The height of the layout in pixels.
	 */
	public static void setSize(View v, int width, int height) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.width = width;
		lp.height = height;
		v.setLayoutParams(lp);
	}

	/**
	 * Sets eventual margin to the specific target View with <code>ViewGroup.MarginLayoutParams</code>.
	 *
	 * @param v      The target View that is being updated.
	 * @param left   The left margin size in pixels.
	 * @param top    The top margin size in pixels.
	 * @param right  The right margin size in pixels.
	 * @param bottom The bottom margin size in pixels.
	 */
	public static void setMargins(View v, int left, int top, int right, int bottom) {
		// The layout params must be MarginLayoutParams, or the cast throws.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		lp.setMargins(left, top, right, bottom);
		v.setLayoutParams(lp);
	}

	/**
	 * Updates eventual layout size to the target view and padding to its parent.
	 *
	 * @param v    The target View that is being updated.
	 * @param bits The Rect contains original size in pixels.
	 */
	public static void applyPadding(View v, Rect bits) {
		applyPadding(v, bits, false);
	}

	/**
	 * Updates eventual fixed size to the target view and eventual padding shift to
	 * the view or its parent.
	 *
	 * @param v      The target View that is being updated.
	 * @param bits   The Rect contains original size in pixels.
	 * @param digest If true, the padding of v will be updated, otherwise that of its parent.
	 */
	public static void applyPadding(View v, Rect bits, boolean digest) {
		View padded = digest ? v : (View) v.getParent();
		if (bits != null) {
			padded.setPadding(bits.left, bits.top, 0, 0);
			// Left/top become padding and right/bottom are absolute edges. (10,20,110,70) gives
			// padding 10,20 and size 100x50. A negative right or bottom is passed on as-is, such
			// as MATCH_PARENT (−1). Right and bottom padding are reset to 0.
			setSize(v, bits.right < 0 ? bits.right : bits.right - bits.left, bits.bottom < 0 ? bits.bottom : bits.bottom - bits.top);
		}
	}

	/** Recycles all bitmaps in the collection. */
	public static void recycleAll(Collection<Bitmap> bmps) {
		if (bmps != null) {
			for (Bitmap bmp : bmps) {
				recycleBitmap(bmp);
			}
		}
	}

	/** Recycles all bitmaps in the map. */
	public static void recycleAll(Map<?, Bitmap> bMap) {
		if (bMap != null) {
			recycleAll(bMap.values());
		}
	}

	/**
	 * Returns the distance between two geographic points in meters.
	 *
	 * @param a The starting point.
	 * @param b The ending point.
	 * @return  The distance between two geographic points in meters.
	 */
	public static double distanceBetween(GeoCoordinate a, GeoCoordinate b) {
		final DoublePoint A = toProjectedCoordinate(a.latitude, a.longitude);
		final DoublePoint B = toProjectedCoordinate(b.latitude, b.longitude);
		// Straight-line distance in the projected plane, in meters.
		return Math.sqrt(Math.pow(A.x - B.x, 2) + Math.pow(A.y - B.y, 2));
	}

	/** Creates progress dialog. */
	public static Dialog createProgressDialog(Context context, String message) {
		final ProgressDialog dialog = new ProgressDialog(context);
		// Not cancelable, so the caller must dismiss it.
		dialog.setCancelable(false);
		dialog.setIndeterminate(true);
		if (message != null) dialog.setMessage(message);
		return dialog;
	}

	/** Creates alert dialog. */
	public static Dialog createAlertDialog(Context context, String title, String message) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) builder.setTitle(title);
		if (message != null) builder.setMessage(message);
		builder.setPositiveButton(context.getString(android.R.string.ok), new DismissClickListener());
		return builder.create();
	}

	/**
	 * Takes an snapshot of the view.
	 *
	 * @param v The view to take the snapshot.
	 * @return The snapshot <code>Bitmap</code> of the inputted view.
	 */
	public static Bitmap captureView(Context context, View v) {
		Bitmap bmp = null, res = null;

		// Set the view able to get the drawing cache.
		v.buildDrawingCache();
		res = v.getDrawingCache();

		if (res != null) {
			// The copy is made before the cache is destroyed and recycled, so the caller owns an
			// independent bitmap. The result is null when no cache was produced.
			bmp = res.copy(Bitmap.Config.ARGB_8888, false);
		}

		// We should destroy the drawing cache as soon as we have
		// no use of it to prevent flush the memory.
		v.destroyDrawingCache();
		recycleBitmap(res);
		return bmp;
	}

	/**
	 * Converts the drawable resource to bitmap.
	 *
	 * @param drawable The drawable resource.
	 * @return BIitmap object.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bmp = null;
		Bitmap.Config config = Bitmap.Config.RGB_565;

		// RGB_565 is used only for opaque drawables, since it has no alpha channel.
		if (drawable.getOpacity() != PixelFormat.OPAQUE) {
			config = Bitmap.Config.ARGB_8888;
		}

		// Needs a positive intrinsic width and height; createBitmap rejects values of 0 or below.
		bmp = Bitmap.createBitmap(
			drawable.getIntrinsicWidth(),
			drawable.getIntrinsicHeight(),
			config
		);

		Canvas canvas = new Canvas(bmp);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bmp;
	}

	/**
	 * Generates a string within length.
	 *
	 * @param size  The length of the string to generate.
	 * @return      The random generated string.
	 */
	public static final String randomString(int size) {
		StringBuffer sb = new StringBuffer();
		Random rand = new Random();
		int len = ALPHABET.length;
		// A size of 0 or below gives "". Each character is one of 62 alphanumerics.
		for (int i = 0; i < size; i++) {
			sb.append(ALPHABET[rand.nextInt(len)]);
		}
		return sb.toString();
	}

	/** Decodes the given string with UTF-8 charset. */
	public static String urlDecode(String s) {
		return urlDecode(s, null, "UTF-8");
	}

	/** Decodes the given string with specifying defaults. */
	public static String urlDecode(String s, String defaults) {
		return urlDecode(s, defaults, "UTF-8");
	}

	/** Decodes the given string with specifying defaults and charset. */
	public static String urlDecode(String s, String defaults, String encoding) {
		// A null s returns defaults.
		if (s != null) {
			try {
				return URLDecoder.decode(s, encoding);
			} catch (UnsupportedEncodingException exception) {
			} catch (IllegalArgumentException exception) {
			}
		}

		return defaults;
	}

	/** Clears callbacks on all drawables in the collection. */
	public static void clearCallbacks(Collection<Drawable> drawables) {
		if (drawables != null) {
			for (Drawable drawable : drawables) {
				drawable.setCallback(null);
			}
		}
	}

	/** Clears callbacks on all drawables in the map. */
	public static void clearCallbacks(Map<?, Drawable> drawables) {
		if (drawables != null) {
			clearCallbacks(drawables.values());
		}
	}

	/**
	 * Returns parsed URL parameters by the specific URL.
	 * @param url    The URL string.
	 * @param scheme The scheme to be replaced with "http" before parsing.
	 * @return    The parsed URL parameters, or null if the specific string isn't an URL.
	 */
	public static Bundle parseUrlQuery(String url, String scheme) {
		// java.net.URL rejects protocols it does not know, so the scheme is swapped for "http".
		// replace swaps every occurrence in the string, not just the prefix.
		url = url.replace(scheme, "http");

		try {
			return parseBundle(new URL(url).getQuery(), "=", "&", false);
		} catch (MalformedURLException e) {}

		return null;
	}

	/**
	 * Encodes the parameters values in the specific URL query.
	 * @param url The URL which may contain '&' between parameters.
	 * @return    The encoded URL.
	 */
	public static String encodeUrlQuery(String url) {
		try {
			final URL u  = new URL(url);
			final String query = u.getQuery();

			if (query != null && query.length() > 0) {
				// The query is rebuilt with keys sorted and parameters without values dropped. If
				// parsing fails the whole url is returned unchanged.
				url = url.replace(query,
					bundleToQuery(parseUrlQuery(url, u.getProtocol()),
					"=", "&", true));
			}
		} catch (MalformedURLException badArgs) {
			badArgs.printStackTrace();
		}

		return url;
	}

	/**
	 * Saves the specific view as an image file to the default screenshot directory.
	 *
	 * @param context The context.
	 * @param view The view to be captured.
	 */
	public static void saveViewAsImage(Context context, View view) {
		Bitmap bitmap;

		FileUtils.createDirectories(AppUtils.screenshotDir);

		// Set the view able to get the drawing cache.
		view.buildDrawingCache();
		bitmap = view.getDrawingCache();

		try {
			// The file name is the current time in milliseconds with JPEG quality 90. The toast is
			// shown only when saving succeeds.
			FileUtils.saveBitmap(bitmap,
				AppUtils.screenshotDir + File.separator
				+ System.currentTimeMillis() + ".jpg", 90);
			Toast.makeText(context,
				context.getString(AppUtils.getResourceId(context, "string", "screen_capture")),
					Toast.LENGTH_SHORT).show();
		} catch (IOException meh) {
		}

		recycleBitmap(bitmap);

		// We should destroy the drawing cache as soon as we have
		// no use of it to prevent flush the memory.
		view.destroyDrawingCache();
	}

	/**
	 * Rebuilds the specific URL query, leaving its parameter values as they are.
	 * @param url The URL which may contain '&' between parameters.
	 * @return    The rebuilt URL.
	 */
	public static String normalizeUrlQuery(String url) {
		try {
			final URL u = new URL(url);
			final String query = u.getQuery();

			if (query != null && query.length() > 0) {
				// The query is rebuilt with keys sorted and parameters without values dropped. The
				// values stay encoded, as SearchRequest.execute sends the URL as it is.
				url = url.replace(query,
					bundleToQuery(parseUrlQuery(url, u.getProtocol()),
					"=", "&", false));
			}
		} catch (MalformedURLException badArgs) {
			badArgs.printStackTrace();
		}

		return url;
	}

	/**
	 * Generates Hmac-sha1 signature with the specific string and key.
	 * @param seed The seed string to digest.
	 * @param key  The key for digest.
	 * @return     The Hmac-sha1 digest string.
	 */
	public static final String hmacSha1(String seed, String key) {
		String result;
		Mac mac;
		// getBytes uses the platform default charset for the key and the seed. The digest is
		// returned as Base64 with flags 0, or null if HmacSHA1 is unavailable or the key is
		// rejected.
		SecretKeySpec sks = new SecretKeySpec(key.getBytes(), "HmacSHA1");

		try {
			mac = Mac.getInstance(sks.getAlgorithm());
			mac.init(sks);
			result = bytesToText(mac.doFinal(seed.getBytes()), 0);
		} catch (NoSuchAlgorithmException nsae) {
			result = null;
		} catch (InvalidKeyException ike) {
			result = null;
		}

		return result;
	}
}
