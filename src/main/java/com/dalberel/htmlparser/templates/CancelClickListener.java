/*
 * Button listener whose click handler is empty, so pressing it runs no code and leaves the manager
 * untouched.
 */
package com.dalberel.htmlparser.templates;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener
{
	final TemplateManager manager;
	
	CancelClickListener(TemplateManager manager)
	{
		this.manager = manager;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
	}
}
