/*
 * Empty start-up hook: initialize takes a Context and returns without reading it or changing any
 * state.
 */
package com.dalberel.htmlparser;

import android.content.Context;

/**
 * Start-up hook that TemplatesActivity.onCreate calls last. Nothing in the app reads any effect
 * of it, so it does no work.
 */
public final class AppInitializer {
	
	public static void initialize(Context context) {
	}
}
