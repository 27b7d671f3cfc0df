/*
 * Runs the SIP engine as an Android service whose start-up and tear-down are queued as messages on
 * a private background handler thread. Each start command queues an INIT, scheduleDeinit queues a
 * DEINIT after a delay, and FINISH is not queued while an INIT waits. The schedule methods
 * coordinate through the handler queue and the initPending flag. As a result, an INIT requested
 * while a DEINIT is still queued runs only after deinit() has torn the engine down. Initialization
 * takes Wi-Fi locks, registers the deinit receiver and brings up the native stack and audio, and
 * deinit undoes these steps.
 */
package com.dalromex.jocall.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;

import com.dalromex.jocall.VippieApplication;
import com.dalromex.jocall.service.pjsip.PjsipException;
import com.dalromex.jocall.service.pjsip.PjsipManager;
import com.dalromex.jocall.service.pjsip.SipEngineCore;
import com.voipswitch.media.audio.AudioController;
import com.voipswitch.util.AppLogger;

public class SipService extends Service{
	private static final String SERVICE_DEINIT = "com.dalromex.jocall.service.SERVICE_DEINIT";
	/**
	 * Builds the broadcast matched by the receiver this service registers during init; the delay
	 * travels as the int extra "delay".
	 */
	public static Intent createDeinitIntent(int delay)
	{
		Intent intent = new Intent(SERVICE_DEINIT);
		intent.putExtra("delay", delay);
		return intent;
	}

	private BroadcastReceiver deinitReceiver;

	/**
	 * Registers at most one receiver for the deinit action. If registration throws, the field goes
	 * back to null so a later init can try again.
	 */
	private void registerDeinitReceiver(){
		if(deinitReceiver == null){
			try{
				IntentFilter filter = new IntentFilter();
				filter.addAction(SERVICE_DEINIT);
				deinitReceiver = new DeinitReceiver(this);
				registerReceiver(deinitReceiver,filter);
			}
			catch (Exception e) {
		
				AppLogger.error("SipService error while registering receiver");
				deinitReceiver = null;
			}
		}
	}
	
	private void unregisterDeinitReceiver(){
		if(deinitReceiver != null){
			try{
				unregisterReceiver(deinitReceiver);
			}
			catch (Exception e) {
				AppLogger.error("SipService error while unregistering receiver");
			}
			// Cleared even when unregistering threw, so the next registerDeinitReceiver call
			// creates a fresh receiver.
			deinitReceiver = null;
		}
	}
	
	// handler message ids: 1 = INIT, 2 = DEINIT, 3 = FINISH
	private SipServiceHandler serviceHandler;
	
	/**
	 * The same binder object is handed to every client that binds, whatever the intent.
	 */
	private final SipEngineCore binder = new SipEngineCore();
	private AudioController audioController;
	
	/**
	 * Held in static fields, so the locks outlive any single service instance within the process.
	 */
	private static WifiManager.WifiLock fullWifiLock;
	private static WifiManager.WifiLock fullHighPerfWifiLock;
	
	private HandlerThread handlerThread = null;
	
	/**
	 * Set when INIT is requested while a DEINIT is queued. deinit() consumes it to schedule INIT
	 * afterwards, and a new DEINIT request clears it.
	 */
	private boolean initPending;

