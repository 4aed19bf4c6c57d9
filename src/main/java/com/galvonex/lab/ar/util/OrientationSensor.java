package com.galvonex.lab.ar.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.galvonex.lab.augmentedreality.AppUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class to handle orientation sensors
 */
public class OrientationSensor {

	@SuppressWarnings("unused")
	private static final String TAG = OrientationSensor.class.getSimpleName();
	
	public static final int ORIENTATION_MODE_VALUES_ONLY = 1;

	/**
	 * Two separate instances, so unregisterListener removes only the registrations made with that
	 * instance. mode decides which one is used.
	 */
	private final SensorEventListener accelerometerListener = new OrientationTracker(this);
	private final SensorEventListener orientationListener = new OrientationTracker(this);
	private SensorManager sensorManager;
	Context context;
    /**
     * mode is either 0 or ORIENTATION_MODE_VALUES_ONLY. accuracy starts at -1.
     */
    int sampleIntervalMs = 1000, mode, maxRetries, accuracy = -1;
	boolean enabled, initialized, hasUpdateListeners, running;

    /**
     * Three-element buffers, one per value of accelerometer, magnetic field and orientation
     * events.
     */
    float[] gravityValues = new float[3], geomagneticValues = new float[3], orientationValues = new float[3];
    
    // Minimum time between orientation updates
    int minTimeInterval = (AppUtils.getInstance().getConfig().has("orientation_minimum_time_interval")) ? 
    		AppUtils.getInstance().getConfig().optInt("orientation_minimum_time_interval") : 0;
    // Minimum orientation change in degrees
    float minDegreeInterval = (AppUtils.getInstance().getConfig().has("orientation_minimum_degree_interval")) ? 
    		AppUtils.getInstance().getConfig().optInt("orientation_minimum_degree_interval") : 0;
    /**
     * -1 means not yet resolved. The constructor falls back to SENSOR_DELAY_GAME when the
     * configured name cannot be read.
     */
    private int sensorDelayType = -1;
    
    /**
     * The add methods return map keys that the matching remove methods take as handles, so
     * removing one listener leaves the other handles valid.
     */
    Map<Integer, OrientationListener> listeners = new LinkedHashMap<>();
    Map<Integer, OrientationCallback> orientationListeners = new LinkedHashMap<>();
    List<MagneticListener> unusedListeners = new ArrayList<>();
    Map<Integer, RotationMatrixListener> updateListeners = new LinkedHashMap<>();
    private int nextListenerId;
    /**
     * Minimum time between two fast turns (read by OrientationTracker).
     */
    int refreshInterval;
    /**
     * Display rotation set by the renderer in place of the device's, or -1 to use the device's.
     */
    int displayRotation = -1;
	
	public OrientationSensor(Context context) {
		if (AppUtils.getInstance().isInitialized()) {
			this.context = context;
			boolean wasDefined = AppUtils.getInstance().getConfig().optBoolean("sensor_orientation_without_accelerometer");
			// The condition reduces to !wasDefined. The mode is VALUES_ONLY, using accelerometer
			// plus magnetic field, unless sensor_orientation_without_accelerometer is true. In
			// that case mode 0 uses the orientation sensor.
			mode = (CompatReflection.canGetDisplayRotation() || !wasDefined) && !wasDefined ? 
					ORIENTATION_MODE_VALUES_ONLY : 0;
			String ret = AppUtils.getInstance().getConfig().optString("sensor_orientation_fail_retries");
			// An absent or empty key gives 10 retries. A non-numeric value throws
			// NumberFormatException out of the constructor.
			maxRetries = ret.length() == 0 ? 10 : Integer.parseInt(ret);
			try {
				// The config names a SensorManager constant, for example "SENSOR_DELAY_UI", read
				// by reflection. An unknown name leaves -1.
				sensorDelayType = (AppUtils.getInstance().getConfig().optString("orientation_sensor_delay_type").length() == 0) ? 
						SensorManager.SENSOR_DELAY_GAME : SensorManager.class.getField(AppUtils.getInstance().
								getConfig().optString("orientation_sensor_delay_type")).getInt(null);
			} catch (NoSuchFieldException e) {
				// do nothing
			} catch (IllegalAccessException e) {
				// do nothing
			} catch (Exception e) {
				// others may also be a problem
			}
			if (sensorDelayType == -1) {
				sensorDelayType = SensorManager.SENSOR_DELAY_GAME;
			}
			initSensorManager();
		}
	}

