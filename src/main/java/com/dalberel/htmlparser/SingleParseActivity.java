/*
 * Reuses the whole template editor and changes only its options menu, so field editing and the
 * Test run behave exactly as in the editor.
 */
package com.dalberel.htmlparser;

import android.view.Menu;

import com.dalberel.htmlparser.templates.TemplateManager;

/**
 * One-off run: the template editor in add mode, whose Test item runs the typed fields unsaved.
 * It has no Save item, and its title comes from the manifest.
 */
public class SingleParseActivity extends TemplateManager {
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The removal has to come after the super call, which inflates the editor's menu;
		// returning true keeps the trimmed menu shown.
		menu.removeItem(R.id.save_template);
		return true;
	}
}
