/*
 * Runs templates as a list tap does, through TemplatesActivity.runTemplate against a loopback page
 * server. Each run waits for the result screen to start, then reads the static text it was given.
 * The cases cover output formatting and the match limit, regex errors, read timeouts, proxy use
 * with credentials, the checks that stop a run before it starts, and cancelling a run.
 */
package com.dalberel.htmlparser.parse;

import static com.dalberel.htmlparser.TestSupport.awaitStarted;
import static com.dalberel.htmlparser.TestSupport.serve;
import static com.dalberel.htmlparser.TestSupport.template;
import static com.dalberel.htmlparser.TestSupport.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dalberel.htmlparser.ParseResultActivity;
import com.dalberel.htmlparser.R;
import com.dalberel.htmlparser.TestSupport;
import com.dalberel.htmlparser.templates.TemplatesActivity;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ParseTaskTest {
	/**
	 * Five bold pairs, with a newline after the first, so patterns using dot cannot match across
	 * it.
	 */
	private static final String PAGE = "<b>a=1</b>\n<b>b=2</b><b>c=3</b><b>d=4</b><b>e=5</b>";
	
	private TemplatesActivity activity;
	private HttpServer server;
	
	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		activity = Robolectric.buildActivity(TemplatesActivity.class).setup().get();
		server = serve(PAGE, 0);
	}
	
	@After
	public void tearDown() {
		server.stop(0);
	}
	
	/** Runs a template as a tap does, and returns the shown text once the result screen starts. */
	private String run(final String url, final String regex, final String format, final int count)
			throws Exception {
		TemplatesActivity.runTemplate(activity, template("T", url, regex, format, count));
		// awaitStarted returns null after 10 s, which makes getComponent throw and fail the test.
		final Intent started = awaitStarted(activity, 10000);
		assertEquals(ParseResultActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("T", started.getStringExtra("TEMPLATE_NAME"));
		return ParseResultActivity.resultText.toString();
	}
	
	private void setPreferences(final boolean useProxy, final String host, final String port) {
		// commit writes synchronously, so these values are in place before the next run reads
		// them. The user name and password are the ones the proxy test checks.
		activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit()
				.putBoolean("UseProxy", useProxy).putString("ProxyAddress", host)
				.putString("ProxyPort", port).putString("ProxyUsername", "joe")
				.putString("ProxyPassword", "secret").putBoolean("UseTimeout", true)
				.putInt("SocketTimeout", 300).commit();
	}
	
	@Test
	public void formatsNumbersAndLimitsTheMatches() throws Exception {
		final String header = activity.getString(R.string.matches_has_been_found) + "\n\n";
		// Worked case: the first match captures a and 1, so "$2 is $1" gives "1 is a", and a count
		// of 2 stops after b. Each entry is numbered and followed by a blank line.
		assertEquals(header + "1) 1 is a\n\n2) 2 is b\n\n",
				run(url(server), "<b>(\\w)=(\\d)</b>", "$2 is $1", 2));
		// A count of 0 lists every match, and an empty format shows the whole match. The greedy
		// ".*" runs to the end of the second line, so b=2 through e=5 come out as one match.
		assertEquals(header + "1) <b>a=1</b>\n\n2) <b>b=2</b><b>c=3</b><b>d=4</b><b>e=5</b>\n\n",
				run(url(server), "<b>a=1</b>|<b>b.*", "", 0));
		// With no match, the text is just the no_results string, without the header.
		assertEquals(activity.getString(R.string.no_results), run(url(server), "<i>", "$0", 0));
		// Group 1 never takes part in the match, so $1 turns into an empty string and each entry
		// reads "[]" plus the letter.
		assertEquals(header + "1) []a\n\n2) []b\n\n", run(url(server), "<b>(x)?(\\w)=", "[$1]$2", 2));
	}
	
	@Test
	public void regexErrorsShowTheirMessages() throws Exception {
		// An unclosed group fails to compile, and the result text starts with the syntax-error
		// string.
		assertTrue(run(url(server), "(", "$0", 0).startsWith(
				activity.getString(R.string.pattern_syntax_error)));
		// The pattern has one group, but the format asks for $5, so the text ends with the
		// grouping-error string.
		assertTrue(run(url(server), "<b>(\\w)", "$5", 0).endsWith(
				activity.getString(R.string.regex_grouping_error)));
	}
	
	@Test
	public void aLateAnswerTimesOut() throws Exception {
		// The proxy is off and a 300 ms socket timeout is in force while the server waits 3000 ms,
		// so the read has to fail.
		setPreferences(false, "", "");
		final HttpServer slow = serve(PAGE, 3000);
		try {
			assertTrue(run(url(slow), "<b>", "$0", 0).startsWith(
					activity.getString(R.string.error_occurred)));
		} finally {
			slow.stop(0);
		}
	}
	
	@Test
	public void theRequestGoesThroughTheProxyWithItsCredentials() throws Exception {
		// Expected header value: Basic scheme, with the Base64 of the user and password that
		// setPreferences stores.
		final String credentials = "Basic " + Base64.getEncoder().encodeToString(
				"joe:secret".getBytes(StandardCharsets.UTF_8));
		final HttpServer proxy = serve(ex -> {
			// The handler acts as the proxy. A proxied request carries the absolute URL, so the
			// host is parser.test, a name only this handler answers for. Without matching
			// credentials it replies 407 with a challenge.
			final boolean allowed = "parser.test".equals(ex.getRequestURI().getHost())
					&& credentials.equals(ex.getRequestHeaders().getFirst("Proxy-Authorization"));
			final byte[] b = (allowed ? PAGE : "denied").getBytes(StandardCharsets.UTF_8);
			if (!allowed) {
				ex.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"proxy\"");
			}
			ex.sendResponseHeaders(allowed ? 200 : 407, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		setPreferences(true, "127.0.0.1", String.valueOf(proxy.getAddress().getPort()));
		try {
			// All five letters are listed, which shows the page came through the proxy.
			assertTrue(run("http://parser.test/", "<b>(\\w)=", "$1", 0).endsWith("1) a\n\n2) b\n\n3) c\n\n4) d\n\n5) e\n\n"));
		} finally {
			proxy.stop(0);
			// Clears the JVM-wide proxy properties in case the run set them, so later tests in the
			// same JVM connect directly.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
	
	@Test
	public void noNetworkOrABadUrlStartsNoTask() throws Exception {
		// Text that is not a URL is rejected with a toast before any work starts.
		TemplatesActivity.runTemplate(activity, template("T", "not a url", ".+", "$0", 0));
		assertEquals(activity.getString(R.string.not_valid_url), ShadowToast.getTextOfLatestToast());
		// A null active network is how the shadow connectivity manager reports being offline.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		TemplatesActivity.runTemplate(activity, template("T", url(server), ".+", "$0", 0));
		assertEquals(activity.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
		// No dialog was shown in either case, which shows that no run began.
		assertNull(ShadowDialog.getLatestDialog());
	}
	
	@Test
	public void cancellingTheProgressDialogStopsTheRun() throws Exception {
		final HttpServer slow = serve(PAGE, 1000);
		try {
			// The server waits 1000 ms, and idle lets the progress dialog appear so that it can be
			// cancelled. Waiting 3000 ms, longer than that delay, means a run that kept going
			// would have opened the result screen.
			TemplatesActivity.runTemplate(activity, template("T", url(slow), ".+", "$0", 0));
			TestSupport.idle();
			ShadowDialog.getLatestDialog().cancel();
			assertNull(awaitStarted(activity, 3000));
		} finally {
			slow.stop(0);
		}
	}
}
