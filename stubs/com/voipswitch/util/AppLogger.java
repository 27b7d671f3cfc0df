/*
 * Replacement for VoipSwitch's AppLogger (the maker's library can't be had):
 * the app's log, written to android.util.Log.
 */
package com.voipswitch.util;

import android.util.Log;

public final class AppLogger
{
	private static final String TAG = "JoCall";

	private AppLogger()
	{
	}

	public static void verbose(String message)
	{
		Log.v(TAG, message);
	}

	public static void debug(String message)
	{
		Log.d(TAG, message);
	}

	public static void info(String message)
	{
		Log.i(TAG, message);
	}

	public static void warn(String message)
	{
		Log.w(TAG, message);
	}

	public static void error(String message)
	{
		Log.e(TAG, message);
	}

	public static void logException(Exception e)
	{
		Log.e(TAG, "Exception: " + e, e);
	}
}
