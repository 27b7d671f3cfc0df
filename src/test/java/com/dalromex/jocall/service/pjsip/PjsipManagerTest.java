/*
 * Tests PjsipManager's static facade with the stack brought up by a SipService start before each
 * test. What reached the engine is read back from PJSIPWrapper's log lines, and what the manager
 * announced is read from the recorded broadcasts. Calls made after unregister or release are
 * checked to throw, to return an error, or to reach no engine at all.
 */
package com.dalromex.jocall.service.pjsip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.dalromex.jocall.JoCallStart;
import com.dalromex.jocall.service.SipService;
import com.voipswitch.pjsipwrapper.PJSIPWrapper;
import com.voipswitch.pjsipwrapper.PJSIPWrapperListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.List;
import java.util.stream.Collectors;

/*
	La fachada sobre el motor, con la pila inicializada por SipService como en la app.
*/
@RunWith(RobolectricTestRunner.class)
public class PjsipManagerTest
{
	private final JoCallStart host = new JoCallStart();

	@Before
	public void startService()
	{
		host.app.startService(new Intent(host.app, SipService.class));
		host.runStartedServices();
	}

	@After
	public void destroyService()
	{
		host.sipService().onDestroy();
	}

	private static void register() throws PjsipException
	{
		PjsipManager.register("ana", "secreto", "sip.test", 5070, null, "Ana", false, false);
	}

	private static List<String> engineCalls()
	{
		// PJSIPWrapper logs each call as "name(args)", so this list holds the engine calls in
		// order.
		return ShadowLog.getLogsForTag("PJSIPWrapper").stream().map(log -> log.msg).collect(Collectors.toList());
	}

	private static void assertEngineCalled(String call)
	{
		// This is a substring match, so a test may give only the start of a call, as the
		// registerAccount checks do before the masked password.
		assertTrue(call, engineCalls().stream().anyMatch(logged -> logged.contains(call)));
	}

	//  El último broadcast de la acción va al paquete de la app con esos extras (clave, valor, ...)
	private void assertBroadcast(String action, Object... extras)
	{
		List<Intent> sent = shadowOf(host.app).getBroadcastIntents().stream()
				.filter(intent -> action.equals(intent.getAction())).collect(Collectors.toList());
		assertTrue(action, !sent.isEmpty());
		// The last broadcast of the action is checked, so earlier ones, such as an earlier
		// registration's, do not matter.
		Intent intent = sent.get(sent.size() - 1);
		assertEquals("com.dalromex.jocall", intent.getPackage());
		// Extras come in key/value pairs. Comparison uses equals on boxed values, so the type must
		// match: 77L compares equal to a Long extra, whereas 77 would not.
		for (int i = 0; i < extras.length; i += 2)
		{
			String key = (String) extras[i];
			assertEquals(key, extras[i + 1], intent.getExtras().get(key));
		}
	}

	@Test
	public void registration() throws PjsipException
	{
		register();
		// The registration is reported at once with 200 "OK", and the manager broadcasts it.
		assertBroadcast("com.dalromex.jocall.REGSTATE_CHANGED", "EXTRA_REGSTATE", 200, "EXTRA_REGSTATE_INFO", "OK");
		assertEquals(200, PjsipManager.getRegState());
		// With port 5070, the from URI carries the quoted display name, both URIs end in ":5070",
		// and the proxy is "*".
		assertEngineCalled("registerAccount(\"Ana\" <sip:ana@sip.test:5070>, sip:sip.test:5070, *, ana,");

		PjsipManager.unregister();
		assertEquals(0, PjsipManager.getRegState());

		//  Con NAT modo 1 el puerto configurado no entra en las URIs
		host.app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("nat_mode", 1).commit();
		register();
		assertEngineCalled("registerAccount(\"Ana\" <sip:ana@sip.test>, sip:sip.test, *, ana,");

		PjsipManager.release();
		// After release, register sends nothing to the engine, does not throw, and leaves the
		// state at 0.
		int calls = engineCalls().size();
		register();
		assertEquals(calls, engineCalls().size());
		assertEquals(0, PjsipManager.getRegState());
	}

