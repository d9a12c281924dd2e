/*
 * Parcelable creator that rebuilds TemplateItem objects from a Parcel and allocates TemplateItem
 * arrays of the requested size.
 */
package com.dalberel.htmlparser.templates;

import android.os.Parcel;
import android.os.Parcelable;

final class TemplateItemCreator implements Parcelable.Creator
{
	@Override
	public final Object createFromParcel(Parcel parcel)
	{
		return new TemplateItem(parcel);
	}
	
	@Override
	public final Object[] newArray(int size)
	{
		return new TemplateItem[size];
	}
}
