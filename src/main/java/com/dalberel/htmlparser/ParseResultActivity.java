/*
 * Result screen whose body comes from a static field, not from the intent, so that field must be
 * set before the activity is created. Only the title travels as an intent extra.
 */
package com.dalberel.htmlparser;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the text of a finished parse, titled with the template's name.
 * @see com.dalberel.htmlparser.parse.ParseTask
 */
public class ParseResultActivity extends Activity {
	/**
	 * Set by ParseTask.onPostExecute before it starts this activity.
	 */
	public static CharSequence resultText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parse_result);
		// The TEMPLATE_NAME key must match the extra the starting code puts on the intent, or the
		// title is left empty.
		setTitle(getIntent().getStringExtra("TEMPLATE_NAME"));
		((TextView) findViewById(R.id.result_text)).setText(resultText);
	}
}
