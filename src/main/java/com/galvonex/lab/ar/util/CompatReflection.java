/*
 * Looks up platform methods, constructors and fields by reflection once, when the class loads, and
 * keeps each in a static field that stays null when the lookup fails. The public wrappers invoke
 * the stored member, and the can... methods report whether it was found. Several wrappers fall
 * back to null, false, a derived value or no action when the member is absent. An exception thrown
 * inside an invoked method is rethrown as it is if it is a RuntimeException or Error, and
 * otherwise wrapped in a RuntimeException. Access and argument errors are printed to standard
 * error and swallowed.
 */
package com.galvonex.lab.ar.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.Display;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Functions that may not be available on older API versions
 */
public class CompatReflection {

	private static final String TAG = CompatReflection.class.getSimpleName();

	/**
	 * Each reflective member below is filled by initReflection and stays null when this platform
	 * lacks it.
	 */
	private static Method getSupportedPreviewSizesMethod, setRotationMethod, setDisplayOrientationMethod,
		getRotationMethod;
	private static Constructor bitmapDrawableConstructor, bitmapDrawableStringConstructor;
	private static Field inDensityField;
	private static Field featureTelephonyField;
	private static Method setDensityMethod, hasSystemFeatureMethod, overridePendingTransitionMethod;
	
	static {
		// Runs every lookup once, before any wrapper can read the fields.
		initReflection();
	}	
	
