/*
 * Handles the edit dialog's Cancel button by doing nothing, so AlertDialog's own button handling
 * alone closes the dialog.
 */
package com.dalberel.htmlparser.settings;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
	
	// Fields
	final SettingsActivity activity;
	
	NoOpClickListener(final SettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// No-op
	}
}
