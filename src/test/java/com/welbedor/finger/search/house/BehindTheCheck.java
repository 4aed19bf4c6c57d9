package com.welbedor.finger.search.house;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Base of the app's tests: the manifest's Application starts behind a passed licence check
 * (PassedCheck), and the rest of the app's own start runs for real.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PassedCheck.class, instrumentedPackages = "com.galvonex.lab.augmentedreality.AppUtils")
public abstract class BehindTheCheck {
}
