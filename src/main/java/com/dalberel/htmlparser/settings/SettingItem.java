package com.dalberel.htmlparser.settings;

/**
 * One list row: a display name, a string value, a view type of 0 to 2 for SettingsAdapter, and its
 * preference key.
 */
public final class SettingItem {
	// View types
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_HEADER = 1;
	public static final int TYPE_CHECKBOX = 2;
	
	// Fields
	private String name; // Shown on screen as name
	private String value; // Shown onscreen as value
	private int type; // Text, header or checkbox
	private SettingKey key; // Enum key for preferences saving
	
	public SettingItem(final String name, final Object value, final int type, 
			final SettingKey key) {
		this.name = name;
		// Null becomes "null" and booleans become "true" or "false".
		this.value = String.valueOf(value);
		this.type = type;
		this.key = key;
	}
	
	public final SettingKey getKey() {
		return key;
	}
	
	public final void setValue(final String value) {
		this.value = value;
	}
	
	public final String getValue() {
		return value;
	}
	
	public final String getName() {
		return name;
	}
	
	public final int getType() {
		return type;
	}
	
	/*
	 * - isEnabled()
	 * 
	 * Returns checked status of checkbox.
	 */
	public final boolean isEnabled() {
		// Only the exact string "true" counts as checked.
		return value.equals("true");
	}
}
