package com.galvonex.lab.augmentedreality;

import android.content.Context;

import com.galvonex.lab.ar.util.CompatReflection;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {

	private static final String TAG = SessionManager.class.getSimpleName();

	/** Single instance of this class. */
	private static SessionManager instance = new SessionManager();

	private boolean ready;
	private Context context;
	private boolean loggedIn;
	private List listeners = new ArrayList();

	/**
	 * Private constructor prevents construction outside of this class.
	 */
	private SessionManager() {
	}

	/**
	 * Returns handle to instance of this class.
	 * 
	 * @return Instance of this class.
	 */
	public static SessionManager getInstance() {
		return instance;
	}

	/**
	 * Only the first context is kept; later calls change nothing, ready included.
	 */
	public static void init(Context context) {
		if (instance.context == null) {
			instance.context = context;
			// ready starts from this capability check; in this class only markNotReady changes it
			// afterwards.
			instance.ready = CompatReflection.canSetDisplayOrientation();
		}
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	protected void markNotReady() {
		this.ready = false;
	}

	public boolean isReady() {
		return ready;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}
}
