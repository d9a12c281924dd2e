/*
 * Confirm handler for deleting a template. It deletes the template at a fixed list position from
 * the database, then removes that row from the activity's list and refreshes the adapter.
 */
package com.dalberel.htmlparser.templates;

import android.content.DialogInterface;
import android.widget.Toast;

import com.dalberel.htmlparser.R;

final class DeleteTemplateClickListener implements DialogInterface.OnClickListener
{
	final TemplatesActivity activity;
	private final int position;
	
	DeleteTemplateClickListener(TemplatesActivity activity, int position)
	{
		this.activity = activity;
		this.position = position;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		// The id must be read before the removal below shifts positions.
		if (!TemplatesActivity.templateDb.delete(((TemplateItem) activity.adapter.getItem(position)).getTemplateId()))
		{
			// A failed database delete only shows a short toast; the method still goes on to the
			// list removal.
			Toast.makeText(activity, activity.getString(R.string.error_deleting), Toast.LENGTH_SHORT).show();
		}
		activity.templates.remove(position);
		// The view redraws from the changed list only after this notification.
		activity.adapter.notifyDataSetChanged();
	}
}
