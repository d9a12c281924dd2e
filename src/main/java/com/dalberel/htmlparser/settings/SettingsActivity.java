package com.dalberel.htmlparser.settings;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dalberel.htmlparser.R;
import com.dalberel.htmlparser.templates.TemplateItem;
import com.dalberel.htmlparser.templates.TemplateDatabase;

import java.util.ArrayList;

/**
 * Base settings screen. Each row's position in items must match its ListView position, because
 * clicks and dialogs index items by that position.
 */
public class SettingsActivity extends ListActivity {
	
	// Fields
	protected SharedPreferences preferences;
	protected AlertDialog dialog;
	
	/*
	 * - getItems()
	 * 
	 * We provide a getter for the SettingItems array.
	 */
	ArrayList items;
	/**
	 * Subclasses override this and getAdapter so that showEditDialog and SaveInputListener work on
	 * the subclass's own list.
	 */
	protected ArrayList getItems() {
		return items;
	}
		
	/*
	 * - getAdapter()
	 * 
	 * We provide a getter for the Adapter.
	 */
	BaseAdapter adapter;
	protected BaseAdapter getAdapter() {
		return adapter;
	}
	
	/*
	 * - saveInt()
	 * 
	 * Saves preference int to SharedPreferences database.
	 * 
	 * Params: String key, int value to save.
	 */
	protected final void saveInt(final String key, final int value) {
		// The toast appears only when commit() reports success. saveString below shows it either
		// way.
		if(preferences.edit().putInt(key, value).commit())
			Toast.makeText(this, "Saved successfully", Toast.LENGTH_SHORT)
				.show();
	}
	
	/*
	 * - saveString()
	 * 
	 * Saves preference String to SharedPreferences database.
	 * 
	 * Params: String key, String value to save.
	 */
	protected final void saveString(final String key, final String value) {
		// Save value to SharedPreferences.
		preferences.edit().putString(key, value).commit();
		
		// Display saved message.
		Toast.makeText(SettingsActivity.this, getString(
				R.string.sucessfully_saved), Toast.LENGTH_SHORT).show();
	}
	
	/*
	 * - showEditDialog()
	 * 
	 * Show a dialog to edit a preference.
	 * 
	 * Params: position, int input type, String key.
	 */
	private void showEditDialog(final int pos, final int type, 
			final String key) {
		// Create dialog.
		dialog = new AlertDialog.Builder(this).create();
		dialog.setView(null);
		
		// Create Input Field.
		final EditText input = new EditText(this);
		
		// Input type depends on the kind of setting.
		input.setInputType(type);
		
		// Text will contain previously-set value.
		input.setText(String.valueOf(((SettingItem)getItems().get(pos))
				.getValue()));
		
		// Name field set to Setting name.
		dialog.setTitle(((SettingItem)getItems().get(pos)).getName());
		
		// Set newly-created field as the View.
		dialog.setView(input, 10, 0, 10, 0);
		
		// Set Save Listener for the Positive button.
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(
				android.R.string.ok), new SaveInputListener(this, input, 
				type, key, pos));
		
