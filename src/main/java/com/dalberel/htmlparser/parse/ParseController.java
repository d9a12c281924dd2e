package com.dalberel.htmlparser.parse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.dalberel.htmlparser.R;
import com.dalberel.htmlparser.settings.SettingKey;
import com.dalberel.htmlparser.templates.TemplateItem;

import java.util.concurrent.Callable;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * Main controller. This class helps organize variables into a central location and it handles all
 * preparation work before parsing.
 * @see ParseTask
 * @see StatusHandler
 */
public final class ParseController {
	//constructor parameters
	Context context;
	/**
	 * Activity that onCancelled relaunches when a search is cancelled before any match is found.
	 */
	Class resultClass;
	
	//init from TemplateItem object
	String templateName;
	String url;
	String pattern;
	String replacement;
	/**
	 * Never 0 after construction, because 0 is turned into Integer.MAX_VALUE. MatchWorker stops
	 * numbering output after this many matches.
	 */
	int maxMatches;
	
	//settings variables
	boolean useProxy;
	String proxyHost;
	String proxyPort;
	String proxyUser;
	String proxyPassword;
	
	boolean useTimeout;
	int connectTimeout;
	int socketTimeout;
	
	//HttpClient variables
	HttpParams httpParams;
	HttpGet httpGet;
	
	//async class interface variables
	Callable preCallback;
	Callable postCallback;
	Callable cancelCallback;
	public ParseTask task;
	ProgressDialog progressDialog;
	
	//status variables sometimes used in onCancelled
	boolean searching = false;
	boolean matchFound = false;
	
	//handler facilitating progress dialog messages
	StatusHandler handler = new StatusHandler(this);
	
	/**
	 * Constructor.
	 * @param context the context object passed into the ParseController
	 * @param resultClass the result class
	 * @param templateItem the items from a template, i.e. the variables
	 * controlling what to parse and how to parse
	 */
	public ParseController(final Context context, final Class resultClass,
			final TemplateItem templateItem) {
		final SharedPreferences sp = context.getSharedPreferences(
				"Preferences", Context.MODE_PRIVATE);
		
		this.context = context;
		this.resultClass = resultClass;
		
		//init TemplateItem values
		templateName = templateItem.getName();
		url = templateItem.getUrl();
		pattern = templateItem.getRegex();
		replacement = templateItem.getOutputFormat();
		maxMatches = templateItem.getResultCount();
		
		//0 means unlimited, so change it to signed int max in this context
		maxMatches = (maxMatches == 0) ? Integer.MAX_VALUE : maxMatches;
		
		//set to "$0" - whole thing - if the replacement is empty
		if (replacement.trim().equals("")) {
			// "$0" is group 0, the whole match, which MatchWorker fills through its $N scan. For
			// example, pattern "a(b)" on "xab" outputs "ab".
			replacement = "$0";
		}
		
		//get proxy setting options
		useProxy = sp.getBoolean(SettingKey.USE_PROXY.toString(), false);
		proxyHost = sp.getString(SettingKey.PROXY_HOST.toString(), "");
		proxyPort = sp.getString(SettingKey.PROXY_PORT.toString(), "");
		proxyUser = sp.getString(SettingKey.PROXY_USERNAME.toString(), "");
		proxyPassword = sp.getString(SettingKey.PROXY_PASSWORD.toString(), "");
		
		//get timeout settings
		useTimeout = sp.getBoolean(SettingKey.USE_TIMEOUT.toString(), false);
		// Defaults of 3000 ms connect and 5000 ms socket apply only when nothing is stored.
		// ParseTask uses them only when useTimeout is true.
		connectTimeout = sp.getInt(SettingKey.CONN_TIMEOUT.toString(),
				3000);
		socketTimeout = sp.getInt(SettingKey.SOCKET_TIMEOUT.toString(),
				5000);
		
		//create HttpParams
		httpParams = new BasicHttpParams();
	}
	
	/**
	 * Start the ParseTask AsyncTask.
	 */
	public final void start() {
		//check if is valid url
		if (!URLUtil.isValidUrl(url)) {
			Toast.makeText(context, context.getString(
					R.string.not_valid_url), Toast.LENGTH_SHORT).show();
			return;
		}
		// Made once the url is known to be valid. ParseTask executes this same instance, and
		// AbortWatcher aborts it.
		httpGet = new HttpGet(url);
		
		//check if there is a network connection
		final ConnectivityManager connManager = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// null means there is no active network, and then no task is created.
		final NetworkInfo nwInfo = connManager.getActiveNetworkInfo();
		if (nwInfo == null) {
			Toast.makeText(context, context.getString(
					R.string.no_internet_connection), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		
		//create async task
		task = new ParseTask(this);
		//run async task in its own thread
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// From Honeycomb on, plain execute() runs AsyncTasks one at a time on a shared thread.
			// The thread pool lets this task run alongside others.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) null);
		} else {
			task.execute((Object[]) null);
		}
	}
	
	/**
	 * Set the progress dialog.
	 * @param progressDialog the progress dialog that shows status messages
	 * @see StatusHandler
	 */
	public final void setProgressDialog(final ProgressDialog progressDialog) {
		// May remain null. In that case ParseTask and MatchWorker send no status messages.
		this.progressDialog = progressDialog;
	}
	
	/**
	 * Set the progress message in the dialog, based on message.obj, using a
	 * Handler.
	 * This runs on the UI thread.
	 * @param msg the Message object containing the status text in msg.obj
	 * @see StatusHandler
	 */
	public final void setProgressMessage(final Message msg) {
		//get status message text to display from message object
		final String statusText = (String) msg.obj;
		//set status message text to display
		progressDialog.setMessage(statusText);
	}
	
	/**
	 * Sets the callbacks run by the async task.
	 * @param precb Runs in onPreExecute
	 * @param postcb Runs at the start of onPostExecute
	 * @param cancb Runs at the start of onCancelled
	 */
	public final void setCallbacks(final Callable precb, final Callable postcb,
			final Callable cancb) {
		// Any callback may be null. Each one is checked before it is called, and its exceptions do
		// not stop the task.
		preCallback = precb;
		postCallback = postcb;
		cancelCallback = cancb;
	}
}
