/*
 * Names each preference and settings row; toString() gives the SharedPreferences key string that
 * the settings screens read and write.
 */
package com.dalberel.htmlparser.settings;

public enum SettingKey {
	USE_PROXY("UseProxy"), 
	PROXY_SETTINGS("ProxySettings"),
	PROXY_HOST("ProxyAddress"), 
	PROXY_PORT("ProxyPort"), 
	PROXY_USERNAME("ProxyUsername"), 
	PROXY_PASSWORD("ProxyPassword"), 
	TEMPLATE_STARTUP("TemplateStartup"), 
	USE_TIMEOUT("UseTimeout"), 
	CONN_TIMEOUT("ConnectionTimeout"), 
	SOCKET_TIMEOUT("SocketTimeout"), 
	
	/**
	 * These constants use the no-argument constructor, so their key stays null and toString()
	 * returns null.
	 */
	TEMPLATE_NAME_ID, URL_ID, REGEX_ID, OUTPUT_FORMAT_ID, RESULT_COUNT_ID;
	
	private String key;
	
	// Default constructor
	private SettingKey() {}
	
	// Normal constructor
	private SettingKey(final String key) {
		this.key = key;
	}
	
	public final String toString() {
		return this.key;
	}
}
