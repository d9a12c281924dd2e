/*
 * Button listener whose click handler is empty, so pressing it runs no further action.
 */
package com.dalberel.htmlparser.templates;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener
{
	final TemplatesActivity activity;
	
	NoOpClickListener(TemplatesActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
	}
}
