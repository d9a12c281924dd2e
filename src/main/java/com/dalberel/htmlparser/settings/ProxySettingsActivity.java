package com.dalberel.htmlparser.settings;

import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dalberel.htmlparser.R;

import java.util.ArrayList;

/**
 * Reuses the parent's click and dialog handling for the proxy list. The overridden getters below
 * make that shared code read and write this class's items and adapter.
 */
public class ProxySettingsActivity extends SettingsActivity {
	
	// Fields
	private BaseAdapter adapter;
	/**
	 * Shadows the parent's fields of the same names. The parent's onCreate still fills its own
	 * copies before this onCreate replaces the layout.
	 */
	private ArrayList items;
	
	//
	// - getItems()
	//
	@Override
	protected final ArrayList getItems() {
		// Return our subclassed items.
		return this.items;
	}
	
	//
	// - getAdapter()
	//
	@Override
	protected final BaseAdapter getAdapter() {
		// Return our subclassed Adapter.
		return this.adapter;
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Call parent onCreate()
		super.onCreate(savedInstanceState);
		
		// Set content view to the xml layout.
		setContentView(R.layout.activity_proxy_settings);
		
		// Create items List.
		items = new ArrayList();
		
		// Add items to the List.
			
		// We expect SettingItems to contain Strings always,
		// so to convert any type of object value to String,
		// call String.valueOf(Object)
		items.add(new SettingItem(getString(R.string.use_proxy), 
				String.valueOf(preferences.getBoolean(SettingKey.USE_PROXY
				.toString(), false)), SettingItem.TYPE_CHECKBOX,
				SettingKey.USE_PROXY));
		
		// Host and port are stored as strings, because their edit dialog saves text rather than an
		// int, so they must be read with getString.
		items.add(new SettingItem(getString(R.string.proxy_host),
				preferences.getString(SettingKey.PROXY_HOST.toString(),
				"0.0.0.0"), SettingItem.TYPE_TEXT, SettingKey.PROXY_HOST));
		
		items.add(new SettingItem(getString(R.string.proxy_port),
				preferences.getString(SettingKey.PROXY_PORT.toString(), 
				"0000"), SettingItem.TYPE_TEXT, SettingKey.PROXY_PORT));
		
		// Preference contains blank string as default.
		items.add(new SettingItem(getString(R.string.proxy_username),
				preferences.getString(SettingKey.PROXY_USERNAME.toString(),
				""), SettingItem.TYPE_TEXT, SettingKey.PROXY_USERNAME));
		
		// Preference contains blank string as default.
		items.add(new SettingItem(getString(R.string.proxy_password),
				preferences.getString(SettingKey.PROXY_PASSWORD.toString(), 
				""), SettingItem.TYPE_TEXT, SettingKey.PROXY_PASSWORD));
		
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
			SettingItem item = (SettingItem)listView.getItemAtPosition(i);
			// The checkbox value is "true" or "false", so isEnabled() gives the starting checked
			// state. The ListView tracks it from then on.
			if(item.getType() == SettingItem.TYPE_CHECKBOX)
				listView.setItemChecked(i, ((SettingItem)items.get(i))
						.isEnabled());
		}
		
	}
}
