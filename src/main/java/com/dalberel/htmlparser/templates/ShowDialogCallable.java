/*
 * Wraps showing a progress dialog as a Callable, the counterpart of DismissDialogCallable; call
 * always returns null.
 */
package com.dalberel.htmlparser.templates;

import android.app.ProgressDialog;

import java.util.concurrent.Callable;

final class ShowDialogCallable implements Callable
{
	private final ProgressDialog dialog;
	
	ShowDialogCallable(ProgressDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final Object call()
	{
		dialog.show();
		return null;
	}
}