	/**
	 * The handler thread is created only when missing. Every INIT, DEINIT and FINISH message is
	 * handled on its looper, off the main thread.
	 */
	@Override
	public synchronized void onCreate() {
		AppLogger.info("SipService: onCreate pid: " + Process.myPid());
		super.onCreate();
		installCrashHandler();
		if(handlerThread == null)
		{
			handlerThread = new HandlerThread("SipServiceThread", Process.THREAD_PRIORITY_DEFAULT);
			handlerThread.start();	
		}
		serviceHandler = new SipServiceHandler(this, handlerThread.getLooper());
	}
	
	
	/**
	 * A queued FINISH is dropped first, so a new start is not followed by a finish. If a DEINIT is
	 * still queued, INIT is deferred through initPending rather than sent. Sending it would let it
	 * run first and then be undone by the older DEINIT.
	 */
	private synchronized void scheduleInit()
	{
		if (serviceHandler.hasMessages(3))
		{
			AppLogger.debug("SipService removed FINISH requests");
			serviceHandler.removeMessages(3);
		}
		
		if (serviceHandler.hasMessages(2))
		{
			initPending = true;
			AppLogger.debug("SipService INIT will be scheduled after pending DEINIT will be finished");
		}
		else
		{
			serviceHandler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Only one DEINIT is queued at a time, and a second request while one waits is logged and
	 * ignored. Example: scheduleDeinit(5000) followed by scheduleDeinit(0) still waits the
	 * original 5000 ms.
	 */
	final synchronized void scheduleDeinit(int delay)
	{
		AppLogger.debug("SipService scheduling DEINIT - delay:" + delay);
		
		initPending = false;
				
		if (!serviceHandler.hasMessages(2))
		{			
			serviceHandler.sendEmptyMessageDelayed(2, delay);
			AppLogger.debug("SipService scheduled DEINIT");
		}
		else
		{
			AppLogger.error("SipService DEINIT already scheduled");
		}
	}
	
	/**
	 * Not queued while an INIT is waiting, so a pending start is not followed by a finish.
	 */
	final synchronized void scheduleFinish()
	{
		AppLogger.debug("SipService scheduling FINISH");
		if (!serviceHandler.hasMessages(1))
		{							
			serviceHandler.sendEmptyMessage(3);
			AppLogger.debug("SipService scheduled finish");
		}
		else {
			AppLogger.debug("SipService FINISH not scheduled because of pending INIT");
		}
	}
	
	/**
	 * The previous default handler is passed to CrashReportHandler. The new handler becomes the
	 * default for every thread in the process that has none of its own.
	 */
	private void installCrashHandler()
	{
		final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this,previousHandler));		
	}
	
	private boolean isInited()
	{
		return PjsipManager.isInitialized();
	}
	
