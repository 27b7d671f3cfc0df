package com.dalromex.jocall.service;

import android.util.Log;

import com.voipswitch.util.AppLogger;

/*
	Ante una excepción no capturada: la registra, desinicializa el servicio y la pasa al manejador anterior.
*/
final class CrashReportHandler implements Thread.UncaughtExceptionHandler
{
	private final SipService service;
	private final Thread.UncaughtExceptionHandler previousHandler;

	CrashReportHandler(SipService service, Thread.UncaughtExceptionHandler previousHandler)
	{
		this.service = service;
		this.previousHandler = previousHandler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		AppLogger.error("SipService: uncaught exception in thread " + thread.getName() + ": " + Log.getStackTraceString(ex));
		service.deinit();
		if (previousHandler != null)
			previousHandler.uncaughtException(thread, ex);
	}
}
