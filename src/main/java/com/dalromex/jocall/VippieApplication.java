/*
 * Holds the single application instance and its settings, and exposes static helpers that other
 * code uses to check for a saved account, the auto-start preference and an active network, and to
 * start SipService for registration. startRegistration sets a pending flag and asks Android to
 * start the service. onServiceInit registers a receiver, at most once, for SERVICE_INITED and
 * SERVICE_ALREADY_INITED. When either broadcast arrives, the receiver registers the saved account
 * through PjsipManager and clears the flag. Every static helper reads `instance`, which is set
 * only in onCreate, so none of them may run before it.
 */
package com.dalromex.jocall;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalromex.jocall.service.SipService;
import com.dalromex.jocall.service.pjsip.PjsipException;
import com.dalromex.jocall.service.pjsip.PjsipManager;
import com.dalromex.jocall.settings.AppSettings;
import com.voipswitch.util.AppLogger;

public class VippieApplication extends Application
{
	/**
	 * Set in onCreate; before that every static helper throws NullPointerException.
	 */
	private static VippieApplication instance;

	private AppSettings settings;

	//  Receptor de SERVICE_INITED, registrado una sola vez
	private BroadcastReceiver serviceInitReceiver;

	//  Hay que registrar la cuenta guardada cuando el servicio esté listo
	private boolean registrationPending;

	private boolean autoStarted;

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		settings = new AppSettings(this);
	}

	public static VippieApplication application()
	{
		return instance;
	}

	public static AppSettings getSettings()
	{
		return instance.settings;
	}

	public boolean hasRegisteredAccount()
	{
		// The login defaults to "" in AppSettings, so this is true only after a non-empty login
		// was saved.
		return settings.getLogin().length() > 0;
	}

	public static boolean isAutoStartEnabled()
	{
		return getSettings().isAutoStartEnabled();
	}

	/*
		Solo se arranca el servicio con una red conectada.
	*/
	public static boolean canStartService()
	{
		ConnectivityManager connectivity = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network this is null, and the check below turns that into false instead
		// of throwing.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	public static void setAutoStarted(boolean autoStarted)
	{
		AppLogger.debug("VippieApplication autoStarted=" + autoStarted);
		instance.autoStarted = autoStarted;
	}

	/*
		Pide a Android arrancar el servicio; la cuenta guardada se registra cuando esté inicializado.
	*/
	public static void startRegistration()
	{
		AppLogger.info("VippieApplication starting SipService for registration");
		// Set before the service is asked to start because registerPendingAccount ignores any init
		// broadcast that arrives while the flag is false.
		instance.registrationPending = true;
		instance.startService(new Intent(instance, SipService.class));
	}

	public static void onServiceInit()
	{
		// Repeated calls do nothing, so only one receiver is registered and each broadcast causes
		// one registerPendingAccount call.
		if (instance.serviceInitReceiver != null)
			return;

		IntentFilter filter = new IntentFilter("com.dalromex.jocall.SERVICE_INITED");
		// The already-inited action also triggers registration, so a pending account is still
		// registered when the service was running before this start.
		filter.addAction("com.dalromex.jocall.SERVICE_ALREADY_INITED");
		instance.serviceInitReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				instance.registerPendingAccount();
			}
		};
		instance.registerReceiver(instance.serviceInitReceiver, filter);
	}

	private void registerPendingAccount()
	{
		if (!registrationPending)
			return;
		// Cleared before registering, so later init broadcasts do not register again, even when
		// register throws.
		registrationPending = false;

		AppLogger.info("VippieApplication registering saved account " + settings.getLogin());
		try
		{
			// Host and port fall back to "localhost" and 5060 when they were never stored.
			PjsipManager.register(settings.getLogin(), settings.getPassword(), settings.getServerHost(),
					settings.getServerPort(), null, null, false, false);
		}
		catch (PjsipException e)
		{
			// The failure is only logged, and because the flag is already cleared, nothing retries
			// until startRegistration runs again.
			AppLogger.logException(e);
		}
	}
}
