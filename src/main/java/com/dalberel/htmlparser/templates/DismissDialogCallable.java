/*
 * Wraps dismissing a progress dialog as a Callable, so code that runs callables can close it; call
 * always returns null.
 */
package com.dalberel.htmlparser.templates;

import android.app.ProgressDialog;

import java.util.concurrent.Callable;

final class DismissDialogCallable implements Callable
{
	private final ProgressDialog dialog;
	
	DismissDialogCallable(ProgressDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final Object call()
	{
		dialog.dismiss();
		return null;
	}
}
