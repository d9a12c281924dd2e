package com.dalberel.htmlparser.settings;

import java.util.HashMap;

/*
 * Holds a single template id and name; toString() gives the name
 * shown in the selection dialog.
 */
final class SingleEntryMap extends HashMap {
	
	// Fields
	final SettingsActivity activity;
	
	SingleEntryMap(final SettingsActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final String toString() {
		// ArrayAdapter labels each row with toString(). An empty map throws here.
		return this.values().iterator().next().toString();
	}
}