		// Set dismiss listener for negative button.
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(
				android.R.string.cancel), new NoOpClickListener(this));
		
		// Show dialog on screen.
		dialog.show();
		
		// Always show the soft keyboard with the dialog.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams
			.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Call parent onCreate()
		super.onCreate(savedInstanceState);
		
		// Set content view to the xml layout.
		setContentView(R.layout.activity_settings);
	
		// Get SharedPreferences file.
		preferences = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		
		// Create settings items List.
		items = new ArrayList();
		
		// Add items to the List.
		
		// Get the template's name from its ID.
		TemplateItem template = TemplateDatabase.getInstance(this).getItem(
				preferences.getLong(SettingKey.TEMPLATE_STARTUP.toString(), -1L));
		// The default of -1 matches the id stored when "none" is picked in the template dialog.
		final String startupTemplateName = template.getName();
		
		// A header's null value becomes the string "null" in SettingItem, but header rows display
		// only the name.
		items.add(new SettingItem(getString(R.string.proxy_settings), null,
				SettingItem.TYPE_HEADER, SettingKey.PROXY_SETTINGS));
		
		items.add(new SettingItem(getString(R.string.run_template_on_startup),
				(startupTemplateName == null) ? getString(R.string.none) : 
					startupTemplateName, SettingItem.TYPE_TEXT, 
					SettingKey.TEMPLATE_STARTUP));
		
		items.add(new SettingItem(getString(R.string.use_timeout_settings),
				preferences.getBoolean(SettingKey.USE_TIMEOUT.toString(), false),
				SettingItem.TYPE_CHECKBOX, SettingKey.USE_TIMEOUT));
		
		// Timeouts must be saved with putInt, as saveInt does, because getInt here throws on a
		// value stored as another type.
		items.add(new SettingItem(getString(R.string.conn_timeout),
				preferences.getInt(SettingKey.CONN_TIMEOUT.toString(), 3000),
				SettingItem.TYPE_TEXT, SettingKey.CONN_TIMEOUT));
		
		items.add(new SettingItem(getString(R.string.socket_timeout),
				preferences.getInt(SettingKey.SOCKET_TIMEOUT.toString(), 5000),
				SettingItem.TYPE_TEXT, SettingKey.SOCKET_TIMEOUT)); 
		
		// Create adapter with newly created items list.
		adapter = new SettingsAdapter(this, items);
		
		// Get ListView.
		final ListView listView = (ListView)findViewById(android.R.id.list);

		// Set list choice mode.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		// Set adapter for ListView.
		listView.setAdapter(adapter);

		// Look for checkboxes in the Adapter,
		// then check the ListView appropriately.
		for(int i=0; i<listView.getAdapter().getCount(); i++) {
			// Seeds the checked state of checkbox rows from their stored "true" or "false" value.
			SettingItem item = (SettingItem)listView.getItemAtPosition(i);
			if(item.getType() == SettingItem.TYPE_CHECKBOX)
				listView.setItemChecked(i, 
						((SettingItem)items.get(i)).isEnabled());	
		}
	}
	
	@Override
	protected void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		// Super call
		super.onListItemClick(l, v, position, id);
		
		final SettingItem item = (SettingItem)l.getItemAtPosition(position);
		
		// Keys not listed here fall to the default case. That includes PROXY_HOST and PROXY_PORT.
		switch(item.getKey()) {
		case PROXY_SETTINGS:
			// Start ProxySettingsActivity.
			startActivity(new Intent(this, ProxySettingsActivity.class));
			
			break;
		
		case TEMPLATE_STARTUP:
			// Create dialog.
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final ArrayAdapter templateAdapter = new ArrayAdapter(this,
					android.R.layout.select_dialog_singlechoice);

			// Make sure we have templates to show.
			if(!TemplateDatabase.getInstance(this).getAll().isEmpty()) {
				// Each template becomes a one-entry map of id to name. Its toString() supplies the
				// row label.
				for(TemplateItem template : (ArrayList<TemplateItem>)
						TemplateDatabase.getInstance(this).getAll()) {
					final SingleEntryMap m = new SingleEntryMap(this);
					m.put(template.getTemplateId(), template.getName());
					
					// Add Map to to the adapter.
					templateAdapter.add(m);
				}
			} else {
				Toast.makeText(this, getString(R.string.no_templates_found),
						Toast.LENGTH_SHORT).show();
				// With no templates the dialog is never built, so the "none" choice cannot be
				// picked either.
				break;
			}
			
			// "None" is always listed last, with id -1L, matching the default read in onCreate.
			final SingleEntryMap m = new SingleEntryMap(this);
			m.put(-1L, getString(R.string.none));
			templateAdapter.add(m);
			
			// Add Cancel button and listener.
			builder.setNegativeButton(getString(android.R.string.cancel), 
					new DismissListener(this));
			
			// Set adapter to ArrayAdapter and display the dialog.
			builder.setAdapter(templateAdapter, 
					new TemplateSelectListener(this, templateAdapter));
			builder.show();
			break;
			
		// Plain text, which SaveInputListener saves with saveString.
		case PROXY_USERNAME:
		case PROXY_PASSWORD:
			// Requested text (proxy username or password).
			showEditDialog(position, InputType.TYPE_CLASS_TEXT, item.getKey()
					.toString());
			break;
			
		// SaveInputListener saves as an int only when the type is exactly TYPE_CLASS_NUMBER.
		case CONN_TIMEOUT:
		case SOCKET_TIMEOUT:
			// Requested integer (timeout setting).
			showEditDialog(position, InputType.TYPE_CLASS_NUMBER, item.getKey()
					.toString());
			break;
		case USE_PROXY:
		case USE_TIMEOUT:
			// Modify and resave the preference for 
			// whether or not to use proxy or timeout settings.
			final String prefKey = item.getKey().toString();
			// In CHOICE_MODE_MULTIPLE the list toggles the row's checked state before this
			// callback, so isChecked() is the new value to save.
			final CheckedTextView view = (CheckedTextView)v;
			final boolean isChecked = view.isChecked();
			preferences.edit().putBoolean(prefKey, isChecked).commit();
			// Keeps the row in step with the saved flag, since isEnabled() reads this string.
			item.setValue(String.valueOf(isChecked));
			break;
			
		/*
		 * DEFAULT BEHAVIOR
		 */
		default:
			// Display proxy host and port edit dialogs.
			// Proxy host or port is requested.
			// Default case if we add a new kind of preference.
			showEditDialog(position, InputType.TYPE_CLASS_PHONE, item.getKey()
					.toString());
			break;
		}
	}	
}