	/**
	 * Initialize {@link android.hardware.SensorManager}
	 */
	private void initSensorManager() {
		if (sensorManager == null)
			sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * Add a listener that is informed on orientation changes.
	 */
	public int addOrientationListener(OrientationCallback orientation) {
		orientationListeners.put(nextListenerId, orientation);
		return nextListenerId++;
	}
	
	/**
	 * Add an orientation listener
	 */
	public int addListener(OrientationListener listener) {
		listeners.put(nextListenerId, listener);
		return nextListenerId++;
	}
	
	/**
	 * Sets hasUpdateListeners, which removeUpdateListener clears once the list is empty.
	 */
	public int addUpdateListener(RotationMatrixListener listener) {
		hasUpdateListeners = true;
		updateListeners.put(nextListenerId, listener);
		return nextListenerId++;
	}	

	/**
	 * Get sensors
	 * @param sensorType The type of sensor
	 * @return A {@link java.util.List} object of {@link android.hardware.Sensor} objects
	 */
	final List getSensors(int sensorType) {
		return sensorManager.getSensorList(sensorType);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;		
	}

	/**
	 * Start receiving sensor data
	 * @return Successful
	 */
	public final boolean startListening() {
		if (mode == ORIENTATION_MODE_VALUES_ONLY) {
			return registerListener(orientationListener);
		} else {
			return registerListener(accelerometerListener);
		}
	}

	/**
	 * Register for a listener
	 * @param listener Listener
	 * @return Successfully registered
	 */
	public final boolean registerListener(SensorEventListener listener) {
		if (mode == ORIENTATION_MODE_VALUES_ONLY) {
			// The non-short-circuit & still attempts the magnetic field registration after the
			// accelerometer one fails. The result is true only if both succeed.
			return sensorManager.registerListener(listener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), sensorDelayType) &
					sensorManager.registerListener(listener,
							sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), sensorDelayType);
		} else {
			return sensorManager.registerListener(listener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), sensorDelayType);
		}
	}

	/**
	 * Stop receiving orientation data
	 */
	public final void stopListening() {
		// Must mirror startListening's choice of listener, or that registration stays active.
		if (mode == ORIENTATION_MODE_VALUES_ONLY)
			unregisterListener(orientationListener);
		else
			unregisterListener(accelerometerListener);
	}

	public final void unregisterListener(SensorEventListener listener) {
		sensorManager.unregisterListener(listener);
	}

	/**
	 * Whether a sensor is present, regardless whether it was instantiated
	 * @param sensorType Sensor type
	 * @return self-explaining
	 */
	final boolean hasSensor(int sensorType) {
		return getSensors(sensorType).size() > 0;
	}

	public void setMinTimeInterval(int minimumInterval) {
		minTimeInterval = minimumInterval;
	}
	
	// Below: convenience functions

	/**
	 * Whether the device has an orientation sensor
	 * 
	 * @return self-explaining
	 */
	public final boolean hasOrientationSensor() {
		return hasSensor(Sensor.TYPE_ORIENTATION);
	}

	/**
	 * Remove an orientation listener
	 * @param index Index retrieved by adding the orientation listener
	 */
	public void removeListener(int index) {
		// Unknown handles are ignored.
		listeners.remove(index);
	}

	/**
	 * Remove an orientation listener
	 * @param index Index retrieved by adding the orientation listener
	 */
	public void removeOrientationListener(int index) {
		orientationListeners.remove(index);
	}
	
	public void removeUpdateListener(int index) {
		updateListeners.remove(index);
		// Keeps hasUpdateListeners in step with whether updateListeners is empty.
		if (updateListeners.size() == 0)
			hasUpdateListeners = false;
	}

	public void setDisplayRotation(int rotation) {
		displayRotation = rotation;
	}

	public void setAccuracy(int value) {
		accuracy = value;
	}
}
