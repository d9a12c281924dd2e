/*
 * Closes the dialog when its button is pressed; SettingsActivity uses it as the Cancel button of
 * the startup-template chooser.
 */
package com.dalberel.htmlparser.settings;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
	
	// Fields
	final SettingsActivity activity;
	
	DismissListener(final SettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