	@Test
	public void calls() throws PjsipException
	{
		// Without a registered account, makeCall throws instead of returning an id.
		assertThrows(PjsipException.class, () -> PjsipManager.makeCall("1001", false));

		register();
		int first = PjsipManager.makeCall("1001", false);
		int second = PjsipManager.makeCall("1002", true);
		PjsipManager.setCallHold(first, true);
		PjsipManager.setCallVideo(second, true);
		PjsipManager.sendDtmf(first, "12#", 160);
		PjsipManager.transferCall(first, "1003");
		PjsipManager.transferCalls(first, second);
		PjsipManager.addToConference(second);
		PjsipManager.removeFromConference(second);
		PjsipManager.answerCall(first, true);
		// rejectCall reaches the engine as answerCall with 486 and no video. Because 486 is at
		// least 300, PJSIPWrapper also forgets that call.
		PjsipManager.rejectCall(second);
		PjsipManager.hangupCall(first);

		assertEngineCalled("makeCall(" + engineAccount() + ", 1001, false)");
		for (String call : new String[] { "setCallHold(" + first + ", true)", "setCallVideo(" + second + ", true)",
				"dialDTMF(" + first + ", 12#, 160)", "transferCall(" + first + ", 1003)", "transferCalls(" + first + ", " + second + ")",
				"addToConference(" + second + ")", "removeFromConference(" + second + ")", "answerCall(" + first + ", 200, true)",
				"answerCall(" + second + ", 486, false)", "hangupCall(" + first + ")" })
			assertEngineCalled(call);

		// After the hangup the id is unknown, so the engine returns an error and the manager
		// throws.
		assertThrows(PjsipException.class, () -> PjsipManager.hangupCall(first));

		int calls = engineCalls().size();
		// Id -1 is handled before the engine: nothing is logged and nothing is thrown.
		PjsipManager.hangupCall(-1);
		PjsipManager.answerCall(-1, false);
		PjsipManager.rejectCall(-1);
		assertEquals(calls, engineCalls().size());
	}

	private static int engineAccount()
	{
		// Returns the lowest id in PJSIPWrapper's sorted account set.
		return PJSIPWrapper.getAccounts()[0];
	}

	@Test
	public void messages() throws PjsipException
	{
		register();
		PjsipManager.sendMessage("k", "1001", null, "text/plain", "c1");
		assertEngineCalled("sendSMS(" + engineAccount() + ", k , 1001, \"Ana\" <sip:ana@sip.test:5070>, null, text/plain, c1)");

		PjsipManager.unregister();
		// Once unregistered, sendMessage throws.
		assertThrows(PjsipException.class, () -> PjsipManager.sendMessage("hola", "1001", null, "text/plain", "c2"));
	}

	@Test
	public void presence() throws PjsipException
	{
		register();
		assertEquals(0, PjsipManager.publishPresence(1, "Disponible"));
		assertEquals(0, PjsipManager.subscribePresence("1001", true));
		assertEquals(0, PjsipManager.sendPresenceSubscribeResponse("sip:1002@sip.test", true));

		PjsipManager.unregister();
		// After unregister, presence calls return a non-zero status instead of throwing.
		assertNotEquals(0, PjsipManager.publishPresence(1, "Disponible"));

		PjsipManager.release();
		// After release, each presence call returns exactly -1.
		assertEquals(-1, PjsipManager.publishPresence(1, "Disponible"));
		assertEquals(-1, PjsipManager.subscribePresence("1001", true));
		assertEquals(-1, PjsipManager.sendPresenceSubscribeResponse("sip:1002@sip.test", true));
	}

