// Stand-in for the app store's analytics SDK, which is not rebuilt here: the four static calls
// the app makes are accepted and nothing is reported anywhere.
package com.gfan.sdk.statitistics;

import android.content.Context;

public class GFAgent {
	public static void setReportUncaughtExceptions(boolean report) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String event) {
	}
}
