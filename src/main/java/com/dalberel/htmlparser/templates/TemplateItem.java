/*
 * Holds one template's id, name, URL, regex, output format and result count, and carries it
 * between activities as a Parcelable. writeToParcel and the Parcel constructor must handle the six
 * fields in the same order, id first and resultCount last. If the orders differ, values land in
 * the wrong fields.
 */
package com.dalberel.htmlparser.templates;

import android.os.Parcel;
import android.os.Parcelable;

public class TemplateItem implements Parcelable {
	
	/**
	 * Android looks up this static field by name to rebuild items from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new TemplateItemCreator();
	
	private long id;
	private String name;
	private String regex, outputFormat;
	private int resultCount;
	private String url;
	
	/**
	 * An id of -1 marks an item not yet stored in the database. The regex default .+ matches one
	 * or more characters other than line breaks.
	 */
	public TemplateItem() {
		id = -1;
		outputFormat = "-1L";
		resultCount = 0;
		regex = ".+";
	}
	
	TemplateItem(Parcel p) {
		id = p.readLong();
		name = p.readString();
		url = p.readString();
		regex = p.readString();
		outputFormat = p.readString();
		resultCount = p.readInt();
	}

    public TemplateItem(long id, String name, String url, String regex, String outputFormat, int resultCount) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.regex = regex;
        this.outputFormat = outputFormat;
        this.resultCount = resultCount;
    }
	
	public final void setTemplateId(long id) {
		this.id = id;
	}
	
	public final long getTemplateId() {
		return id;
	}
	
	public final void setName(String name) {
		this.name = name;
	}
	
	public final String getName() {
		return name;
	}
	
	public final void setUrl(String url) {
		this.url = url;
	}
	
	public final String getUrl() {
		return url;
	}
	
	public final void setRegex(String regex) {
		this.regex = regex;
	}
	
	public final String getRegex() {
		return regex;
	}
	
	public final void setOutputFormat(String outputFormat) {
		this.outputFormat = outputFormat;
	}
	
	public final String getOutputFormat() {
		return outputFormat;
	}
	
	public final void setResultCount(int resultCount) {
		this.resultCount = resultCount;
	}
	
	public final int getResultCount() {
		return resultCount;
	}
	
	/**
	 * The list adapter and the delete confirmation both show each template by this name.
	 */
	@Override
	public String toString() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeLong(id);
		p.writeString(name);
		p.writeString(url);
		p.writeString(regex);
		p.writeString(outputFormat);
		p.writeInt(resultCount);
	}
}
