package com.galvonex.lab.ar.util;

import android.content.Context;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.galvonex.lab.augmentedreality.AppUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Helper class to handle location data
 */
public class LocationTracker {

	private static final String TAG = LocationTracker.class.getSimpleName();

	Context context;

	/**
	 * Raw maps, keyed by the handle that the add method returned, so removing one listener leaves
	 * the other handles valid. GpsLocationListener casts gpsListeners to Map<Integer,
	 * LocationCallback> and NetworkLocationListener casts networkListeners to Map<Integer,
	 * NetworkLocationCallback>, so add entries only through addGpsListener and addNetworkListener.
	 */
	Map gpsListeners = new LinkedHashMap();
	Map networkListeners = new LinkedHashMap();
	private int nextListenerId;

	private LocationManager locationManager;
	private Criteria criteria;
	private Location lastLocation;
	Location gpsLocation;
	Location networkLocation;
	private boolean gpsRequested;
	private boolean networkRequested;
	boolean gpsPaused;
	boolean networkPaused;
	boolean gpsFixed;
	Toast toast;
	/**
	 * Each interval uses the config value when the key exists and a default otherwise: 100 ms and
	 * 1 m for both providers. They are passed to requestLocationUpdates as minTime in milliseconds
	 * and minDistance in metres.
	 */
	private int gpsMinTime = (AppUtils.getInstance().getConfig().has("location_gps_minimum_time_interval")) ? 
			AppUtils.getInstance().getConfig().optInt("location_gps_minimum_time_interval") : 100;
	private int gpsMinDistance = (AppUtils.getInstance().getConfig().has("location_gps_minimum_distance_interval")) ?
			AppUtils.getInstance().getConfig().optInt("location_gps_minimum_distance_interval") : 1;
	private int networkMinTime = (AppUtils.getInstance().getConfig().has("location_network_minimum_time_interval")) ? 
			AppUtils.getInstance().getConfig().optInt("location_network_minimum_time_interval") : 100;
	private int networkMinDistance = (AppUtils.getInstance().getConfig().has("location_network_minimum_distance_interval")) ?
			AppUtils.getInstance().getConfig().optInt("location_network_minimum_distance_interval") : 1;
	boolean paused;
	boolean resetScheduled;
	/**
	 * Set to 0 by GPS updates and to 1 by network updates. getBestLocation reads it to pick its
	 * fallback fix.
	 */
	int lastSource;

	private final LocationListener gpsLocationListener = new GpsLocationListener(this);
	private final LocationListener networkLocationListener = new NetworkLocationListener(this);
	private final GpsStatus.Listener gpsStatusListener = new GpsStatusCallback(this);

	/**
	 * Initialize the location manager
	 * @param context For permission and system service access
	 */
	public LocationTracker(Context context) {
		// Without an initialized AppUtils nothing is set up, and context, toast and
		// locationManager stay null.
		if (AppUtils.getInstance().isInitialized()) {
			this.context = context;
			this.toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
			initLocationManager();
		}
	}

	private boolean stringsEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

	private void initLocationManager() {
		if (locationManager == null)
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (criteria == null) {
			criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			criteria.setAltitudeRequired(false);
		}
	}

	/**
	 * The {@link LocationCallback} will be called when GPS location changes
	 */
	public int addGpsListener(LocationCallback callback) {
		gpsListeners.put(nextListenerId, callback);
		return nextListenerId++;
	}

	/**
	 * The {@link NetworkLocationCallback} will be called when a new network
	 * location becomes available
	 */
	public int addNetworkListener(NetworkLocationCallback callback) {
		networkListeners.put(nextListenerId, callback);
		return nextListenerId++;
	}

	/**
	 * Get a toast instance for displaying messages
	 */
	public Toast getToast() {
		return toast;
	}

	/**
	 * Remove a {@link LocationCallback} from the listener list
	 * @param index Index of listener set up by {@link #addGpsListener(LocationCallback)}
	 */
	public void removeGpsListener(int index) {
		gpsListeners.remove(index);
	}

