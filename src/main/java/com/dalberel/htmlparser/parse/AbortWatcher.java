package com.dalberel.htmlparser.parse;

/**
 * Aborts the HttpGet request of a ParseTask when the task is cancelled
 * before the response has arrived, so the blocked request does not keep
 * on processing.
 * @see ParseTask
 */
final class AbortWatcher implements Runnable {
	final ParseTask task;
	
	AbortWatcher(final ParseTask task) {
		this.task = task;
	}
	
	@Override
	public final void run() {
		// Loops until the task is cancelled or finished. The request is aborted only if
		// cancellation came before finished was set.
		while (!task.isCancelled()) {
			if (task.finished) {
				//break out if finished
				break;
			}
		}
		if (!task.finished) {
			task.controller.httpGet.abort();
		}
	}
}
