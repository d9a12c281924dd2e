/*
 * Screen with no logic of its own: onCreate inflates one fixed layout, and the activity keeps no
 * state.
 */
package com.dalberel.htmlparser;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the help text, which the layout takes from strings.xml.
 */
public class HelpActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}
}
