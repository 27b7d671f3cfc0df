/*
 * Reacts to any broadcast delivered to it by starting SIP registration. It does so only when an
 * account is registered, auto-start is enabled and the application allows the service to start;
 * otherwise it just logs the skip.
 */
package com.dalromex.jocall.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalromex.jocall.VippieApplication;
import com.voipswitch.util.AppLogger;

public class ServiceAutoStarter extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLogger.info("ServiceAutoStarter.onReceive()");

		if(VippieApplication.application().hasRegisteredAccount() && VippieApplication.isAutoStartEnabled() && VippieApplication.canStartService()){
			AppLogger.info("Register triggered after phone boot");
			// The auto-started flag is set before registration begins, so code reached from
			// startRegistration can already read it.
			VippieApplication.setAutoStarted(true);
			VippieApplication.startRegistration();
		}
		else
			AppLogger.info("ServiceAutoStarter - Service service start skipped");
	}

}
