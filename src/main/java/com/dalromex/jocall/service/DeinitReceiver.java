package com.dalromex.jocall.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
	Recibe SERVICE_DEINIT (SipService.createDeinitIntent) y programa el DEINIT con su retardo.
*/
final class DeinitReceiver extends BroadcastReceiver
{
	private final SipService service;

	DeinitReceiver(SipService service)
	{
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		service.scheduleDeinit(intent.getIntExtra("delay", 0));
	}
}
