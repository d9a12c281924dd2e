/*
 * Screen for creating a new template, or for editing one passed in the launching Intent, shown as
 * a list of five editable settings. Tapping a row opens a dialog editor whose OK listener is given
 * the setting key and row position. updateSetting writes an accepted value into both templateItem
 * and the matching SettingItem, keeping the two in step. Test runs the current values through
 * TemplatesActivity.runTemplate without saving. Save validates the fields, writes to
 * TemplateDatabase and returns the item to the caller with a success flag.
 */
package com.dalberel.htmlparser.templates;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dalberel.htmlparser.HelpActivity;
import com.dalberel.htmlparser.R;
import com.dalberel.htmlparser.ReferenceSheetActivity;
import com.dalberel.htmlparser.settings.SettingItem;
import com.dalberel.htmlparser.settings.SettingKey;
import com.dalberel.htmlparser.settings.SettingsAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public class TemplateManager extends ListActivity {
	
	/**
	 * True when launched with edit_template. It decides the dialog title, the initial field
	 * values, and whether Save updates or inserts.
	 */
	boolean editing;
	TemplateItem templateItem;
	protected AlertDialog dialog;
	SettingsAdapter adapter;
    /**
     * Holds the SettingItem rows in display order, so the positions passed to the click handlers
     * index into it directly.
     */
    ArrayList settingItems;
	
	/**
	 * Linear search that compares enum keys by identity; returns null when no row has the key.
	 */
	private SettingItem findItem(SettingKey key) {
		for (Iterator iter = settingItems.iterator(); iter.hasNext();) {
			SettingItem item = (SettingItem) iter.next();
			if (item.getKey() == key) return item; 
		}
		return null;
	}
	
	/**
	 * Copies all five setting values into templateItem and expects every key to be present, as
	 * onCreate adds them. The result count string is parsed with Integer.valueOf, so a non-numeric
	 * value throws NumberFormatException.
	 */
	private void applyToTemplate() {
		
		templateItem.setName(findItem(SettingKey.TEMPLATE_NAME_ID).getValue());
		templateItem.setUrl(findItem(SettingKey.URL_ID).getValue());
		templateItem.setRegex(findItem(SettingKey.REGEX_ID).getValue());
		templateItem.setOutputFormat(findItem(SettingKey.OUTPUT_FORMAT_ID).getValue());
		templateItem.setResultCount(Integer.valueOf(findItem(SettingKey.RESULT_COUNT_ID).getValue()));
	}
	
	// stores an edited value in the template and in the setting list
	boolean updateSetting(SettingKey key, String value, int position) {
		switch (key) {
		case TEMPLATE_NAME_ID:
			templateItem.setName(value);
			break;
		case URL_ID:
			templateItem.setUrl(value);
			break;
		case REGEX_ID:
			templateItem.setRegex(value);
			break;
		case OUTPUT_FORMAT_ID:
			// A blank output format falls back to $0. A non-blank value with no $ followed by
			// digits, such as Title, only shows a warning toast and is still stored, while Title:
			// $1 passes without a warning.
			if (value.trim().equals("")) {
				value = "$0";
			} else if (!value.matches("(?s).*\\$[0-9]+.*")) {
				Toast.makeText(this, getString(R.string.no_back_reference), Toast.LENGTH_SHORT).show();
			}
			templateItem.setOutputFormat(value);
			break;
		case RESULT_COUNT_ID:
			// Negative counts are flipped, so -3 is stored as 3, and the row then shows the
			// normalized text. An empty or non-numeric value throws NumberFormatException.
			int count = Math.abs(Integer.valueOf(value));
			value = String.valueOf(count);
			templateItem.setResultCount(count);
			break;
		default:
			break;
		}
		((SettingItem) settingItems.get(position)).setValue(value);
		return true;
	}
	
	/**
	 * Stops at the first problem so that only one toast is shown. An empty value anywhere fails,
	 * and the URL row must also pass URLUtil.isValidUrl.
	 */
	private boolean validateFields() {
		
		boolean valid = true;
		
		for (Iterator iter = settingItems.iterator();
				iter.hasNext();) {
			SettingItem item = (SettingItem) iter.next();
			
			if (item.getValue().equals("")) {
				valid = false;
				Toast.makeText(this, getString(R.string.check_fields), Toast.LENGTH_SHORT).show();
				break;
			} else if (item.getKey() == SettingKey.URL_ID) {
				if (!URLUtil.isValidUrl(item.getValue())) {
					valid = false;
					Toast.makeText(this, getString(R.string.not_valid_url), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
		return valid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_template);
		
		editing = getIntent().getBooleanExtra("edit_template", false);
		if (editing) {
			setTitle(getString(R.string.edit_template));
			// The item arrives as a parcel copy, so changes made here reach the list screen only
			// through the result Intent.
			templateItem = (TemplateItem) getIntent().getParcelableExtra("template_name");
		} else {
			templateItem = new TemplateItem();
		}
            settingItems = new ArrayList();
            // In new mode the rows start with .+ and $0 for regex and output format.
            // applyToTemplate copies the row values into the new item before it is tested or
            // saved.
            settingItems.add(new SettingItem(getString(R.string.template_name), editing ? templateItem.getName() : "", SettingItem.TYPE_TEXT, SettingKey.TEMPLATE_NAME_ID));
            settingItems.add(new SettingItem(getString(R.string.website_url), editing ? templateItem.getUrl() : "", SettingItem.TYPE_TEXT, SettingKey.URL_ID));
            settingItems.add(new SettingItem(getString(R.string.regexp), editing ? templateItem.getRegex() : ".+", SettingItem.TYPE_TEXT, SettingKey.REGEX_ID));
            settingItems.add(new SettingItem(getString(R.string.output_format), editing ? templateItem.getOutputFormat() : "$0", SettingItem.TYPE_TEXT, SettingKey.OUTPUT_FORMAT_ID));
            settingItems.add(new SettingItem(getString(R.string.result_count), editing ? templateItem.getResultCount() : 0, SettingItem.TYPE_TEXT, SettingKey.RESULT_COUNT_ID));

            adapter = new SettingsAdapter(this, settingItems);
            adapter.enableLargeText();
            ListView settings = (ListView) findViewById(android.R.id.list);
            settings.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.manage_template, menu);
		return true;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		SettingItem item = ((SettingItem) l.getItemAtPosition(position));
		
		int inputType;
		// URL rows get a URI keyboard and the result count gets a numeric one. Regex and output
		// format get the multi-line editor below instead.
		switch (item.getKey()) {
		case URL_ID:
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
			break;
		case RESULT_COUNT_ID:
			inputType = InputType.TYPE_CLASS_NUMBER;
			break;
		default:
			inputType = InputType.TYPE_CLASS_TEXT;
			break;
		}
		
		SettingKey settingKey = item.getKey();
		dialog = new AlertDialog.Builder(this).create();
		dialog.setView(null);
		EditText input = new EditText(this);
		
		// Regex and output format can be long, so they get a top-aligned, wrapping editor up to
		// five lines tall with a scroll bar.
		if (settingKey == SettingKey.OUTPUT_FORMAT_ID || settingKey == SettingKey.REGEX_ID) {
			input.setGravity(Gravity.TOP | Gravity.LEFT);
			input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			input.setFocusableInTouchMode(true);
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
			input.setMaxLines(5);
			input.setHorizontallyScrolling(false);
			input.setSingleLine(false);
			input.setVerticalScrollBarEnabled(true);
		} else {
			input.setInputType(inputType);
		}
		
		input.setText(String.valueOf(((SettingItem) settingItems.get(position)).getValue()));
		// Places the cursor after the existing text so that typing appends to it.
		input.setSelection(input.getText().length());
		
		dialog.setTitle(((SettingItem) settingItems.get(position)).getName());
        dialog.setView(input, 10, 0, 10, 0);
        // The OK listener receives the editor, key and row position, so the entered text can be
        // applied to the right row.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok),
                new SaveTemplateClickListener(this, input, settingKey, position));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                new CancelClickListener(this));
        dialog.show();
        // Set after show so that the dialog's window exists; keeps the keyboard open as soon as
        // the editor appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Testing applies the row values and runs the template without touching the database.
		case R.id.test_template:
			if (validateFields()) {
				applyToTemplate();
				TemplatesActivity.runTemplate(this, templateItem);
				return true;
			}
			break;
		case R.id.save_template:
			if (validateFields()) {
				long id;
				// In edit mode templateItem already holds every accepted edit through
				// updateSetting, so it is updated directly. Here id receives the number of changed
				// rows.
				if (editing) {
					id = TemplateDatabase.getInstance(this).update(templateItem);
				} else {
					// A new item first takes its values from the rows. insert then returns the
					// item carrying its row id, which is -1 on failure.
					applyToTemplate();
					id = TemplateDatabase.getInstance(this).insert(templateItem).getTemplateId();
				}

				// Either result is below 1 when nothing was stored: 0 rows updated, or -1 from a
				// failed insert.
				if (id < 1) {
					Toast.makeText(this, getString(R.string.error_saving_to_db), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, getString(R.string.sucessfully_saved), Toast.LENGTH_SHORT).show();
					Intent i = new Intent();
					// TemplatesActivity.onActivityResult reads these two extras to add or replace
					// the list entry.
					i.putExtra("template_name", templateItem);
					i.putExtra("success", true);
					setResult(RESULT_OK, i);
					finish();
					return true;
				}
			}
			break;
        case R.id.action_reference_sheet:
        	startActivity(new Intent(this, ReferenceSheetActivity.class));
        	return true;
		case R.id.action_help:
			startActivity(new Intent(this, HelpActivity.class));
			return true;
		}
		// Unhandled items and failed validation return false, so the menu event is not consumed.
		return false;
	}
}
