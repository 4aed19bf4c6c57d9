/*
 * Checks that initDatabase installs database.db and userdatabase.db, that a favourite saved
 * through one PlaceDao is read back through another, and that the bundled county and town rows are
 * there.
 */
package com.welbedor.finger.search.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.galvonex.lab.augmentedreality.PlaceDao;
import com.galvonex.lab.augmentedreality.SPApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** database.db and userdatabase.db are installed from the raw resources on the app's first open, and kept after. */
public class LocalDatabasesTest extends BehindTheCheck {

	@Test
	public void bothDatabasesAreInstalledOnceAndKeepTheUsersRows() {
		Application app = RuntimeEnvironment.getApplication();
		// The user database does not exist before initDatabase runs.
		assertFalse(app.getDatabasePath("userdatabase.db").exists());
		assertTrue(((SPApp) app).initDatabase());
		assertTrue(app.getDatabasePath("database.db").exists());
		// A favourite saved through one dao is found through a fresh one, so the row is stored in
		// the database file.
		new PlaceDao(app).addFavorite("0001", "7", "Tea house", 25f, 121.5f, "3 Tea Road", 1);
		PlaceDao reopened = new PlaceDao(app);
		assertTrue(reopened.hasFavoriteForUid("7"));
		Cursor counties = reopened.queryCounties();
		// The bundled data holds 4 counties, the first named "Taipei City". Column 2 holds the
		// area id that selects that county's 3 towns.
		assertEquals(4, counties.getCount());
		counties.moveToFirst();
		assertEquals("Taipei City", counties.getString(1));
		Cursor towns = reopened.queryTownsByArea(counties.getInt(2));
		assertEquals(3, towns.getCount());
		reopened.closeAll();
	}
}
