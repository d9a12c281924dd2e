package com.dalberel.htmlparser.parse;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Implements a Handler in order to facilitate use of the ProgressDialog.
 * A handler must be used because progress messages are set during the
 * doInBackground function, but the ProgressDialog can only be modified
 * on the UI thread.
 * @see ParseTask
 */
final class StatusHandler extends Handler {
	/**
	 * Held weakly so that queued messages do not keep the controller and its Context alive.
	 * Messages arriving after collection are dropped.
	 */
	private final WeakReference controllerRef;
	
	/**
	 * Binds to the looper of the constructing thread, so the controller must be built on the UI
	 * thread.
	 */
	StatusHandler(final ParseController controller) {
		controllerRef = new WeakReference(controller);
	}
	
	@Override
    public final void handleMessage(final Message msg) {
        //handle Message object passed from doInBackground
        final ParseController controller =
			(ParseController) controllerRef.get();
        if (controller != null) {
        	controller.setProgressMessage(msg);
        }
    }
}
