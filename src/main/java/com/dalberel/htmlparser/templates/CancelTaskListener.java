/*
 * When a dialog is cancelled, this stops the parse task held by the given controller, asking it to
 * interrupt a running thread.
 */
package com.dalberel.htmlparser.templates;

import android.content.DialogInterface;

import com.dalberel.htmlparser.parse.ParseController;

final class CancelTaskListener implements DialogInterface.OnCancelListener
{
	private final ParseController taskHolder;
	
	CancelTaskListener(ParseController taskHolder)
	{
		this.taskHolder = taskHolder;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// Skips a null holder, a task not yet created, and a task already cancelled.
		if (taskHolder != null && taskHolder.task != null && !taskHolder.task.isCancelled())
		{
			taskHolder.task.cancel(true);
		}
	}
}
