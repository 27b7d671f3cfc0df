/*
 * Replacement for VoipSwitch's SwitchLogger (the maker's library can't be had):
 * the SIP stack's log, written to android.util.Log.
 */
package com.voipswitch.util;

import android.util.Log;

public final class SwitchLogger
{
	private static final String TAG = "SwitchLogger";

	private SwitchLogger()
	{
	}

	public static void debug(String message)
	{
		Log.d(TAG, message);
	}

	public static void info(String message)
	{
		Log.i(TAG, message);
	}

	public static void warning(String message)
	{
		Log.w(TAG, message);
	}
}
