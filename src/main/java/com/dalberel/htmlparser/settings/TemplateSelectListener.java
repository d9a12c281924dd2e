package com.dalberel.htmlparser.settings;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.dalberel.htmlparser.R;

final class TemplateSelectListener implements DialogInterface.OnClickListener {
	
	// Fields
	final SettingsActivity activity;
	private final ArrayAdapter adapter;
	
	TemplateSelectListener(final SettingsActivity activity, final ArrayAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// which is the tapped row's adapter position. Each entry maps a Long id to a name, and
		// that id is what gets stored. Picking "none" stores -1.
		final SingleEntryMap item = (SingleEntryMap)adapter.getItem(which);
			
		// Save to Preferences.
		final boolean successful = activity.preferences.edit().putLong(SettingKey
				.TEMPLATE_STARTUP.toString(), (Long)item.keySet().iterator()
				.next()).commit();
		
		// Make sure it saved successfully.
		if(successful)
			Toast.makeText(activity, activity.getString(
					R.string.sucessfully_saved), Toast.LENGTH_SHORT).show();
		
		// Display the settings with the selected template now.
		// Try to update the List.
		for(Object object : activity.items) {
			// Reads the items field directly rather than getItems(). Only the first
			// TEMPLATE_STARTUP row is updated before the loop stops.
			final SettingItem i = (SettingItem)object;
			
			// We're looking for the item that has the
			// SettingKey TEMPLATE_STARTUP
			if(i.getKey() == SettingKey.TEMPLATE_STARTUP) {
				// Update the value.
				i.setValue((String)item.values().iterator().next());
				
				// Update the adapter to refresh the list.
				activity.adapter.notifyDataSetChanged();
				break;
			}
		}	
	}	
}
