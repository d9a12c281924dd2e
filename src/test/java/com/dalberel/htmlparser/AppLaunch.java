/*
 * Drives the launcher screen through its lifecycle and prints its title, each list entry and each
 * options-menu title to standard output. It asserts nothing, so it only fails if the activity
 * throws.
 */
package com.dalberel.htmlparser;

import android.view.Menu;
import android.widget.ListView;

import com.dalberel.htmlparser.templates.TemplatesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * The start, not a test: launches the manifest's launcher activity through its lifecycle inside
 * Robolectric and prints what its screen shows. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {
	
	@Test
	public void launch() {
		// setup() runs create, start and resume, so the list is filled by the time getListView is
		// read.
		final TemplatesActivity activity = Robolectric.buildActivity(TemplatesActivity.class).setup().get();
		System.out.println("== " + activity.getTitle());
		final ListView list = activity.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			// getItemAtPosition prints the adapter item's toString, not the text the row view
			// shows.
			System.out.println("  " + list.getItemAtPosition(i));
		}
		// setup() builds no options menu here, so a RoboMenu is filled by calling
		// onCreateOptionsMenu directly.
		final Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		System.out.print("Menu:");
		for (int i = 0; i < menu.size(); i++) {
			System.out.print(" [" + menu.getItem(i).getTitle() + "]");
		}
		System.out.println();
	}
}
