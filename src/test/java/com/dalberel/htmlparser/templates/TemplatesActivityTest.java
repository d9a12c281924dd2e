/*
 * Tests the template list screen end to end: adding, editing, deleting, a test run from the
 * editor, the one-off run and the menu screens. Each child screen is built separately from the
 * intent the list started. The list only learns of a saved template when deliver hands the
 * editor's result back through receiveResult, using the intent kept in request. setUp resets the
 * database singleton, so every test starts from the three seeded templates, and a loopback page
 * serves a title and two bold letters.
 */
package com.dalberel.htmlparser.templates;

import static com.dalberel.htmlparser.TestSupport.awaitStarted;
import static com.dalberel.htmlparser.TestSupport.find;
import static com.dalberel.htmlparser.TestSupport.parcelled;
import static com.dalberel.htmlparser.TestSupport.serve;
import static com.dalberel.htmlparser.TestSupport.template;
import static com.dalberel.htmlparser.TestSupport.type;
import static com.dalberel.htmlparser.TestSupport.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalberel.htmlparser.HelpActivity;
import com.dalberel.htmlparser.ParseResultActivity;
import com.dalberel.htmlparser.R;
import com.dalberel.htmlparser.ReferenceSheetActivity;
import com.dalberel.htmlparser.SingleParseActivity;
import com.dalberel.htmlparser.TestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TemplatesActivityTest {
	private TemplatesActivity main;
	private TemplateDatabase db;
	private HttpServer server;
	/** The intent that started the screen whose result is handed back. */
	private Intent request;
	
	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		main = Robolectric.buildActivity(TemplatesActivity.class).setup().get();
		db = TemplateDatabase.getInstance(main);
		server = serve("<title>Local</title><b>a</b><b>b</b>", 0);
	}
	
	@After
	public void tearDown() {
		server.stop(0);
	}
	
	/** Chooses a menu item and returns the screen it opens, handed the intent as a device does. */
	private <T extends Activity> T open(final int menuItem, final Class<T> screen) {
		// clickMenuItem goes through the activity's normal options-item handling.
		shadowOf(main).clickMenuItem(menuItem);
		request = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), request.getComponent().getClassName());
		// The screen is built from a parcelled copy of the intent, so it reads its extras as it
		// would on a device.
		return Robolectric.buildActivity(screen, parcelled(request)).setup().get();
	}
	
	/** Long press on a row, then the context menu item with the given id. */
	private void longPress(final int itemId, final int position) {
		// A real long press is not simulated. Instead, an item whose menu info names the row is
		// passed straight to onContextItemSelected, with the position doubling as the id and no
		// target view.
		main.onContextItemSelected(new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		});
	}
	
	private TemplateManager edit(final int position) {
		// Context item 1 opens the editor for the row, and the intent it started is kept in
		// request so that deliver can answer it.
		longPress(1, position);
		request = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(TemplateManager.class, parcelled(request)).setup().get();
	}
	
	/** Hands the editor's saved result back to the list, as the system does. */
	private void deliver(final TemplateManager manager) {
		shadowOf(main).receiveResult(request, Activity.RESULT_OK,
				parcelled(shadowOf(manager).getResultIntent()));
		TestSupport.idle();
	}
	
	private String row(final int position) {
		return ((TextView) main.getListView().getChildAt(position)).getText().toString();
	}
	
	@Test
	public void addSavesTheTypedTemplateAndListsIt() {
		final TemplateManager manager = open(R.id.add_template, TemplateManager.class);
		final ListView fields = manager.getListView();
		type(fields, 0, "Local");
		type(fields, 1, url(server));
		type(fields, 2, "<b>(.)</b>");
		type(fields, 3, "$1");
		type(fields, 4, "2");
		shadowOf(manager).clickMenuItem(R.id.save_template);
		
		// The saved template comes back as a Parcelable under the "template_name" extra, carrying
		// the id the store assigned.
		final TemplateItem saved = parcelled(shadowOf(manager).getResultIntent()).getParcelableExtra("template_name");
		final TemplateItem stored = db.getItem(saved.getTemplateId());
		assertEquals("Local", stored.getName());
		assertEquals(url(server), stored.getUrl());
		assertEquals("<b>(.)</b>", stored.getRegex());
		assertEquals("$1", stored.getOutputFormat());
		assertEquals(2, stored.getResultCount());
		deliver(manager);
		// Three seeded templates plus the new one; it is appended as the last row.
		assertEquals(4, main.getListView().getCount());
		assertEquals("Local", row(3));
	}
	
	@Test
	public void savingWithoutANameSavesNothing() {
		final TemplateManager manager = open(R.id.add_template, TemplateManager.class);
		// Every field is still blank, so saving stops at the name check: a toast is shown, nothing
		// is inserted and no result is set.
		shadowOf(manager).clickMenuItem(R.id.save_template);
		assertEquals(main.getString(R.string.check_fields), ShadowToast.getTextOfLatestToast());
		assertEquals(3, db.getAll().size());
		assertNull(shadowOf(manager).getResultIntent());
	}
	
	@Test
	public void editChangesTheStoredTemplateAndItsRow() {
		final long id = ((TemplateItem) main.templates.get(1)).getTemplateId();
		final TemplateManager manager = edit(1);
		type(manager.getListView(), 2, "<i>(.*?)</i>");
		shadowOf(manager).clickMenuItem(R.id.save_template);
		assertEquals("<i>(.*?)</i>", db.getItem(id).getRegex());
		deliver(manager);
		assertEquals(3, main.getListView().getCount());
		// The row keeps the same id, so the edit replaced the template in place rather than adding
		// a copy.
		assertEquals("<i>(.*?)</i>", ((TemplateItem) main.templates.get(1)).getRegex());
		assertEquals(id, ((TemplateItem) main.templates.get(1)).getTemplateId());
	}
	
	@Test
	public void testFromTheEditorRunsTheTypedFieldsUnsaved() throws Exception {
		final TemplateManager manager = edit(0);
		// Only the URL is changed before Test is chosen.
		type(manager.getListView(), 1, url(server));
		shadowOf(manager).clickMenuItem(R.id.test_template);
		final Intent result = awaitStarted(manager, 10000);
		assertEquals(ParseResultActivity.class.getName(), result.getComponent().getClassName());
		// The seeded template's pattern, applied to the local page, yields its title. The header
		// text assumes the default English strings.
		assertEquals("Matches found:\n\n1) Local\n\n", ParseResultActivity.resultText.toString());
		// The stored URL is unchanged, so Test did not save the edited fields.
		assertEquals("http://google.com", db.getItem(((TemplateItem) main.templates.get(0)).getTemplateId()).getUrl());
	}
	
	@Test
	public void addAfterABackedOutEditAppends() {
		// An edit is opened and then cancelled with no data. The add that follows must append a
		// row, not overwrite row 0 through state left over from that edit.
		longPress(1, 0);
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		final TemplateManager manager = open(R.id.add_template, TemplateManager.class);
		final ListView fields = manager.getListView();
		type(fields, 0, "Local");
		type(fields, 1, url(server));
		shadowOf(manager).clickMenuItem(R.id.save_template);
		deliver(manager);
		assertEquals(4, main.getListView().getCount());
		assertEquals("Google title", row(0));
		assertEquals("Local", row(3));
	}
	
	@Test
	public void deleteRemovesTheTemplateFromTheStoreAndTheList() {
		final long id = ((TemplateItem) main.templates.get(1)).getTemplateId();
		// Context item 2 deletes, after a confirmation dialog whose OK button is pressed next.
		longPress(2, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		// Reading a deleted id gives back an item with a null name, not a null item.
		assertNull(db.getItem(id).getName());
		assertEquals(2, db.getAll().size());
		assertEquals(2, main.getListView().getCount());
		assertEquals("Gismeteo weather", row(1));
	}
	
	@Test
	public void singleRunHasNoSaveAndRunsItsFields() throws Exception {
		final SingleParseActivity single = open(R.id.single_run, SingleParseActivity.class);
		final Menu menu = new RoboMenu(single);
		single.onCreateOptionsMenu(menu);
		assertNull(menu.findItem(R.id.save_template));
		assertNotNull(menu.findItem(R.id.test_template));
		final ListView fields = single.getListView();
		type(fields, 0, "Once");
		type(fields, 1, url(server));
		type(fields, 2, "<b>(.)</b>");
		type(fields, 3, "$1!");
		shadowOf(single).clickMenuItem(R.id.test_template);
		final Intent result = awaitStarted(single, 10000);
		assertEquals("Once", result.getStringExtra("TEMPLATE_NAME"));
		assertEquals("Matches found:\n\n1) a!\n\n2) b!\n\n", ParseResultActivity.resultText.toString());
		// Still three templates, so the one-off run stored nothing.
		assertEquals(3, db.getAll().size());
	}
	
	@Test
	public void aboutHelpReferenceSheetAndExit() {
		shadowOf(main).clickMenuItem(R.id.action_about);
		final AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		// The about text is formatted with the version string "1.0".
		assertEquals(main.getString(R.string.about_text, "1.0"),
				find(about.findViewById(android.R.id.custom), TextView.class).getText().toString());
		final HelpActivity help = open(R.id.action_help, HelpActivity.class);
		assertEquals(main.getString(R.string.help_text),
				find(help.findViewById(android.R.id.content), TextView.class).getText().toString());
		final ReferenceSheetActivity sheet = open(R.id.action_reference_sheet, ReferenceSheetActivity.class);
		// Only one known line of the reference sheet is checked, not its whole text.
		assertTrue(find(sheet.findViewById(android.R.id.content), TextView.class).getText().toString()
				.contains("(?i) ignore case"));
		shadowOf(main).clickMenuItem(R.id.action_exit);
		// Exit finishes the list screen itself.
		assertTrue(main.isFinishing());
	}
}
