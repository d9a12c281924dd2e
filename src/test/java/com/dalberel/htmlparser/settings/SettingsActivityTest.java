/*
 * Checks that each settings row writes its value to the "Preferences" store, shows that value in
 * its row, and changes what the launch screen does. From the taps used, row 0 opens the proxy
 * screen, row 1 picks the template to run at start, row 2 toggles the timeout and row 3 holds the
 * connect timeout.
 */
package com.dalberel.htmlparser.settings;

import static com.dalberel.htmlparser.TestSupport.awaitStarted;
import static com.dalberel.htmlparser.TestSupport.click;
import static com.dalberel.htmlparser.TestSupport.parcelled;
import static com.dalberel.htmlparser.TestSupport.serve;
import static com.dalberel.htmlparser.TestSupport.shown;
import static com.dalberel.htmlparser.TestSupport.template;
import static com.dalberel.htmlparser.TestSupport.type;
import static com.dalberel.htmlparser.TestSupport.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.dalberel.htmlparser.R;
import com.dalberel.htmlparser.TestSupport;
import com.dalberel.htmlparser.templates.TemplateDatabase;
import com.dalberel.htmlparser.templates.TemplatesActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	private SettingsActivity settings;
	private ListView rows;
	private SharedPreferences preferences;
	
	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		rows = settings.getListView();
		preferences = settings.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
	}
	
	private TemplatesActivity launch() {
		return Robolectric.buildActivity(TemplatesActivity.class).setup().get();
	}
	
	/** Opens the run-on-start picker and taps its row. */
	private void pickStartupTemplate(final int position) {
		// Row 1 opens a list dialog, and tapping an entry in it picks that template.
		click(rows, 1);
		click(ShadowAlertDialog.getLatestAlertDialog().getListView(), position);
	}
	
	@Test
	public void useTimeoutRowSavesItsCheckedState() {
		click(rows, 2);
		// Each tap flips the flag. The default passed to getBoolean is the opposite of the
		// expected value, so a missing key would fail the check.
		assertTrue(preferences.getBoolean("UseTimeout", false));
		click(rows, 2);
		assertFalse(preferences.getBoolean("UseTimeout", true));
	}
	
	@Test
	public void connectTimeoutIsSavedAsANumber() {
		type(rows, 3, "4000");
		// The typed text is stored as an int, not as a string.
		assertEquals(4000, preferences.getInt("ConnectionTimeout", 0));
		assertEquals("4000", shown(rows, 3));
		// Non-numeric input gets a toast, and both the stored and the shown value keep the last
		// valid number.
		type(rows, 3, "abc");
		assertEquals(settings.getString(R.string.invalid_input), ShadowToast.getTextOfLatestToast());
		assertEquals(4000, preferences.getInt("ConnectionTimeout", 0));
		assertEquals("4000", shown(rows, 3));
	}
	
	@Test
	public void theTemplatePickedForStartRunsAtLaunch() throws Exception {
		final HttpServer server = serve("<title>Local</title>", 0);
		try {
			final long id = TemplateDatabase.getInstance(settings)
					.insert(template("Local", url(server), "<title>(.*)</title>", "$1", 0)).getTemplateId();
			// Entry 3 is the template just inserted after the three seeded ones.
			pickStartupTemplate(3);
			assertEquals(id, preferences.getLong("TemplateStartup", 0));
			assertEquals("Local", shown(rows, 1));
			final TemplatesActivity main = launch();
			// Launching the list screen runs the picked template by itself and opens the result
			// screen under its name.
			assertEquals("Local", awaitStarted(main, 10000).getStringExtra("TEMPLATE_NAME"));
			
			// The entry after the templates stores -1 and shows the "none" label.
			pickStartupTemplate(4);
			assertEquals(-1, preferences.getLong("TemplateStartup", 0));
			assertEquals(settings.getString(R.string.none), shown(rows, 1));
			// With no start template, nothing starts within 1 s of launch.
			assertNull(awaitStarted(launch(), 1000));
		} finally {
			server.stop(0);
		}
	}
	
	@Test
	public void aDeletedStartTemplateNoLongerStopsTheLaunch() {
		// Picks the first seeded template, then deletes it, so the stored id no longer matches a
		// row.
		pickStartupTemplate(0);
		TemplateDatabase.getInstance(settings).delete(preferences.getLong("TemplateStartup", -1));
		// The launch goes on instead of finishing, and the invalid-URL toast shows that the
		// missing template was rejected instead of being run.
		assertFalse(launch().isFinishing());
		assertEquals(settings.getString(R.string.not_valid_url), ShadowToast.getTextOfLatestToast());
	}
	
	@Test
	public void proxySettingsAreSavedAndShown() {
		click(rows, 0);
		final Intent intent = shadowOf(settings).getNextStartedActivity();
		// The proxy screen is built from a parcelled copy of the intent the row started.
		final ListView proxy = Robolectric.buildActivity(ProxySettingsActivity.class, parcelled(intent))
				.setup().get().getListView();
		click(proxy, 0);
		assertTrue(preferences.getBoolean("UseProxy", false));
		final String[] values = { "proxy.local", "8080", "joe", "secret" };
		final String[] keys = { "ProxyAddress", "ProxyPort", "ProxyUsername", "ProxyPassword" };
		for (int i = 0; i < values.length; i++) {
			// Rows 1 to 4 are the text fields, in the same order as keys.
			type(proxy, i + 1, values[i]);
			assertEquals(values[i], preferences.getString(keys[i], null));
			assertEquals(values[i], shown(proxy, i + 1));
		}
		// Row 0 toggles UseProxy back off.
		click(proxy, 0);
		assertFalse(preferences.getBoolean("UseProxy", true));
	}
}
