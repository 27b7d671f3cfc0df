/*
 * Static helper that reads the versionName of this app's own package through PackageManager. If
 * the package lookup fails, it logs the error and returns an empty string.
 */
package com.dalromex.jocall.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dalromex.jocall.VippieApplication;
import com.voipswitch.util.AppLogger;

public final class AppInfo
{
	private AppInfo()
	{
	}

	/*
		versionName del paquete de la aplicación.
	*/
	public static String getVersionName()
	{
		Context context = VippieApplication.application();
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			AppLogger.logException(e);
			return "";
		}
	}
}
