package com.dalberel.htmlparser.parse;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.webkit.URLUtil;

import com.dalberel.htmlparser.ParseResultActivity;
import com.dalberel.htmlparser.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ProxySelector;
import java.util.regex.PatternSyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.HttpConnectionParams;

/**
 * This class is responsible for parsing the data input from the web page and
 * matching it with the pattern set in the template.
 * It takes data input from the HTTP client response and passes the end result
 * data, after finishing up the parsing and regex matching, to
 * ParseResultActivity.
 * @see ParseController
 * @see StatusHandler
 */
public final class ParseTask extends AsyncTask {
	//controller holding the parse settings and state
	final ParseController controller;
	//boolean to prevent abort watcher from invalidating the HttpGet request
	boolean finished;
	
	public ParseTask(final ParseController controller) {
		this.controller = controller;
	}
	
	/**
	 * Downloads the page and, if a pattern is set, runs the match worker on it.
	 * @return the text to show, or null if cancelled
	 */
	private CharSequence runParse() {
		final StringBuilder pageText = new StringBuilder(10000);
		final StringBuilder matchOutput = new StringBuilder(2000);
		
		String line = null;
		boolean parseFailed = false;
		
		//reset search and match found flags
		controller.matchFound = false;
		// onCancelled reads these flags, so they are cleared before every run.
		controller.searching = false;
		
		DefaultHttpClient httpClient = null;
		try {
			//create HttpClient object
			httpClient = new DefaultHttpClient(
					controller.httpParams);
			
			//connection and socket timeout
			if (controller.useTimeout) {
				// Values are in milliseconds. When timeouts are disabled, the client defaults
				// apply.
				HttpConnectionParams.setConnectionTimeout(controller.httpParams,
						controller.connectTimeout);
				HttpConnectionParams.setSoTimeout(controller.httpParams,
						controller.socketTimeout);
			}
			
			//if proxy server settings are set, then set them
			if (controller.useProxy) {
				//get whether scheme is http or https
				String protocol = URLUtil.isHttpsUrl(controller.url) ?
						"https." : "http.";
				
				//set host and port proxy system properties
				System.setProperty(protocol + "proxyHost",
						controller.proxyHost);
				// These system properties are process-wide and stay set after this task ends. If
				// credentials are set, a non-numeric proxyPort makes Integer.valueOf throw, and
				// the generic catch reports it.
				System.setProperty(protocol + "proxyPort",
						controller.proxyPort);
				
				//no extra set up required unless authentication is needed
				if (controller.proxyUser != null &&
					!controller.proxyUser.equals("")) {
					//get existing data for everything else...
					CredentialsProvider credProv = httpClient
							.getCredentialsProvider();
					//creds provider sets user and pass
					credProv.setCredentials(
							new AuthScope(controller.proxyHost,
							Integer.valueOf(controller.proxyPort)),
							new UsernamePasswordCredentials(
							controller.proxyUser, controller.proxyPassword));
					//make sure HttpClient object will use it
					httpClient.setCredentialsProvider(credProv);
				}
				// The default route planner reads no system properties, so route through a
				// ProxySelector, which does.
				httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(httpClient
						.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
			}
			
			//start AbortWatcher to invalidate request if cancelled
			final Thread tAbort = new Thread(new AbortWatcher(this));
			// Started before the blocking execute so that a cancel during the request can abort
			// it.
			tAbort.start();
			
			//get connection
			final HttpResponse response = httpClient.execute(
					controller.httpGet);
			// Stops AbortWatcher from aborting once the response has arrived. From here on,
			// cancellation is handled only through isCancelled checks.
			finished = true;
			//get entity content as input stream
			final InputStream is = response.getEntity().getContent();
			//stop if cancelled
			if (isCancelled()) {
				return null;
			}
			
			//open stream buffer
			final BufferedReader br = new BufferedReader(
					new InputStreamReader(is));
			//check if cancelled
			if (isCancelled()) {
				return null;
			}
			
			//send progress update - reading data
			if (controller.progressDialog != null) {
				// Sent through the handler because the dialog may only be changed on the UI
				// thread.
				final Message msg = new Message();
				msg.obj = controller.context.getString(
						R.string.status_reading_data);
				controller.handler.sendMessage(msg);
			}
			
			//read in data
			while ((line = br.readLine()) != null) {
				//break out if cancelled
				if (isCancelled()) {
					// Cancellation is checked once per line. readLine strips line terminators and
					// lines are appended without them, so "a\nb" becomes "ab".
					return null;
				}
				//append line to pageText StringBuilder
				pageText.append(line);
			}
			
			//start MatchWorker if necessary
			if (!controller.pattern.equals("")) {
				//if pattern string is set, then run the match worker and wait for it
				final MatchWorker worker = new MatchWorker(this, pageText, matchOutput);
				Thread tMatch = new Thread(worker);
				tMatch.start();
				// Waits until MatchWorker is done, so matchOutput and matchFound are complete
				// before they are read.
				tMatch.join();
				if (worker.error != null) {
					throw worker.error;
				}
				
				//if matches found, add label to top
				if (controller.matchFound) {
					String textPreMatch = controller.context.getString(
							R.string.matches_has_been_found) + "\n\n";
					// The header is prepended only after matching, because matchFound is not known
					// until then.
					matchOutput.insert(0, textPreMatch);
				} else {
					matchOutput.append(controller.context.getString(
							R.string.no_results));
				}
			}
		} catch (PatternSyntaxException e) {
			//error occurred, so reset stringbuilder
			pageText.delete(0, pageText.length());
			//error loading - set to show error message
			pageText.append(controller.context.getString(
					R.string.pattern_syntax_error) + ":\n");
			//error loading - set to show error message
			pageText.append(e.getLocalizedMessage());
			// parseFailed makes the error text in pageText the shown result, even when a pattern
			// is set.
			parseFailed = true;
		} catch (Exception e) {
			e.printStackTrace();
			//error occurred, so reset stringbuilder
			pageText.delete(0, pageText.length());
			//error loading - set to show error message
			pageText.append(controller.context.getString(
					R.string.error_occurred) + ":\n");
			//text to show if regex grouping error
			if (e instanceof IndexOutOfBoundsException &&
					e.getStackTrace()[0].getMethodName().equals("group")) {
				pageText.append(controller.context.getString(
						R.string.regex_grouping_error));
			} else {
				//different error...so show localized message
				pageText.append(e.getLocalizedMessage());
			}
			parseFailed = true;
		} finally {
			// Also set on failure, so AbortWatcher exits without aborting the request.
			finished = true;
			// Closes the connection, and with it the response stream, after every outcome.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		
		//default showStringBuilder to pageText
		StringBuilder showStringBuilder = pageText;
		//choose the correct stringbuilder to show
		if (!parseFailed && !controller.pattern.equals("")) {
			//parse succeeded and pattern is not blank, so show matchOutput
			showStringBuilder = matchOutput;
		} else {
			//parse failed or pattern is blank, so show pageText
			showStringBuilder = pageText;
		}
		
		//return the text based on whether pattern was blank or not
		return showStringBuilder;
	}
	
	@Override
	protected final Object doInBackground(final Object... params) {
		// Returns a CharSequence, or null when the task was cancelled.
		return runParse();
	}
	
	@Override
	protected final void onCancelled() {
		//run callback if available
		if (controller.cancelCallback != null) {
			try {
				controller.cancelCallback.call();
			} catch (Exception e) {
				//do nothing
			}
		}
		
		//if cancelled while doing the regex match, then restart app
		if (controller.searching && !controller.matchFound) {
			//intent for the result class
			Intent rIntent = new Intent(controller.context,
					controller.resultClass);
			// MatchWorker has no cancellation check. This path schedules resultClass about 100 ms
			// ahead with an RTC alarm, then ends the process. FLAG_CANCEL_CURRENT replaces any
			// pending intent with request code 0.
			PendingIntent pIntent = PendingIntent.getActivity(
					controller.context, 0, rIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			//alarm manager to restart application in 0.1 seconds
			AlarmManager alarmMgr = (AlarmManager) controller.context
					.getSystemService(Context.ALARM_SERVICE);
			//set alarm before exiting
			alarmMgr.set(AlarmManager.RTC, System.currentTimeMillis() +
					100L, pIntent);
			System.exit(0);
		}
	}
	
	@Override
	protected final void onPostExecute(final Object result) {
		// Never null here. runParse returns null only after a cancel, and then onCancelled runs
		// instead. The text is passed through a static field that is set before the activity
		// starts.
		CharSequence seq = (CharSequence) result;
		//run callback if available
		if (controller.postCallback != null) {
			try {
				controller.postCallback.call();
			} catch (Exception e) {
				//do nothing
			}
		}
		
		//set result to class variable in ParseResultActivity
		ParseResultActivity.resultText = seq;
		
		//go to ParseResultActivity to show the result
		final Intent rIntent = new Intent(controller.context,
				ParseResultActivity.class);
		//send template name along with the result
		rIntent.putExtra("TEMPLATE_NAME", controller.templateName);
		//run the <code>ParseResultActivity</code>
		controller.context.startActivity(rIntent);
	}
	
	@Override
	protected final void onPreExecute() {
		//run callback if available
		if (controller.preCallback != null) {
			try {
				// Failures are printed, and the task still runs.
				controller.preCallback.call();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
