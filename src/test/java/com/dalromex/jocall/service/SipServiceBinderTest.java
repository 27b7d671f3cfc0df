/*
 * Drives SipService only through its binder, the way another process would. Before each test, the
 * service is started and given its start command, then bound, and its binder is wrapped in
 * SipServiceProxy. The tests then check account bookkeeping, credential checks and engine settings
 * through that proxy.
 */
package com.dalromex.jocall.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.dalromex.jocall.JoCallStart;
import com.dalromex.jocall.VippieApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/*
	Cada llamada pasa por SipServiceProxy y el binder que devuelve onBind, como desde otro proceso.
*/
@RunWith(RobolectricTestRunner.class)
public class SipServiceBinderTest
{
	private final JoCallStart host = new JoCallStart();
	private ISipService sip;

	@Before
	public void bindThroughProxy()
	{
		// Under Robolectric, startService only queues the intent; runStartedServices delivers
		// onStartCommand, so the service is running before it is bound.
		host.app.startService(new Intent(host.app, SipService.class));
		host.runStartedServices();
		IBinder binder = host.bind();
		// asInterface hands back the binder object itself in-process, which is why the proxy is
		// built explicitly to force calls through the transaction path.
		assertSame(binder, SipServiceStub.asInterface(binder));
		sip = new SipServiceProxy(binder);
	}

	@After
	public void destroyService()
	{
		host.sipService().onDestroy();
	}

	@Test
	public void accounts() throws RemoteException
	{
		sip.registerWithParams("k1", null, "Ana", 0, "ana", "pw1", false, false);
		// With a null name, getAccountName falls back to the login, as the "luis" assertion below
		// shows.
		sip.registerWithParams("k2", null, null, 1, "luis", "pw2", false, false);
		assertEquals("Ana", sip.getAccountName(0));
		assertEquals("luis", sip.getAccountName(1));
		assertNull(sip.getAccountName(5));
		assertEquals(1, sip.lookupAccount("luis", false));
		assertEquals(0, sip.findAccount("ana", false));
		assertEquals(-1, sip.lookupAccount("nadie", false));
		assertEquals(-1, sip.findAccount("nadie", false));

		// An existing login returns its index. With false, the stored name "Ana" is kept; with
		// true, it becomes the login "ana". A new login such as "eva" is appended at index 2.
		assertEquals(0, sip.registerAccount("ana", false));
		assertEquals("Ana", sip.getAccountName(0));
		assertEquals(0, sip.registerAccount("ana", true));
		assertEquals("ana", sip.getAccountName(0));
		assertEquals(2, sip.registerAccount("eva", false));

		sip.setAccountParam(1, "expires", 300);
		// The value given to setAccountEnabled is read back as the "search_key" parameter; unknown
		// keys or indices give -1.
		sip.setAccountEnabled(1, 42);
		assertEquals(300, sip.getAccountIntParam(1, "expires"));
		assertEquals(42, sip.getAccountIntParam(1, "search_key"));
		assertEquals(-1, sip.getAccountIntParam(1, "nothing"));
		assertEquals(-1, sip.getAccountIntParam(5, "expires"));

		// Activating account 1 makes the state 200, and stopping it returns the state to 0.
		sip.setActiveAccount(1);
		assertEquals(200, sip.getState());
		assertTrue(sip.isAccountActive(1));
		assertFalse(sip.isAccountActive(0));
		sip.stopAccount(1);
		assertEquals(0, sip.getState());
		assertFalse(sip.isAccountActive(1));
		sip.removeAccount(1);
		assertEquals(-1, sip.lookupAccount("luis", false));

		assertFalse(VippieApplication.application().hasRegisteredAccount());
		// Making account 2 the default saves it as the app's account, which hasRegisteredAccount
		// then sees.
		sip.setDefaultAccount(2);
		assertTrue(VippieApplication.application().hasRegisteredAccount());
		sip.start();
		// The start command queued by start() must be delivered before the state reaches 200.
		host.runStartedServices();
		assertEquals(200, sip.getState());
	}

	@Test
	public void checkCredentials() throws RemoteException
	{
		assertTrue(sip.checkCredentials("example.org", "ana", "pw", "localhost", "5060"));
		// Fails for an empty login, a port above 65535, and a host that does not resolve.
		assertFalse(sip.checkCredentials("example.org", "", "pw", "localhost", "5060"));
		assertFalse(sip.checkCredentials("example.org", "ana", "pw", "localhost", "65536"));
		assertFalse(sip.checkCredentials("example.org", "ana", "pw", "no-such-host.invalid", "5060"));
	}

	@Test
	public void engineSettings() throws RemoteException
	{
		assertFalse(sip.isTunnelEnabled());
		sip.setTunnelEnabled(true);
		assertTrue(sip.isTunnelEnabled());

		sip.setUserAgent("JoCall/test");
		// PJSIPWrapper logs each call as name(args) under its tag, which shows the value reached
		// the engine.
		assertTrue(ShadowLog.getLogsForTag("PJSIPWrapper").stream().anyMatch(log -> log.msg.equals("setUserAgent(JoCall/test)")));
	}
}
