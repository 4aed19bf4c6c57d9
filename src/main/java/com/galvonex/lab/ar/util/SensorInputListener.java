/*
 * Joins the current and legacy Android sensor callback interfaces so one object can serve both.
 */
package com.galvonex.lab.ar.util;

import android.hardware.SensorEventListener;
import android.hardware.SensorListener;

interface SensorInputListener extends SensorEventListener, SensorListener { }
