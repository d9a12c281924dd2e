/*
 * Robolectric checks of the launch list and the result screen. setUp clears the database singleton
 * first, so each test starts from a freshly seeded store of three templates rather than one a
 * previous test changed.
 */
package com.dalberel.htmlparser;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalberel.htmlparser.templates.TemplatesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	
	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}
	
	@Test
	public void launchListsTheSeededTemplates() {
		final TemplatesActivity activity = Robolectric.buildActivity(TemplatesActivity.class).setup().get();
		final ListView list = activity.getListView();
		assertEquals(3, list.getCount());
		// getChildAt reads laid-out row views, which exist because setup ran the activity through
		// layout, and each row is cast to a single TextView.
		assertEquals("Google title", ((TextView) list.getChildAt(0)).getText().toString());
		assertEquals("Google News", ((TextView) list.getChildAt(1)).getText().toString());
		assertEquals("Gismeteo weather", ((TextView) list.getChildAt(2)).getText().toString());
	}
	
	@Test
	public void resultScreenShowsTheTemplateNameAndText() {
		// The text goes into the static field before the activity is built, because onCreate reads
		// it only once.
		ParseResultActivity.resultText = "1) found";
		final Intent intent = new Intent().putExtra("TEMPLATE_NAME", "News");
		final ParseResultActivity activity = Robolectric.buildActivity(ParseResultActivity.class, intent).setup().get();
		assertEquals("News", activity.getTitle().toString());
		assertEquals("1) found", ((TextView) activity.findViewById(R.id.result_text)).getText().toString());
	}
}
