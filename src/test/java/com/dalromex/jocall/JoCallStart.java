package com.dalromex.jocall;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.dalromex.jocall.service.ISipService;
import com.dalromex.jocall.service.SipService;
import com.dalromex.jocall.service.SipServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/*
	Arranque de JoCall bajo Robolectric, que hace aquí la parte de Android y nada más:
	arranca la app desde el manifest, entrega BOOT_COMPLETED, ejecuta los servicios que la app pide,
	se enlaza a SipService, guarda por el binder la cuenta dada, llama start() e imprime el log y el estado.
	mvn -q test -Dtest=JoCallStart -Dsip.login=<usuario> -Dsip.password=<contraseña>
	Los tests usan sus métodos para hacer lo mismo que Android.
*/
@RunWith(RobolectricTestRunner.class)
public class JoCallStart
{
	/**
	 * Read when the instance is built. Under the Robolectric runner the manifest's application
	 * already exists, so the other tests can build this as a field.
	 */
	public final VippieApplication app = (VippieApplication) RuntimeEnvironment.getApplication();

	private ServiceController<SipService> sipService;
	private int startId;

	@Test
	public void start() throws RemoteException
	{
		ShadowLog.stream = System.out;
		String login = System.getProperty("sip.login", "");
		if (login.isEmpty())
			throw new IllegalArgumentException("give the account: -Dsip.login=<user> -Dsip.password=<password>");

		boot();
		ISipService sip = SipServiceStub.asInterface(bind());
		sip.registerWithParams(null, null, login, 0, login, System.getProperty("sip.password", ""), true, false);
		sip.start();
		// start() may ask for a service start. Running it here lets registration finish before the
		// state is read.
		runStartedServices();
		System.out.println("JoCall registration state: " + sip.getState());
	}

	//  Arranque del teléfono: BOOT_COMPLETED a los receptores del manifest
	public void boot()
	{
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		runStartedServices();
	}

	//  Crea SipService como Android la primera vez que hace falta
	public SipService sipService()
	{
		if (sipService == null)
			sipService = Robolectric.buildService(SipService.class).create();
		return sipService.get();
	}

	//  Cada servicio que la app pidió arrancar recibe su start command
	public void runStartedServices()
	{
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null)
		{
			// Only SipService is expected. Any other started service fails the run rather than
			// being skipped.
			if (!SipService.class.getName().equals(intent.getComponent().getClassName()))
				throw new IllegalStateException("unknown service: " + intent);
			// startId counts up from 1 on each command, as Android does.
			sipService().onStartCommand(intent, 0, ++startId);
			idle();
		}
	}

	public IBinder bind()
	{
		return sipService().onBind(new Intent(app, SipService.class));
	}

	//  Ejecuta lo pendiente en todos los loopers, hasta que ninguno tenga nada
	public static void idle()
	{
		boolean busy = true;
		// Repeats until a whole pass finds every live looper idle, since work run on one looper
		// can post to another.
		while (busy)
		{
			busy = false;
			for (Looper looper : ShadowLooper.getAllLoopers())
			{
				ShadowLooper shadow = shadowOf(looper);
				// Loopers whose thread has ended are skipped, as happens after the crash test.
				if (looper.getThread().isAlive() && !shadow.isIdle())
				{
					shadow.idle();
					busy = true;
				}
			}
		}
	}
}
