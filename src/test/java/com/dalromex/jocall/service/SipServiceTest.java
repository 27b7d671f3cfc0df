/*
 * Tests the SipService life cycle under Robolectric: the stack coming up on start, the broadcasts
 * it sends, delayed deinit by broadcast, crash handling on its thread, and the boot-time start
 * through VippieApplication. Services are started by queuing an intent and delivering it through
 * JoCallStart, whose idle() runs every looper until nothing is pending, so work posted to the
 * service thread finishes before the asserts. After each test the service is destroyed.
 */
package com.dalromex.jocall.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.dalromex.jocall.JoCallStart;
import com.dalromex.jocall.VippieApplication;
import com.dalromex.jocall.service.pjsip.PjsipManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SipServiceTest
{
	/**
	 * JUnit builds a new instance for each test, so each test gets its own SipService.
	 */
	private final JoCallStart host = new JoCallStart();

	@After
	public void destroyService()
	{
		// sipService() creates the service if a test never started it, so there is always an
		// instance to destroy.
		host.sipService().onDestroy();
	}

	private void startService()
	{
		host.app.startService(new Intent(host.app, SipService.class));
		host.runStartedServices();
	}

	private List<String> broadcastActions()
	{
		// Every broadcast sent during the test is recorded, so contains checks whether the action
		// was ever sent.
		return shadowOf(host.app).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList());
	}

	private int audioMode()
	{
		return ((AudioManager) host.sipService().getSystemService(Context.AUDIO_SERVICE)).getMode();
	}

	@Test
	public void startInitsTheStackOnItsThread()
	{
		startService();

		assertTrue(PjsipManager.isInitialized());
		// Two Wi-Fi locks are held while the stack runs; the crash test expects 0 after deinit.
		assertEquals(2, shadowOf((WifiManager) host.sipService().getSystemService(Context.WIFI_SERVICE)).getActiveLockCount());
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioMode());
		assertTrue(broadcastActions().contains("com.dalromex.jocall.SERVICE_INITED"));

		startService();
		// A second start command on a running service broadcasts the already-inited action.
		assertTrue(broadcastActions().contains("com.dalromex.jocall.SERVICE_ALREADY_INITED"));
	}

	@Test
	public void tunnelHostThatDoesNotResolveLeavesTheStackUninitialised()
	{
		// commit() stores the value synchronously, before the service reads settings.
		host.app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
				.putString("tunnel_signal_host", "no-such-host.invalid").commit();

		startService();

		// A tunnel signal host that does not resolve stops initialisation, so no SERVICE_INITED
		// broadcast is sent.
		assertFalse(PjsipManager.isInitialized());
		assertFalse(broadcastActions().contains("com.dalromex.jocall.SERVICE_INITED"));
	}

	@Test
	public void deinitBroadcastReleasesAfterTheDelayAndStops()
	{
		startService();

		// The intent carries a delay of 1000, and the receiver schedules the deinit after it; the
		// clock has not moved yet, so the stack is still up.
		host.app.sendBroadcast(SipService.createDeinitIntent(1000));
		JoCallStart.idle();
		assertTrue(PjsipManager.isInitialized());

		// Advancing the clock by exactly the delay makes the scheduled deinit due, and idle() runs
		// it.
		ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
		JoCallStart.idle();

		assertFalse(PjsipManager.isInitialized());
		assertEquals(AudioManager.MODE_NORMAL, audioMode());
		assertTrue(shadowOf(host.sipService()).isStoppedBySelf());
	}

	@Test
	public void startWhileDeinitIsPendingInitsAgainAndDoesNotStop()
	{
		startService();
		host.app.sendBroadcast(SipService.createDeinitIntent(1000));
		JoCallStart.idle();

		// A start command that arrives within the delay wins: after the delay the stack is still
		// initialised and the service has not stopped itself.
		startService();
		ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
		JoCallStart.idle();

		assertTrue(PjsipManager.isInitialized());
		assertFalse(shadowOf(host.sipService()).isStoppedBySelf());
	}

	@Test
	public void uncaughtExceptionOnTheServiceThreadDeinitsAndGoesToThePreviousHandler() throws InterruptedException
	{
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> previous = new ArrayList<>();
		// Every throwable that reaches the default handler is recorded; the finally block restores
		// the original handler for later tests.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> previous.add(ex));
		try
		{
			startService();
			// Finds the live looper of the thread named SipServiceThread, where the service runs
			// the stack.
			Looper looper = ShadowLooper.getAllLoopers().stream()
					.filter(l -> l.getThread().getName().equals("SipServiceThread") && l.getThread().isAlive()).findFirst().get();
			RuntimeException crash = new RuntimeException("fallo");
			new Handler(looper).post(() -> { throw crash; });
			// The throw ends that thread; the join waits up to 5000 ms for the uncaught-exception
			// handling to finish before the checks.
			looper.getThread().join(5000);

			// Exactly one throwable, this same object, must have been passed on.
			assertEquals(List.of(crash), previous);
			assertFalse(PjsipManager.isInitialized());
			assertEquals(0, shadowOf((WifiManager) host.sipService().getSystemService(Context.WIFI_SERVICE)).getActiveLockCount());
			assertTrue(ShadowLog.getLogsForTag("JoCall").stream().anyMatch(log -> log.msg.contains("uncaught exception") && log.msg.contains("fallo")));
		}
		finally
		{
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}

	private boolean bootStartsService()
	{
		host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		JoCallStart.idle();
		// peek does not remove the intent, so runStartedServices can still deliver it afterwards.
		return shadowOf(host.app).peekNextStartedService() != null;
	}

	@Test
	public void bootWithSavedAccountRegistersIt()
	{
		VippieApplication.getSettings().setAccount("ana", "secreto");

		assertTrue(bootStartsService());
		host.runStartedServices();

		Intent regState = shadowOf(host.app).getBroadcastIntents().stream()
				.filter(intent -> "com.dalromex.jocall.REGSTATE_CHANGED".equals(intent.getAction())).findFirst().orElse(null);
		assertNotNull(regState);
		// PJSIPWrapper reports every registration as 200, and the service rebroadcasts it.
		assertEquals(200, regState.getIntExtra("EXTRA_REGSTATE", 0));
		assertEquals(200, PjsipManager.getRegState());
	}

	@Test
	public void bootStartsNothingWithoutAccountAutoStartOrNetwork()
	{
		// With no saved account, auto_start off, or no active network, boot queues no start of
		// SipService.
		assertFalse(bootStartsService());

		VippieApplication.getSettings().setAccount("ana", "secreto");
		host.app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("auto_start", false).commit();
		assertFalse(bootStartsService());

		host.app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("auto_start", true).commit();
		shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(bootStartsService());
	}
}
