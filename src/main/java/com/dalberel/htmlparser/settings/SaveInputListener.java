package com.dalberel.htmlparser.settings;

import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.dalberel.htmlparser.R;

/**
 * position and key identify the row whose dialog created this listener.
 */
final class SaveInputListener implements DialogInterface.OnClickListener {
	
	// Fields
	final SettingsActivity activity;
	private final EditText input;
	private final int inputType;
	private final String key;
	private final int position;
	
	SaveInputListener(final SettingsActivity activity, final EditText input,
			final int inputType, final String key, final int position) {
		this.activity = activity;
		this.input = input;
		this.inputType = inputType;
		this.key = key;
		this.position = position;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Get text out of the EditText.
		final String inputValue = input.getText().toString();
		// The text the row shows: the saved value.
		String shownValue = inputValue;
		
		// Integer.valueOf throws on empty or non-numeric text. The catch then shows an error and
		// leaves both the preference and the row unchanged. Math.abs saves a typed -3000 as 3000,
		// and the row shows the saved 3000.
		try {
			// User-inputted value could potentially contain a character 
			// when an Integer is expected, so we must test in a 
			// try/catch block.
				
			// Save the setting to SharedPreferences database.
			if(inputType == InputType.TYPE_CLASS_NUMBER) {
				// User input for a number should be absolute value.
				final int value = Math.abs(Integer.valueOf(inputValue));
				activity.saveInt(key, value);
				shownValue = String.valueOf(value);
				
			} else {
				// Every other input type, including phone-style host and port, is saved as a
				// string.
				activity.saveString(key, inputValue);
			}
			
			// Set the new SettingItem value.
			// getItems().get() is SettingsActivity's method.
			((SettingItem)activity.getItems().get(position)).setValue(shownValue);
				
			// Try to update the List.
			activity.getAdapter().notifyDataSetChanged();
				
		} catch(Exception ex) {
			Toast.makeText(activity, activity.getString(R.string
				.invalid_input), Toast.LENGTH_SHORT).show();
		}
	}
}
