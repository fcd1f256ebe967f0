/*
 * Static WebView helpers that share no state. preloadWebView waits for main-thread idle, starts
 * the Chromium engine through reflection, then runs an optional callback. fixGoogleWebviewCrash
 * deletes the app's WebView variations seed files when the installed WebView package's version
 * code lies in a fixed range. Failures are logged or printed rather than thrown.
 */
package com.ixtatro.toolkit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;

public class SpecialCaseHandler {
	private static final String WEBVIEW_PACKAGE = "com.google.android.webview";
	private static final String WEBVIEW_FACTORY_CLSNAME = "android.webkit.WebViewFactory";
	private static final String WEBVIEW_FACTORY_PROVIDER = "getProvider";
	private static final String TAG = "UniToolkit";

	public static void preloadWebView() {
		preloadWebView(null);
	}

	/**
	 * Starts the Chromium engine once the main thread is idle, then runs the callback
	 */
	public static void preloadWebView(Runnable callback) {
		// The work is queued through Utils.addIdleMainHandler and runs once the main thread is
		// idle, so the caller returns immediately.
		Utils.INSTANCE.addIdleMainHandler(() -> {
			try {
				startChromiumEngine();
			} catch (Throwable t) {
				Log.e(TAG, "Oops!", t);
			} finally {
				// Because this sits in finally, the callback runs whether engine start succeeded
				// or threw.
				if (callback != null)
					callback.run();
			}
		});
	}

	private static void startChromiumEngine() {
		// android.webkit.WebViewFactory > startYourEngines();
		try {
			long startTime = SystemClock.uptimeMillis();
			Class<?> webViewFactoryClass = Class.forName(WEBVIEW_FACTORY_CLSNAME);
			// The provider comes from the static getProvider on WebViewFactory, and
			// startYourEngines(true) is then called on it; the logged time covers both calls.
			Object webViewFactoryProvider = Reflection.invokeStaticMethod(webViewFactoryClass, WEBVIEW_FACTORY_PROVIDER);
			Reflection.invokeMethod(webViewFactoryProvider, "startYourEngines", new Class[]{boolean.class}, new Object[]{true});
			long endTime = SystemClock.uptimeMillis();
			Log.i(TAG, "Start chromium engine complete: " + (endTime - startTime) + " ms");
		} catch (Throwable t) {
			Log.e(TAG, "Start chromium engine error", t);
		}
	}

	public static void fixGoogleWebviewCrash(Context context) {
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(WEBVIEW_PACKAGE, 0);
			// From API 28 the long version code is read; older releases expose only the int
			// versionCode, which is checked against the same bounds.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				// Both bounds are inclusive.
				if (438908603L <= packageInfo.getLongVersionCode() && packageInfo.getLongVersionCode() <= 438910534L) {
					removeWebviewSeedFiles(context);
				}
			} else {
				if (438908603 <= packageInfo.versionCode && packageInfo.versionCode <= 438910534) {
					removeWebviewSeedFiles(context);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// If that WebView package is not installed, the cleanup is skipped and only a log line
			// is written.
			Log.e(TAG, "Android System WebView is not found");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void removeWebviewSeedFiles(Context context) {
		// The path is built from the parent of the files directory, which is the app's data
		// directory, plus app_webview.
		File seedFile = new File(context.getFilesDir().getParent() + "/app_webview/variations_seed");
		// The delete() results are ignored, so a missing seed file is not treated as an error.
		seedFile.delete();
		seedFile = new File(context.getFilesDir().getParent() + "/app_webview/variations_seed_new");
		seedFile.delete();
	}

}
