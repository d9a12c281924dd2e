/*
 * Main screen listing all stored templates, loaded from TemplateDatabase when the activity is
 * created. Tapping a row runs that template through runTemplate, which starts a ParseController
 * behind a cancelable progress dialog. Add and edit open TemplateManager for a result.
 * editPosition records which row an edit came from, so onActivityResult can replace that entry, or
 * append the returned item when editPosition is -1. A template id stored in the Preferences file
 * under TEMPLATE_STARTUP is run automatically at startup.
 */
package com.dalberel.htmlparser.templates;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalberel.htmlparser.AppInitializer;
import com.dalberel.htmlparser.HelpActivity;
import com.dalberel.htmlparser.R;
import com.dalberel.htmlparser.ReferenceSheetActivity;
import com.dalberel.htmlparser.SingleParseActivity;
import com.dalberel.htmlparser.parse.ParseController;
import com.dalberel.htmlparser.settings.SettingKey;
import com.dalberel.htmlparser.settings.SettingsActivity;

import java.util.ArrayList;

public class TemplatesActivity extends ListActivity {

	/**
	 * An ArrayAdapter over templates; changes to the list appear once notifyDataSetChanged is
	 * called.
	 */
	BaseAdapter adapter;
	ArrayList templates;
	static TemplateDatabase templateDb;
	/**
	 * -1 means the next returned template is new; any other value is the list index being edited.
	 */
	private int editPosition = -1;

	/**
	 * Static so that TemplateManager can also test an unsaved template. Canceling the progress
	 * dialog hands the controller to CancelTaskListener.
	 */
	public static void runTemplate(final Context context, TemplateItem item) {
		final ParseController controller = new ParseController(context, TemplatesActivity.class, item);

		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(R.string.status_loading_page));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new CancelTaskListener(controller));
		controller.setProgressDialog(dialog);
		controller.setCallbacks(new ShowDialogCallable(dialog), new DismissDialogCallable(dialog), null);
		controller.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the success extra is checked. A canceled TemplateManager returns no data, so the
		// list is left unchanged.
		if (data != null && data.getBooleanExtra("success", false)) {
			TemplateItem item = data.getParcelableExtra("template_name");
			if (editPosition != -1) {
				// The returned item is a new parcel copy, so it replaces the old object at the
				// remembered index, and editPosition is then reset.
				templates.set(editPosition, item);
				editPosition = -1;
			} else {
				templates.add(item);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Ends the whole process after the normal back handling has finished the activity.
		System.exit(0);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {

		//deleting
		case 2:
			// Deletion waits for confirmation, and DeleteTemplateClickListener receives the list
			// position of the template to remove.
			final int pos = info.position;
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setTitle(String.format("%1$s %2$s?", getString(R.string.delete_template),
					((TemplateItem) templates.get(pos)).toString()));
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok),
					new DeleteTemplateClickListener(this, pos));
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
					new NoOpClickListener(this));
			dialog.show();
			break;

		//editing
		case 1:
			TemplateItem template = (TemplateItem) adapter.getItem(info.position);
			Intent intent = new Intent(this, TemplateManager.class);
			intent.putExtra("edit_template", true);
			intent.putExtra("template_name", template);
			// TemplateItem does not override equals, so indexOf finds this exact object, which the
			// adapter took from the same list.
			editPosition = templates.indexOf(template);
			startActivityForResult(intent, 0);
			break;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_templates);

		templateDb = TemplateDatabase.getInstance(this);
		// The adapter wraps this same list object, so the screen shows whatever templates later
		// holds.
		templates = templateDb.getAll();
        adapter = new ArrayAdapter(this,
                android.R.layout.simple_list_item_1, templates);
        ListView listView = (ListView)findViewById(android.R.id.list);
        registerForContextMenu(listView);	
		listView.setAdapter(adapter);
		
		final SharedPreferences p = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		// -1 means no startup template. Otherwise the stored id is loaded and run right away, and
		// an id with no row yields a default item from getItem.
		long id = p.getLong(SettingKey.TEMPLATE_STARTUP.toString(), -1L);
		if (id != -1) {
			runTemplate(this, templateDb.getItem(id));
		}
		AppInitializer.initialize(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(((TemplateItem) adapter.getItem(((AdapterView.AdapterContextMenuInfo) menuInfo).position)).getName());
		// Ids 1 and 2 are the edit and delete cases handled in onContextItemSelected.
		menu.add(0, 1, 0, getString(R.string.edit_template));
		menu.add(0, 2, 0, getString(R.string.delete_template));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_templates, menu);
		return true;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
			TemplateItem item = (TemplateItem) l.getItemAtPosition(position);
		runTemplate(this, item);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.add_template:
			// Reset so that the returned template is appended instead of replacing an edited row.
			editPosition = -1;
			startActivityForResult(new Intent(this, TemplateManager.class), 0);
			break;

		case R.id.single_run:
			startActivity(new Intent(this, SingleParseActivity.class));
			break;

		case R.id.action_settings:
			startActivity(new Intent(this, SettingsActivity.class));
			break;

		case R.id.action_help:
			startActivity(new Intent(this, HelpActivity.class));
			break;

        case R.id.action_reference_sheet:
            startActivity(new Intent(this, ReferenceSheetActivity.class));
            break;
			
		case R.id.action_about:
			// If the package lookup fails, version stays null and is passed to the about text as
			// it is.
			PackageInfo pinfo = null;
			try {
				pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String version = null;
			if (pinfo != null) {
				version = pinfo.versionName;
			}
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			TextView text = new TextView(this);
			text.setText(getString(R.string.about_text, version));
			text.setTextAppearance(this, android.R.style.TextAppearance_Large);
			text.setPadding(5, 5, 5, 5);
			text.setGravity(Gravity.CENTER);
			dialog.setView(text, 10, 0, 10, 0);
			dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", (DialogInterface.OnClickListener) null);
			dialog.show();
			break;
			
		case R.id.action_exit:
			finish();
			break;
		}
		// Returns the superclass result, even for items handled above.
		return super.onOptionsItemSelected(item);
	}
}
