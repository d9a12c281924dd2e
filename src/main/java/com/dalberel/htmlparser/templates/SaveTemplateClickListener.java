/*
 * Confirm handler for a setting edit dialog. It reads the text field and either rejects blank
 * input with a toast or passes the text, setting key and list position to the manager. It then
 * refreshes the manager's adapter.
 */
package com.dalberel.htmlparser.templates;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.dalberel.htmlparser.R;
import com.dalberel.htmlparser.settings.SettingKey;

final class SaveTemplateClickListener implements DialogInterface.OnClickListener
{
	final TemplateManager manager;
	private final EditText editText;
	private final SettingKey settingKey;
	private final int position; 
	
	SaveTemplateClickListener(TemplateManager manager, EditText editText, SettingKey settingKey, int position)
	{
		this.manager = manager;
		this.editText = editText;
		this.settingKey = settingKey;
		this.position = position;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// An empty value is only accepted for the output format setting
		if (editText.getText().toString().trim().equals("") && settingKey != SettingKey.OUTPUT_FORMAT_ID)
		{
			Toast.makeText(manager, manager.getString(R.string.invalid_input), Toast.LENGTH_SHORT).show();
		}
		else
		{
			// The untrimmed text is passed on; trimming is used only for the blank check, so input
			// of only spaces counts as empty.
			manager.updateSetting(settingKey, editText.getText().toString(), position);
			manager.adapter.notifyDataSetChanged();
		}
	}
}