	/**
	 * Check whether the given GPS value is better than the current
	 * @param location The {@link android.location.Location} object of the new location
	 * @param currentBestLocation The {@link android.location.Location} object of the current best location
	 * @return Whether the new location is better than the current
	 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
		if (currentBestLocation == null)
			return true;
		
		final int SIXTY_SECONDS = 1000 * 60;
		final int TWO_MINUTES = SIXTY_SECONDS * 2;

		boolean isMoreAccurate = false;

		// getTime is in milliseconds, so TWO_MINUTES is 120000.
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
		boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		boolean isNewer = timeDelta > 0;

		if (isSignificantlyNewer)
			return true;
		// If the new location is more than two minutes older, it must be worse
		else if (isSignificantlyOlder)
			return false;

		// Check whether the new location fix is more or less accurate
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
				.getAccuracy());
		// Accuracy is a radius, so a larger value is worse. The int cast truncates the delta, so a
		// difference under 1 counts as equal: 0.5 becomes 0 and sets neither flag.
		boolean isLessAccurate = accuracyDelta > 0;
		isMoreAccurate = accuracyDelta < 0;

		// More than 200 worse counts as significantly less accurate
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		// Determine location quality using a combination of timeliness and accuracy
		boolean isFromSameProvider = stringsEqual(location
				.getProvider(), currentBestLocation.getProvider());
		if (isMoreAccurate
				|| (isNewer && !isLessAccurate)
				|| (isNewer && !isSignificantlyLessAccurate && isFromSameProvider))
			return true;

		return false;
	}

	/**
	 * gpsRequested lets resume skip a provider that is already requested. The status listener
	 * keeps gpsFixed current where the platform still serves GPS status (up to API 30).
	 */
	public void startGps() {
		if (Build.VERSION.SDK_INT <= 30) locationManager.addGpsStatusListener(gpsStatusListener);
		locationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, gpsMinTime, gpsMinDistance, gpsLocationListener);
		gpsRequested = true;
	}

	/**
	 * Remove a {@link NetworkLocationCallback} from the listener list
	 * @param index Index of listener set up by
	 * {@link #addNetworkListener(NetworkLocationCallback)}
	 */
	public void removeNetworkListener(int index) {
		networkListeners.remove(index);
	}

	public void startNetwork() {
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, networkMinTime,
				networkMinDistance, networkLocationListener);
		networkRequested = true;
	}

	/**
	 * Clearing paused stops a pending ResetThread from shutting the providers down. Only providers
	 * not yet requested are started.
	 */
	public void resume() {
		paused = false;
		if (!gpsRequested)
			startGps();
		if (!networkRequested)
			startNetwork();
	}

	/**
	 * Also drops the cached GPS fix, so the next update counts as a first fix in
	 * GpsLocationListener.
	 */
	public void stopGps() {
		locationManager.removeUpdates(gpsLocationListener);
		if (Build.VERSION.SDK_INT <= 30) locationManager.removeGpsStatusListener(gpsStatusListener);
		gpsRequested = false;
		gpsLocation = null;
	}

	public void stopNetwork() {
		locationManager.removeUpdates(networkLocationListener);
		networkRequested = false;
		networkLocation = null;
	}

	public boolean isGpsProviderEnabled() {
		return locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public boolean isNetworkProviderEnabled() {
		return locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Get the best location available
	 */
	public Location getBestLocation() {
		try {
			String providerKey = locationManager.getBestProvider(criteria, true);
			Location l = null;
			try {
				if (providerKey != null)
					l = locationManager.getLastKnownLocation(providerKey);
			} catch (SecurityException e) {
				Log.w(TAG, "Last known location unavailable", e);
			}
			if (l != null) {
				if (isBetterLocation(l, lastLocation)) {
					// The provider's fix must also beat the fix from the listener that reported
					// last, so it cannot displace a fresher listener fix.
					if (lastSource == 0 && isBetterLocation(l, gpsLocation)) {
						lastLocation = l;
					} else if (lastSource != 0 && isBetterLocation(l, networkLocation)) {
						lastLocation = l;
					} else
						l = null;
				} else
					l = null;
			}

			if (l == null) {
				// Fall back to the location of the provider that reported last
				if (lastSource == 0) {
					l = gpsLocation;
				} else {
					l = networkLocation;
				}
			}
			if (l != null) {
				if (isBetterLocation(l, lastLocation))
					lastLocation = l;
				else
					l = null;
			}

			if (l == null)
				l = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (l != null) {
				if (isBetterLocation(l, lastLocation))
					lastLocation = l;
				else
					l = null;
			}

			if (l == null)
				l = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (l != null) {
				if (isBetterLocation(l, lastLocation))
					lastLocation = l;
				else
					l = null;
			}
		} catch (Exception e) {
			Log.w(TAG, "Location lookup failed", e);
		}
		return lastLocation;
	}

	/**
	 * Synchronized with the resetScheduled check so that quick repeated pauses start only one
	 * ResetThread. The providers stop three seconds later unless resume runs first.
	 */
	public synchronized void pause() {
		paused = true;
		if (!resetScheduled) {
			resetScheduled = true;
			new ResetThread(this).start();
		}
		System.gc();
	}

	public void stopAll() {
		stopGps();
		stopNetwork();
	}
}
