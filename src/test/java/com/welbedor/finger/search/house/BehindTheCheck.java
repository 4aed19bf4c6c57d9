package com.welbedor.finger.search.house;

import com.galvonex.lab.augmentedreality.PlaceDao;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the app's tests: the manifest's Application starts behind a passed licence check
 * (PassedCheck), and the rest of the app's own start runs for real.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PassedCheck.class, ManagedDialogs.class }, instrumentedPackages = "com.galvonex.lab.augmentedreality.AppUtils")
public abstract class BehindTheCheck {

	/** A fresh process per test: no database connection left open by an earlier test's app. */
	@Before
	public void freshDatabases() {
		ReflectionHelpers.setStaticField(PlaceDao.class, "db", null);
		ReflectionHelpers.setStaticField(PlaceDao.class, "userDb", null);
	}
}