	/**
	 * Returns the display rotation, or, if it cannot be read, 1 for a rotated
	 * and 0 for an unrotated display.
	 * @param display Display instance
	 * @return The rotation value
	 */
	public static int getDisplayRotation(Display display) {
		// Uses Display.getRotation when it was found, turning its result into a string and parsing
		// that back to an int. A missing method or a printed access or argument error falls
		// through to getOrientation, collapsed to 0 or 1, so a getOrientation value of 3 is
		// returned as 1.
		try {
			if (canGetDisplayRotation()) {
				return Integer.parseInt(getRotationMethod.invoke(display).toString());
			}
		} catch (IllegalAccessException e) {
			System.err.println("unexpected " + e);
		} catch (InvocationTargetException e) {
			// Unwraps the failure thrown inside getRotation: unchecked exceptions and errors
			// propagate unchanged, and a checked cause is wrapped.
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			} else if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			System.err.println("unexpected " + e);
		}
		// make defaults
		return (display.getOrientation() != 0) ? 1 : 0;
	}

	/**
	 * Creates a BitmapDrawable via reflection
	 * @param res The resources to use
	 * @param bitmap The bitmap
	 * @return The BitmapDrawable object
	 */
	public static BitmapDrawable createBitmapDrawable(Resources res, Bitmap bitmap) {
		// Returns null both when the constructor was not found and when construction throws any of
		// the four reflective exceptions, which are dropped without output.
		if (bitmapDrawableConstructor != null) {
			try {
				return (BitmapDrawable) bitmapDrawableConstructor.newInstance(res, bitmap);
			} catch (IllegalArgumentException e) {
			} catch (InstantiationException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
		// if we get here, we failed
		return null;
	}
	
	/**
	 * Reads the static FEATURE_TELEPHONY constant, for which Field.get ignores the passed
	 * instance. Returns null when the field was not found or cannot be read.
	 */
	public static String getTelephonyFeatureName(PackageManager pm) {
		if (featureTelephonyField != null) {
			try {
				return featureTelephonyField.get(pm).toString();
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			}
		}
		// if we get here, we failed
		return null;
	}

	/**
	 * Gets the supported preview sizes of a camera parameter setup
	 * @param p The camera parameters
	 * @return A {@link java.util.List} of {@link android.hardware.Camera.Size}
	 */
	@SuppressWarnings("unchecked")
	public static List<Camera.Size> getSupportedPreviewSizes(Camera.Parameters p) {
		// Returns null when the method is absent, or after printing an access or argument error.
		if (getSupportedPreviewSizesMethod == null) {
			return null;
		}
		try {
			// Unchecked cast, because the reflective call returns a plain Object.
			return (List<Camera.Size>) getSupportedPreviewSizesMethod.invoke(p);
		} catch (IllegalAccessException e) {
			System.err.println("unexpected " + e);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			} else if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			System.err.println("unexpected " + e);
		}
		return null;
	}
	
	/**
	 * Override the transition animation of an activity.
	 * @param activity This activity
	 * @param enterAnim Enter animation resource id
	 * @param exitAnim Exit animation resource id
	 */
	public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
		try {
			// Invokes the stored method without a null check, so it expects the method to have
			// been found, as canOverridePendingTransition reports.
			overridePendingTransitionMethod.invoke(activity, enterAnim, exitAnim);
		} catch (IllegalAccessException e) {
			System.err.println("unexpected " + e);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			} else if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			System.err.println("unexpected " + e);
		}
	}

	/**
	 * Set the bitmap's density.
	 * @param bitmap Any bitmap
	 * @param density DisplayMetrics.densityDpi
	 */
	public static void setBitmapDensity(Bitmap bitmap, int density) {
		// Does nothing when Bitmap.setDensity was not found.
		if (setDensityMethod != null) {
			try {
				setDensityMethod.invoke(bitmap, density);
			} catch (IllegalAccessException e) {
				System.err.println("unexpected " + e);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				} else if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new RuntimeException(e);
			} catch (IllegalArgumentException e) {
				System.err.println("unexpected " + e);
			}
		}
	}

    public static void setDisplayOrientation(Camera camera, int value) {
		try {
			// Invokes the stored method without a null check, so it expects
			// canSetDisplayOrientation to be true.
			setDisplayOrientationMethod.invoke(camera, value);
		} catch (IllegalAccessException e) {
			System.err.println("unexpected " + e);
		} catch (IllegalArgumentException e) {
			System.err.println("unexpected " + e);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			} else if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(e);
		}
	}

    /**
     * True when Camera.setDisplayOrientation was found.
     */
    public static boolean canSetDisplayOrientation() {
    	return setDisplayOrientationMethod != null;
    }

    public static boolean hasSystemFeature(PackageManager packageManager, String value) {
    	if (hasSystemFeatureMethod != null) {
			try {
				// The reflective call returns a boxed Boolean, which is unboxed here.
				return (Boolean) hasSystemFeatureMethod.invoke(packageManager, value);
			} catch (IllegalAccessException e) {
				System.err.println("unexpected " + e);
			} catch (IllegalArgumentException e) {
				System.err.println("unexpected " + e);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				} else if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new RuntimeException(e);
			}
		}
    	// False both when hasSystemFeature is absent and after a printed access or argument error.
    	return false;
	}

    public static boolean canOverridePendingTransition() {
    	return overridePendingTransitionMethod != null;
    }

    /**
     * Also decides whether getDisplayRotation uses getRotation or the getOrientation fallback.
     */
    public static boolean canGetDisplayRotation() {
    	return getRotationMethod != null;
    }

    // Use reflection to see what this Android version supports
	private static void initReflection() {
		// Each lookup has its own try, so one missing member leaves the others intact. A null
		// parameter-type array means a method with no arguments.
		try {
			getSupportedPreviewSizesMethod = Camera.Parameters.class.getMethod("getSupportedPreviewSizes",
					(Class<?>[]) null);
		} catch (NoSuchMethodException e) {
		}
		try {
			setRotationMethod = Camera.Parameters.class.getMethod("setRotation",
					new Class[] { int.class });
		} catch (NoSuchMethodException e) {
		}
		try {
			setDisplayOrientationMethod = Camera.class.getMethod("setDisplayOrientation",
					new Class[] { int.class });
		} catch (NoSuchMethodException e) {
		}
		try {
			bitmapDrawableConstructor = BitmapDrawable.class.getConstructor(new Class<?>[]
							{ Resources.class, Bitmap.class });
		} catch (NoSuchMethodException e) {
		}
		try {
			bitmapDrawableStringConstructor = BitmapDrawable.class.getConstructor(new Class<?>[]
							{ Resources.class, String.class });
		} catch (NoSuchMethodException e) {
		}
		// getField finds only public fields, and a SecurityException also leaves the field null.
		try {
			inDensityField = BitmapFactory.class.getField("inDensity");
		} catch (SecurityException e) {
		} catch (NoSuchFieldException e) {
		}
		try {
			featureTelephonyField = PackageManager.class.getField("FEATURE_TELEPHONY");
		} catch (SecurityException e) {
		} catch (NoSuchFieldException e) {
			featureTelephonyField = null;
		}
		try {
			setDensityMethod = Bitmap.class.getMethod("setDensity", int.class);
		} catch (NoSuchMethodException e) {
		}
		try {
			hasSystemFeatureMethod = PackageManager.class.getMethod("hasSystemFeature", new Class<?>[]
							{ String.class });
		} catch (NoSuchMethodException e) {
		}
		try {
			overridePendingTransitionMethod = Activity.class.getMethod("overridePendingTransition",
					new Class[] { int.class, int.class });
		} catch (NoSuchMethodException e) {
		}
		try {
			getRotationMethod = Display.class.getMethod("getRotation", (Class<?>[]) null);
		} catch (NoSuchMethodException e) {
		}
	}
}