	@Override
	public void onDestroy() {
		
		AppLogger.verbose("SipService: onDestroy");
		// deinit runs here on the calling thread before the handler thread quits. Quitting the
		// looper discards any INIT, DEINIT or FINISH still queued.
		deinit();		
		handlerThread.quit(); 
		handlerThread = null;
		super.onDestroy();
		AppLogger.verbose("SipService: onDestroy finished");
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		AppLogger.verbose("SipService: onBind: " + intent);
		return binder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		AppLogger.verbose("SipService: onUnbind: " + intent);		
		return super.onUnbind(intent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		AppLogger.verbose("SipService: onStartCommand: " + intent);
		scheduleInit();
		// Every start request schedules INIT, including a restart by the system. START_STICKY asks
		// the system to recreate the service after its process is killed.
		return START_STICKY;
	}
	
	final void deinit()
	{
		try		
		{			
			// Wi-Fi locks are released first and unconditionally, so they are dropped even when
			// the engine never finished initializing; any exception below is logged, not thrown.
			releaseWifiLocks();
			
			AppLogger.debug("SipService deiniting...");
			if (isInited())
			{
				unregisterDeinitReceiver();
				release();
				AppLogger.debug("SipService deinited");
			}
			else
			{
				AppLogger.warn("SipService deinit skipped - service not inited");
			}
			
			// A start requested while this DEINIT was queued is honoured now that tear-down is
			// done. The flag is cleared before scheduling so it is acted on once.
			if (initPending)
			{
				AppLogger.debug("SipService scheduling waiting INIT");
				initPending = false;
				scheduleInit();
			}
		}
		catch (Exception e) 
		{
			AppLogger.error("SipService: Error while deiniting:" + e);
		}		
	}
	
	/**
	 * setContext runs on every call, before the initialization check. The steps run in a fixed
	 * order: Wi-Fi locks and the deinit receiver first, then the wrapper and tunnel addresses,
	 * then the application hook and PjsipManager.initialize, and audio last. A PjsipException
	 * skips the remaining steps and is only logged, so SERVICE_INITED is not broadcast. Locks and
	 * a receiver taken before the failure stay in place until deinit.
	 */
	final void init()
	{
		PjsipManager.setContext(this);
		try 
		{
			if(!isInited()){
				AppLogger.verbose("SipService: Initializing...");	
				
				acquireWifiLocks();
				
				registerDeinitReceiver();
				
				PjsipManager.createWrapper();				

				AppLogger.debug("SipService Tunnel is enabled");
				
				PjsipManager.setTunnelAddressesFromSettings();					
				
				VippieApplication.onServiceInit();				
				PjsipManager.initialize(getApplicationContext());
				startAudio();				
				AppLogger.info("SipService: Initialized");
				broadcastEvent("com.dalromex.jocall.SERVICE_INITED");
			}	
			else{
				AppLogger.warn("SipService: Already inited");
				broadcastEvent("com.dalromex.jocall.SERVICE_ALREADY_INITED");
			}
		}
		catch (PjsipException ex) 
		{
			AppLogger.logException(ex);			
		}
		AppLogger.verbose("SipService: Initializing - finished");
	}
	
	/**
	 * One AudioController is created lazily and reused by later inits; stopAudio stops it without
	 * discarding it.
	 */
	private void startAudio(){
		if(audioController == null)
			audioController = new AudioController(this);
		audioController.start();
	}
	
	private void broadcastEvent(String action)
	{
		// Posted to the service handler, so the broadcaster runs on the handler thread in queue
		// order.
		serviceHandler.post(new ActionBroadcaster(this, action));
	}
	
	/**
	 * Audio stops before the native stack is released. A PjsipException from release is logged, so
	 * the rest of deinit still runs.
	 */
	private void release(){
		AppLogger.verbose("SipService: Releasing...");
		stopAudio();
		try {
			PjsipManager.release();
		} catch (PjsipException ex) {
			AppLogger.logException(ex);			
		}
		AppLogger.verbose("SipService: Releasing - finished");
	}

	private void stopAudio(){
		if(audioController != null)
			audioController.stop();
	}
	
	/**
	 * Each lock is created only when its field is null and acquired only if it is not already
	 * held. On failure the field returns to null so the next init retries, and one lock failing
	 * does not stop the other.
	 */
	private synchronized void acquireWifiLocks()
	{
		WifiManager wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		
		// if not yet acquired
		if (fullWifiLock == null)
		{
			try
			{
				AppLogger.debug("SipService acquiring WIFI_MODE_FULL wifi lock...");
				
				fullWifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, VippieApplication.class.getSimpleName());
				if (!fullWifiLock.isHeld())
				{
					fullWifiLock.acquire();
					
					AppLogger.debug("SipService WIFI_MODE_FULL wifi lock acquired");
				}
			}
			catch (Exception e)
			{
				AppLogger.error("SipService Error acquiring WIFI_MODE_FULL wifi lock: " + e);
				fullWifiLock = null;
			}
		}
		
		// if not yet acquired
		if (fullHighPerfWifiLock == null)
		{
			try
			{
				AppLogger.debug("SipService acquiring WIFI_MODE_FULL_HIGH_PERF wifi lock...");
				
				fullHighPerfWifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, VippieApplication.class.getSimpleName());
				if (!fullHighPerfWifiLock.isHeld())
				{
					fullHighPerfWifiLock.acquire();
					
					AppLogger.debug("SipService WIFI_MODE_FULL_HIGH_PERF wifi lock acquired");
				}
			}
			catch (Exception e)
			{
				AppLogger.error("SipService Error acquiring WIFI_MODE_FULL_HIGH_PERF wifi lock: " + e);
				fullHighPerfWifiLock = null;
			}
		}
	}
	
	/**
	 * A field is cleared only after its lock was held and released; a lock object found not held
	 * is kept in its field.
	 */
	private synchronized void releaseWifiLocks()
	{
		if (fullWifiLock != null)
		{		
			try
			{			
				if (fullWifiLock.isHeld())
				{
					fullWifiLock.release();
					fullWifiLock = null;
					
					AppLogger.debug("SipService WIFI_MODE_FULL wifi lock released");
				}
			}
			catch (Exception e)
			{
				AppLogger.error("SipService Error releasing WIFI_MODE_FULL wifi lock: " + e);
			}
		}
		
		if (fullHighPerfWifiLock != null)
		{				
			try
			{		
				if (fullHighPerfWifiLock.isHeld())
				{
					fullHighPerfWifiLock.release();
					fullHighPerfWifiLock = null;
					
					AppLogger.debug("SipService WIFI_MODE_FULL_HIGH_PERF wifi lock released");
				}
			}
			catch (Exception e)
			{
				AppLogger.error("SipService Error releasing WIFI_MODE_FULL_HIGH_PERF wifi lock: " + e);
			}
		}
	}
	
}