	@Test
	public void tunnelAndCodecs() throws Exception
	{
		// The expected call uses resolved addresses, because the manager resolves the hosts (all
		// "localhost" by default) before passing them on; the third pair is the server host with
		// server_port 5062.
		String localhost = InetAddress.getByName("localhost").getHostAddress();
		host.app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
				.putInt("tunnel_signal_port", 8080).putInt("tunnel_media_port", 8081).putInt("server_port", 5062).commit();
		PjsipManager.setTunnelAddressesFromSettings();
		assertEngineCalled("setTunnelAddresses(" + localhost + ", 8080, " + localhost + ", 8081, " + localhost + ", 5062)");

		host.app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("tunnel_media_host", "no-such-host.invalid").commit();
		// A media host that does not resolve makes the whole call throw.
		assertThrows(PjsipException.class, PjsipManager::setTunnelAddressesFromSettings);

		PjsipManager.setTunnelIp("tunnel.test");
		PjsipManager.setTunnelPort(8443);
		PjsipManager.setCodecPriority("opus/48000", 200, 32000);
		// These setters pass "tunnel.test" through unresolved.
		assertEngineCalled("setTunnelIP(tunnel.test)");
		assertEngineCalled("setTunnelPort(8443)");
		assertEngineCalled("setCodecPriority(opus/48000, 200, 32000)");
	}

	@Test
	public void engineEventsAreBroadcast() throws Exception
	{
		// Reads the listener installed on PJSIPWrapper by reflection, so engine events can be
		// fired directly.
		Field field = PJSIPWrapper.class.getDeclaredField("listener");
		field.setAccessible(true);
		PJSIPWrapperListener listener = (PJSIPWrapperListener) field.get(null);

		listener.onRegStateChanged(0, 403, "Forbidden");
		listener.onIncomingCall(4, "sip:1001@sip.test", true);
		listener.onCallStateChanged(4, 5, 180, "Ringing");
		listener.onMessageReceived("sip:1001@sip.test", "text/plain", "hola", "m1");
		listener.onMessageSendStatus("sip:1002@sip.test", 77L, 202);
		listener.onMediaStateChanged(4, 1);
		listener.onVideoModeChanged(4, 2);
		listener.onRemoteVideoOffer(4);
		listener.onMwi(0, "3 nuevos");
		listener.onPresence("sip:1001@sip.test", 1, "En una reunión");
		listener.onPresenceSubscriptionRequest("sip:1003@sip.test");

		String p = "com.dalromex.jocall.";
		assertBroadcast(p + "REGSTATE_CHANGED", "EXTRA_REGSTATE", 403, "EXTRA_REGSTATE_INFO", "Forbidden");
		assertBroadcast(p + "INCOMING_CALL", "EXTRA_CALL_ID", 4, "EXTRA_URI", "sip:1001@sip.test", "EXTRA_IS_VIDEO_CALL_REQUESTED", true);
		assertBroadcast(p + "CALLSTATE_CHANGED", "EXTRA_CALL_ID", 4, "EXTRA_CALLSTATE", 5, "EXTRA_STATUS", 180, "EXTRA_STATUS_INFO", "Ringing");
		assertBroadcast(p + "MESSAGE_RECEIVED", "EXTRA_MESSAGE_FROM", "sip:1001@sip.test", "EXTRA_CONTENT_TYPE", "text/plain",
				"EXTRA_MESSAGE_BODY", "hola", "EXTRA_MESSAGE_ID", "m1");
		assertBroadcast(p + "MESSAGE_SEND_STATUS", "EXTRA_MESSAGE_TO", "sip:1002@sip.test", "EXTRA_MESSAGE_ID", 77L, "EXTRA_STATUS", 202);
		assertBroadcast(p + "MEDIASTATE_CHANGED", "EXTRA_CALL_ID", 4, "EXTRA_AUDIO_MEDIA_STATE", 1);
		// The int video mode 2 arrives under EXTRA_IS_VIDEO_CALL_REQUESTED, although the
		// incoming-call broadcast uses that key for a boolean.
		assertBroadcast(p + "VIDEOMODE_CHANGED", "EXTRA_CALL_ID", 4, "EXTRA_IS_VIDEO_CALL_REQUESTED", 2);
		assertBroadcast(p + "INTENT_REMOTE_VIDEO_OFFER", "EXTRA_CALL_ID", 4);
		assertBroadcast(p + "MWI", "EXTRA_MESSAGE_BODY", "3 nuevos");
		assertBroadcast(p + "SIP_PRESENCE", "EXTRA_URI", "sip:1001@sip.test", "EXTRA_STATUS", 1, "EXTRA_STATUS_INFO", "En una reunión");
		assertBroadcast(p + "SIP_PRESENCE_SUBSCRIPTION_REQUEST", "EXTRA_URI", "sip:1003@sip.test");
	}
}
