/*
 * Shared harness for the Robolectric tests. reset clears the database singleton between tests, and
 * serve plus url provide a loopback page server that a template can point at. awaitStarted polls
 * for the next activity while draining the main looper, and parcelled copies intents through a
 * Parcel, as a device hands them from one activity to the next. click and type stand in for taps
 * and dialog input, and each ends with idle, so that the work they post has run before a test
 * checks the result.
 */
package com.dalberel.htmlparser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalberel.htmlparser.templates.TemplateDatabase;
import com.dalberel.htmlparser.templates.TemplateItem;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import org.robolectric.shadows.ShadowAlertDialog;

/** Harness shared by the tests: fresh state, a local page server, and the user's gestures. */
public final class TestSupport {
	
	/** The database singleton outlives a test in one sandbox, holding a closed database. */
	public static void reset() throws Exception {
		// The static field named instance is written to null by reflection, so the next
		// getInstance in the same sandbox has to build a new store. setAccessible lets the write
		// pass the access check.
		final Field f = TemplateDatabase.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}
	
	public static HttpServer serve(final HttpHandler handler) throws Exception {
		// Port 0 asks the OS for any free port, which url reads back; a backlog of 0 takes the
		// system default.
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		// A cached pool lets a delayed handler run without blocking other requests, and daemon
		// threads keep a server that is never stopped from holding the JVM open.
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			final Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server;
	}
	
	/** A page server that answers with body after delayMs. */
	public static HttpServer serve(final String body, final long delayMs) throws Exception {
		return serve(ex -> {
			try {
				Thread.sleep(delayMs);
			} catch (InterruptedException e) {
				// An interrupted wait returns without sending a response.
				return;
			}
			final byte[] b = body.getBytes(StandardCharsets.UTF_8);
			// The length sent is the byte count of the UTF-8 body, which differs from its
			// character count once non-ASCII text is used.
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
	}
	
	public static String url(final HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}
	
	public static TemplateItem template(final String name, final String url, final String regex,
			final String format, final int count) {
		return new TemplateItem(-1, name, url, regex, format, count);
	}
	
	public static void idle() {
		// Runs every task queued on the main looper right now, such as callbacks posted from a
		// background thread.
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	/** Waits up to ms for the activity to start another one, running the main looper meanwhile. */
	public static Intent awaitStarted(final Activity activity, final long ms) throws Exception {
		final long end = System.currentTimeMillis() + ms;
		Intent started;
		// Checks every 20 ms, so a 1000 ms limit gives about 50 checks, and it returns null if
		// nothing started in time. getNextStartedActivity consumes the intent it returns, so a
		// second call does not see it again.
		while ((started = shadowOf(activity).getNextStartedActivity()) == null
				&& System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
		return started;
	}
	
	/** A copy of the intent, as a device hands it from one activity to the next. */
	public static Intent parcelled(final Intent intent) {
		final Parcel p = Parcel.obtain();
		// Writing the intent and reading it back yields a separate Intent whose extras are rebuilt
		// from bytes, so a Parcelable that only works as a live object fails here just as it would
		// on a device.
		intent.writeToParcel(p, 0);
		p.setDataPosition(0);
		final Intent copy = Intent.CREATOR.createFromParcel(p);
		// The extras are unmarshalled lazily, so the app's class loader is set for TemplateItem
		// extras before they are read.
		copy.setExtrasClassLoader(TemplateItem.class.getClassLoader());
		p.recycle();
		return copy;
	}
	
	public static void click(final ListView list, final int position) {
		// The row position also serves as the item id.
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
	}
	
	/** The first view of the given type in the tree under view, depth first. */
	public static <T extends View> T find(final View view, final Class<T> type) {
		// Pre-order search: the view itself is checked before its children, and the first match on
		// the leftmost branch wins.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				final T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
	
	/** The text in the row's second line, where a settings or template row shows its value. */
	public static String shown(final ListView list, final int position) {
		return ((TextView) list.getChildAt(position).findViewById(R.id.dl_text2)).getText().toString();
	}
	
	/** Taps a list row, types text into the dialog it opens and presses OK. */
	public static void type(final ListView list, final int position, final String text) {
		click(list, position);
		// The latest dialog is the one this tap opened; the first EditText in its decor view is
		// the one that gets the text.
		final Dialog dialog = ShadowAlertDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}
}
