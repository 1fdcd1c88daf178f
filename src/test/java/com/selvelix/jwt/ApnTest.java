/*
 * Robolectric tests that register an in-memory APN provider under the telephony authority and set
 * NET_TYPE in the share preferences. They then run ApnConfig.init and read the provider's rows and
 * preferred index directly to see what was added or selected. setUp starts each test with one
 * ordinary row, which is preferred. A separate test checks that Update holds no wake lock after an
 * update that finds no version.
 */
package com.selvelix.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;

import com.selvelix.jwt.handler.MessageHandler;
import com.selvelix.jwt.setting.ApnConfig;
import com.selvelix.jwt.setting.Update;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

/** The APN switch by the network type in Settings, and Update's wake lock. */
@RunWith(RobolectricTestRunner.class)
public class ApnTest {
	private Application app;
	private Carriers carriers;

	/** The phone's APN table: rows of name and apn, and which one is preferred. */
	public static class Carriers extends ContentProvider {
		/**
		 * A row's index is its APN id: insert answers size - 1, and query reports _id i.
		 */
		List<String[]> rows = new ArrayList<String[]>();
		/**
		 * -1 means no row is preferred, and a preferapn query then returns no row.
		 */
		int preferred = -1;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] {"_id", "name", "apn"});
			for (int i = 0; i < rows.size(); i++) {
				// Three URI shapes are handled. A path ending in preferapn gives the preferred
				// row. Any other path with two or more segments is read as an id. A one-segment
				// path gives every row, or only those whose name (when the selection starts with
				// name) or apn equals args[0].
				boolean match = uri.getPathSegments().size() > 1 && uri.getLastPathSegment().equals("preferapn") ? i == preferred
						: uri.getPathSegments().size() > 1 ? i == Integer.parseInt(uri.getLastPathSegment())
						: selection == null || args[0].equals(rows.get(i)[selection.startsWith("name") ? 0 : 1]);
				if (match) {
					c.addRow(new Object[] {i, rows.get(i)[0], rows.get(i)[1]});
				}
			}
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(new String[] {values.getAsString("name"), values.getAsString("apn")});
			return ContentUris.withAppendedId(uri, rows.size() - 1);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Choosing an APN is taken as a write of apn_id, which becomes the preferred index
			// whatever the uri.
			preferred = Integer.parseInt(values.getAsString("apn_id"));
			return 1;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Nothing is ever removed, so rows only grow during a test.
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		carriers = Robolectric.setupContentProvider(Carriers.class, "telephony");
		carriers.rows.add(new String[] {"CMNET", "cmnet"});
		carriers.preferred = 0;
	}

	private boolean init(String netType) {
		// commit stores the type before init reads it.
		app.getSharedPreferences("share", Context.MODE_PRIVATE).edit().putString("NET_TYPE", netType).commit();
		return ApnConfig.init(app, new MessageHandler(app));
	}

	@Test
	public void onlyTheDedicatedTypeSelectsOrAddsTheJwtApn() {
		// Types 0 to 2 leave the table alone: there is still one row, and it is still preferred.
		for (String type : new String[] {"0", "1", "2"}) {
			assertTrue(init(type));
			assertEquals(1, carriers.rows.size());
			assertEquals(0, carriers.preferred);
		}
		// Type 3 adds a row named JWT, at id 1, and makes it preferred.
		assertTrue(init("3"));
		assertEquals("JWT", carriers.rows.get(carriers.preferred)[0]);
		carriers.preferred = 0;
		assertTrue("the existing JWT row is chosen again", init("3"));
		// There are still two rows, and id 1, the JWT row added above, is preferred again.
		assertEquals(2, carriers.rows.size());
		assertEquals(1, carriers.preferred);
		carriers.preferred = -1;
		assertTrue("a phone with no preferred APN", init("3"));
		assertEquals(1, carriers.preferred);
	}

	@Test
	public void aPhoneWithoutAnApnTableReportsTheFailure() {
		// From here on, this test's provider answers every query with a null cursor.
		Robolectric.setupContentProvider(NoTable.class, "telephony");
		assertEquals(null, ApnConfig.getCurrentApn(app.getContentResolver()));
		assertEquals(-1, ApnConfig.getApnId(app.getContentResolver(), "JWT"));
		assertFalse(init("3"));
	}

	/** A carriers provider that answers no cursor, as some phones do. */
	public static class NoTable extends Carriers {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}
	}

	@Test
	public void updateHoldsNoWakeLockWithoutAVersion() throws Exception {
		new Update(app, app.getPackageName(), "http://127.0.0.1:9/apk/", new MessageHandler(app)).update();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// Either no lock was ever created, or the latest one has been released.
		assertTrue(lock == null || !lock.isHeld());
		// Runs what update() posted to the main looper before the test ends.
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
	}
}
