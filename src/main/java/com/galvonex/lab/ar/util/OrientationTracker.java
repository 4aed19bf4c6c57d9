/*
 * Receives accelerometer, magnetic and orientation-sensor readings through both Android callback
 * styles and sends them into one processing method with millisecond timestamps. Results are
 * written into shared fields on the owning OrientationSensor. Accelerometer and magnetic readings
 * are low-pass filtered into the owner's gravity and geomagnetic arrays. Once both arrays exist,
 * they are combined into a rotation matrix, remapped for the display rotation, and turned into
 * azimuth, pitch and roll in degrees. Orientation-sensor readings skip the matrix step. Listener
 * calls are throttled by owner.minTimeInterval and owner.minDegreeInterval and happen only while
 * owner.enabled is false.
 */
package com.galvonex.lab.ar.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.Surface;

import com.galvonex.lab.augmentedreality.AppUtils;

class OrientationTracker implements SensorInputListener {
	int waitCount;
	/**
	 * Time of the last sample accepted as fresh. Only an event whose timestamp equals this value
	 * may notify orientation listeners.
	 */
	long lastSampleTime;
	long lastOrientTime;
	long lastTime;
	long lastJumpTime;
	float angularRate;
	float yaw;
	float pitch;
	float roll;
	float prevYaw;
	float prevPitch;
	float prevRoll;
	long timeDelta;
	float[] inclinationMatrix;
	float[] rotationMatrix;
	float[] remappedMatrix;
	float[] orientationAngles;
	float[] filteredAccel;
	float[] filteredMag;
	/**
	 * Weight given to the newest reading in both low-pass filters; the previous value keeps the
	 * remaining 0.95.
	 */
	float smoothingFactor;
	/**
	 * Azimuth from the last fresh sample, used to skip notifications for moves smaller than
	 * owner.minDegreeInterval.
	 */
	float lastAzimuth;
	final OrientationSensor owner;

	OrientationTracker(OrientationSensor owner) {
		this.owner = owner;
		lastOrientTime = 0L;
		timeDelta = 0L;
		lastTime = 0L;
		lastJumpTime = 0L;
		yaw = 0.0F;
		pitch = 0.0F;
		roll = 0.0F;
		prevYaw = 0.0F;
		prevPitch = 0.0F;
		prevRoll = 0.0F;
		angularRate = 0.0F;
		inclinationMatrix = new float[16];
		rotationMatrix = new float[16];
		remappedMatrix = new float[16];
		orientationAngles = new float[3];
		smoothingFactor = 0.05f;
	}

