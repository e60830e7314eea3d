/*
 * Checks what the application's startup leaves behind: a shortcut table of twelve tiles, their
 * first and eighth entries naming the radio and settings activities, an icon stored for the sixth,
 * screen bounds recorded and a background available. Robolectric runs onCreate before the test
 * body, so the data is read without starting anything.
 */
package com.belvefen.beta;

import android.content.ContentValues;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.belvefen.beta.common.BelvefenApp;
import com.belvefen.beta.db.DBOperation;
import com.belvefen.beta.radio.RadioMainActivity;
import com.belvefen.beta.settings.SettingsMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startSeedsTwelveShortcutsOnce() throws Exception {
		BelvefenApp app = (BelvefenApp) RuntimeEnvironment.getApplication();
		ArrayList<ContentValues> tiles = DBOperation.getAllShortcutsRecords(app);
		assertEquals(12, tiles.size());
		assertEquals("Radio", tiles.get(0).getAsString("app_lable"));
		assertEquals(RadioMainActivity.class.getName(),
				Intent.parseUri(tiles.get(0).getAsString("intent_uri"), 0).getComponent().getClassName());
		assertEquals(SettingsMainActivity.class.getName(),
				Intent.parseUri(tiles.get(7).getAsString("intent_uri"), 0).getComponent().getClassName());
		assertNotNull(tiles.get(5).getAsByteArray("icon_bitmap"));
		assertTrue(BelvefenApp.screenMax >= BelvefenApp.screenMin && BelvefenApp.screenMin > 0);
		assertNotNull(BelvefenApp.getBelvefenBg(app));

		// A second onCreate must leave the table at twelve rows, so seeding does not add
		// duplicates.
		app.onCreate();
		assertEquals(12, DBOperation.getAllShortcutsRecords(app).size());
	}
}