	/**
	 * Orientation events return early. Accelerometer, magnetic and any other sensor type fall
	 * through to the rotation-matrix step, which runs on every such event.
	 */
	private void processSensorEvent(int sensorType, float[] values, long timestamp) {
		// A sample is fresh only if more than owner.minTimeInterval ms have passed since the last
		// fresh one. For example, with 200 and a fresh sample at 0, an event at 250 is fresh and
		// an event at 400 is stale.
		if(timestamp - this.lastSampleTime > this.owner.minTimeInterval) {
			this.lastSampleTime = timestamp;
		}

		switch(sensorType) {
		case Sensor.TYPE_ACCELEROMETER:
			// low-pass filter against the previous reading
			this.filteredAccel = values.clone();
			// Example: a previous value of 9.0 and a new reading of 10.0 give 10*0.05 + 9*0.95 =
			// 9.05, so a single spike moves the value only slightly.
			this.filteredAccel[0] = this.filteredAccel[0] * this.smoothingFactor + owner.gravityValues[0] * (1 - this.smoothingFactor);
			this.filteredAccel[1] = this.filteredAccel[1] * this.smoothingFactor + owner.gravityValues[1] * (1 - this.smoothingFactor);
			this.filteredAccel[2] = this.filteredAccel[2] * this.smoothingFactor + owner.gravityValues[2] * (1 - this.smoothingFactor);
			owner.gravityValues = this.filteredAccel.clone();
			// Gravity callbacks fire only while owner.initialized is false.
			if(!owner.initialized) {
				for (OrientationCallback orientationCallback : owner.orientationListeners.values()) {
					orientationCallback.onGravityChanged(owner.gravityValues);
				}
			}
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			this.filteredMag = values.clone();
			this.filteredMag[0] = this.filteredMag[0] * this.smoothingFactor + owner.geomagneticValues[0] * (1 - this.smoothingFactor);
			this.filteredMag[1] = this.filteredMag[1] * this.smoothingFactor + owner.geomagneticValues[1] * (1 - this.smoothingFactor);
			this.filteredMag[2] = this.filteredMag[2] * this.smoothingFactor + owner.geomagneticValues[2] * (1 - this.smoothingFactor);
			owner.geomagneticValues = this.filteredMag.clone();
			// Magnetic listeners are notified only while owner.running is false.
			if(!owner.running) {
				for(MagneticListener magneticListener : owner.unusedListeners) {
					magneticListener.onMagneticFieldChanged(owner.geomagneticValues);
				}
			}
			break;
		case Sensor.TYPE_ORIENTATION:
			owner.orientationValues = values.clone();
			// When AppUtils.apiSdk equals 2, the azimuth is turned a quarter circle; for example,
			// 300 becomes 30.
			if(AppUtils.apiSdk == 0x0002) {
				owner.orientationValues[0] = (owner.orientationValues[0] + 90f) % 360;
			}
			lastOrientTime = timestamp;
			yaw = owner.orientationValues[0];
			pitch = owner.orientationValues[1];
			roll = owner.orientationValues[2];

			// The first orientation sample only seeds the previous angles and times, so no rate is
			// computed for it.
			if(lastTime == 0L) {
				lastTime = lastOrientTime;
				lastJumpTime = lastOrientTime;
				prevYaw = yaw;
				prevPitch = pitch;
				prevRoll = roll;
			} else {
				timeDelta = lastOrientTime - lastTime;
				// Equal timestamps are skipped, which keeps the previous angles and avoids
				// dividing by zero.
				if(timeDelta > 0L) {
					// The rate is the change in the summed angles per millisecond. For example, a
					// sum going from 10 to 15 over 20 ms gives 0.25.
					angularRate = Math.abs(yaw + pitch + roll - prevYaw - prevPitch - prevRoll) / timeDelta;
					// Above 0.2 per ms the reading counts as a jump, and lastJumpTime moves to it.
					if(angularRate > 0.2f) {
						if((lastOrientTime - lastJumpTime) >= owner.refreshInterval) {
							
						}
						lastJumpTime = lastOrientTime;
					}
					prevYaw = yaw;
					prevPitch = pitch;
					prevRoll = roll;
					lastTime = lastOrientTime;
				}
			}

			if(!owner.enabled && lastSampleTime == timestamp) {
				if(Math.abs(owner.orientationValues[0] - lastAzimuth) >= owner.minDegreeInterval) {
					// This is true only when the block above moved lastTime to this sample, which
					// happens on the first sample or after a positive time step.
					if(lastTime == lastOrientTime) {
						for(OrientationListener orientationListener : owner.listeners.values()) {
							orientationListener.onOrientationChanged(owner.orientationValues);
						}
					}
				}
				// This is updated on every fresh sample, so the threshold measures change since
				// the previous fresh sample, not since the last notification.
				lastAzimuth = owner.orientationValues[0];
			}
			return;
		}

		// Both filtered vectors must exist before a rotation matrix can be built.
		if(owner.gravityValues != null && owner.geomagneticValues != null) {
			if(!owner.enabled) {
				if(SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, owner.gravityValues, owner.geomagneticValues)) {
					// A non-negative owner.displayRotation overrides the rotation read from the
					// display.
					int displayType = owner.displayRotation >= 0 ? owner.displayRotation : AppUtils.getDisplayType(this.owner.context);

					// update rotation matrix : start
					if(this.owner.updateListeners.size() > 0) {
						switch(displayType) {
						case Surface.ROTATION_0:
							SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Y, remappedMatrix);
							break;
						case Surface.ROTATION_90:
							SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, remappedMatrix);
							break;
						case Surface.ROTATION_180:
							SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, remappedMatrix);
							break;
						case Surface.ROTATION_270:
							SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, remappedMatrix);
							break;
						default:
							break;
						}
						for (RotationMatrixListener updateListener : this.owner.updateListeners.values()) {
							updateListener.onRotationMatrixChanged(remappedMatrix.clone(), displayType);
						}
					}
					// update rotation matrix : end 

					boolean isLandscapeMode;
					// Without update listeners the result is true. With update listeners it is
					// false only when |gravity x| or |gravity y| is at least 4; for example,
					// gravity (0.5, 9.7, 0.8) gives false.
					if (!owner.hasUpdateListeners || Math.abs(owner.gravityValues[0]) >= 4f || Math.abs(owner.gravityValues[1]) >= 4f) {
						if (owner.hasUpdateListeners) {
							isLandscapeMode = false;
						} else {
							isLandscapeMode = true;
						}
					} else {
						isLandscapeMode = true;
					}
					if(isLandscapeMode) {
						switch (displayType) {
						case Surface.ROTATION_0:
							SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_Z, remappedMatrix);
							break;
						case Surface.ROTATION_90:
							SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_X, remappedMatrix);
							break;
						case Surface.ROTATION_180:
							SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Y, remappedMatrix);
							break;
						case Surface.ROTATION_270:
							SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Z, SensorManager.AXIS_Y, remappedMatrix);
							break;
						default:
							break;
						}
					} else {
						SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedMatrix);
					}

					// getOrientation fills azimuth, pitch and roll in radians, which are converted
					// to degrees next.
					SensorManager.getOrientation(remappedMatrix, orientationAngles);
					orientationAngles[0] = (float) Math.toDegrees(orientationAngles[0]);
					orientationAngles[1] = (float) Math.toDegrees(orientationAngles[1]);
					orientationAngles[2] = (float) Math.toDegrees(orientationAngles[2]);

					if(isLandscapeMode) {
						switch (displayType) {
						// Pitch is derived from roll. For example, roll 30 gives -(30 + 90) =
						// -120, and a roll of exactly 0 gives 90.
						case Surface.ROTATION_0:
							orientationAngles[0] -= 90f;
							orientationAngles[1] = -orientationAngles[2];
							orientationAngles[1] = -(orientationAngles[2] + ((orientationAngles[2] == 0)? -90 : 90));
							break;
						case Surface.ROTATION_90:
							orientationAngles[0] -= 90f;
							// Example: roll 30 gives -(30 - 180) = 150, and roll -30 gives -(-30 +
							// 180) = -150.
							orientationAngles[1] = -(orientationAngles[2] + ((orientationAngles[2] >= 0f)? -180 : 180));
							break;
						case Surface.ROTATION_180:
							orientationAngles[0] -= 90f;
							orientationAngles[1] = -(orientationAngles[2] + ((orientationAngles[2] == 0f)? -90 : 90));
							break;
						case Surface.ROTATION_270:
							orientationAngles[0] -= 90;
							orientationAngles[1] = -(orientationAngles[2] + ((orientationAngles[2] > 0f)? -180 : 180));
							// The second assignment decides the value. For example, roll 30 gives
							// 60, roll -30 gives 120, and roll -120 gives -(-120 + 270) = -150.
							orientationAngles[1] = -(orientationAngles[2] + ((orientationAngles[2] > 0f)? -90 : ((orientationAngles[2] > -90f)? -90 : 270)));
							break;
						}
					} else {
						switch (displayType) {
						case Surface.ROTATION_0:
							orientationAngles[1] -= 90f;
							break;
						case Surface.ROTATION_90:
							orientationAngles[1] -= 90f;
							break;
						case Surface.ROTATION_270:
							// A positive pitch is mirrored, so 20 becomes -20. Otherwise it drops
							// by 90, so -10 becomes -100.
							orientationAngles[1] = ((orientationAngles[1] > 0f)? -orientationAngles[1] : orientationAngles[1] - 90);
							break;
						}
					}

					if(isLandscapeMode) {
						// The azimuth is offset by a quarter turn per accuracy level: +90 for low,
						// +180 for medium and +270 for high. Any other value adds nothing.
						switch (owner.accuracy) {
						case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
							orientationAngles[0] = orientationAngles[0] + 90f;
							break;
						case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
							orientationAngles[0] = orientationAngles[0] + 180f;
							break;
						case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
							orientationAngles[0] = orientationAngles[0] + 270f;
							break;
						}
					}

					// Wraps the azimuth into 0 to 360 for inputs above -360. For example, -30
					// becomes 330 and 400 becomes 40.
					orientationAngles[0] = (orientationAngles[0] + 360) % 360;

					owner.orientationValues = orientationAngles.clone();
					// Uses the same freshness and minimum-change gate as the orientation-sensor
					// path.
					if(!owner.enabled && lastSampleTime == timestamp) {
						if(Math.abs(owner.orientationValues[0] - lastAzimuth) >= owner.minDegreeInterval) {
							for(OrientationListener orientationListener : owner.listeners.values()) {
								orientationListener.onOrientationChanged(owner.orientationValues);
							}
						}
					}
					lastAzimuth = owner.orientationValues[0];
				} else {
					// After more than owner.maxRetries failed matrix builds, listening is
					// restarted in mode 0. Zero intervals are first given defaults of 200 ms and 1
					// degree.
					if(waitCount > owner.maxRetries) {
						owner.stopListening();
						owner.mode = 0;
						if (owner.minTimeInterval == 0) {
							owner.minTimeInterval = 200;
						}
						if (owner.minDegreeInterval == 0.0f) {
							owner.minDegreeInterval = 1.0f;
						}
						owner.startListening();
					} else {
						waitCount ++;
					}
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(int sensor, int accuracy) { }

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) { }

	@Override
	public void onSensorChanged(int type, float[] values) {
		// Legacy SensorListener codes are mapped to Sensor.TYPE_* values so processSensorEvent
		// sees one numbering. The timestamp here is the current wall-clock time in ms.
		if (type == SensorManager.SENSOR_ORIENTATION) {
			type = Sensor.TYPE_ORIENTATION;
		} else if (type == SensorManager.SENSOR_MAGNETIC_FIELD) {
			type = Sensor.TYPE_MAGNETIC_FIELD;
		} else if (type == SensorManager.SENSOR_ACCELEROMETER) {
			type = Sensor.TYPE_ACCELEROMETER;
		}
		processSensorEvent(type, values, System.currentTimeMillis());
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Readings flagged as unreliable are dropped entirely.
		if(event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) return;

		// Event timestamps are in nanoseconds, so dividing by one million gives the milliseconds
		// the processing method expects.
		processSensorEvent(event.sensor.getType(), event.values, (long) (event.timestamp / 1000000d));
	}
}
