/*
 * Stand-in for VoipSwitch's native pjsip engine (PJSIPWrapper), which can't be had here:
 * no network and no media. It keeps the listener, whether it is inited, and the account
 * and call ids it handed out; it answers 0 or a new id on success and a non-zero status
 * (a negative id from makeCall) for an unknown account or call. A registration is reported
 * to the listener at once as 200 OK. Each call is logged with its arguments under the tag
 * PJSIPWrapper, so a run shows what the engine was told.
 */
package com.voipswitch.pjsipwrapper;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

public final class PJSIPWrapper
{
	private static final String TAG = "PJSIPWrapper";
	private static final int ERROR = -1;

	private static PJSIPWrapperListener listener;
	private static boolean inited;
	private static final Set<Integer> accounts = new TreeSet<>();
	private static final Set<Integer> calls = new TreeSet<>();
	private static int nextAccountId;
	private static int nextCallId;

	private PJSIPWrapper()
	{
	}

	private static void log(String method, Object... args)
	{
		String list = Arrays.deepToString(args);
		Log.d(TAG, method + "(" + list.substring(1, list.length() - 1) + ")");
	}

	private static int status(boolean ok)
	{
		return ok ? 0 : ERROR;
	}

	public static int create()
	{
		log("create");
		return 0;
	}

	public static synchronized void setListener(PJSIPWrapperListener newListener)
	{
		log("setListener", newListener);
		listener = newListener;
	}

	public static synchronized int init(Context context, int transport, String srvRecordsDomain, boolean enableTcpForSrv, boolean enableTunnel)
	{
		log("init", transport, srvRecordsDomain, enableTcpForSrv, enableTunnel);
		inited = true;
		return 0;
	}

	public static synchronized int main()
	{
		log("main");
		return status(inited);
	}

	public static synchronized int release()
	{
		log("release");
		boolean wasInited = inited;
		inited = false;
		accounts.clear();
		calls.clear();
		return status(wasInited);
	}

	public static void setOutboundProxy(String[] proxies)
	{
		log("setOutboundProxy", (Object) proxies);
	}

	public static void setStunServer(String server)
	{
		log("setStunServer", server);
	}

	public static void setLocalSipPort(int port)
	{
		log("setLocalSipPort", port);
	}

	public static void setQoSEnabled(boolean enabled)
	{
		log("setQoSEnabled", enabled);
	}

	public static void setIceEnabled(boolean enabled)
	{
		log("setIceEnabled", enabled);
	}

	public static void setTurnServer(boolean enabled, String server, String realm, String username, String password)
	{
		log("setTurnServer", enabled, server, realm, username, (password != null) ? "****" : null);
	}

	public static void setTransportSecurity(int mode, int secureSignalMode, String caPath)
	{
		log("setTransportSecurity", mode, secureSignalMode, caPath);
	}

	public static void setT1Timeout(int timeout)
	{
		log("setT1Timeout", timeout);
	}

	public static void setUserAgent(String userAgent)
	{
		log("setUserAgent", userAgent);
	}

	public static void setCodecPriority(String codecId, int priority, int bitRate)
	{
		log("setCodecPriority", codecId, priority, bitRate);
	}

	public static void setTunnelPort(int port)
	{
		log("setTunnelPort", port);
	}

	public static void setTunnelIP(String ip)
	{
		log("setTunnelIP", ip);
	}

	public static void setTunnelAddresses(String signalIp, int signalPort, String mediaIp, int mediaPort, String checkIp, int checkPort)
	{
		log("setTunnelAddresses", signalIp, signalPort, mediaIp, mediaPort, checkIp, checkPort);
	}

	public static synchronized int registerAccount(String fromUri, String regUri, String proxy, String realm, String password,
			String contactParams, boolean register, boolean registerBeforeInvite, boolean delay)
	{
		log("registerAccount", fromUri, regUri, proxy, realm, "****", contactParams, register, registerBeforeInvite, delay);
		if (!inited)
			return ERROR;
		int accountId = nextAccountId++;
		accounts.add(accountId);
		if (listener != null)
			listener.onRegStateChanged(accountId, 200, "OK");
		return accountId;
	}

	public static synchronized int removeAccount(int accountId)
	{
		log("removeAccount", accountId);
		return status(accounts.remove(accountId));
	}

	public static synchronized int[] getAccounts()
	{
		return accounts.stream().mapToInt(Integer::intValue).toArray();
	}

	public static synchronized int makeCall(int accountId, String uri, boolean hasVideo)
	{
		log("makeCall", accountId, uri, hasVideo);
		if (!accounts.contains(accountId))
			return ERROR;
		int callId = nextCallId++;
		calls.add(callId);
		return callId;
	}

	public static synchronized int hangupCall(int callId)
	{
		log("hangupCall", callId);
		return status(calls.remove(callId));
	}

	public static synchronized int answerCall(int callId, int statusCode, boolean hasVideo)
	{
		log("answerCall", callId, statusCode, hasVideo);
		boolean known = calls.contains(callId);
		//  Una respuesta de error termina la llamada
		if (statusCode >= 300)
			calls.remove(callId);
		return status(known);
	}

	public static synchronized int dialDTMF(int callId, String sequence, int durationInMillis)
	{
		log("dialDTMF", callId, sequence, durationInMillis);
		return status(calls.contains(callId));
	}

	public static synchronized int setCallHold(int callId, boolean hold)
	{
		log("setCallHold", callId, hold);
		return status(calls.contains(callId));
	}

	public static synchronized int setCallVideo(int callId, boolean sendVideo)
	{
		log("setCallVideo", callId, sendVideo);
		return status(calls.contains(callId));
	}

	public static synchronized int addToConference(int callId)
	{
		log("addToConference", callId);
		return status(calls.contains(callId));
	}

	public static synchronized int removeFromConference(int callId)
	{
		log("removeFromConference", callId);
		return status(calls.contains(callId));
	}

	public static synchronized int transferCall(int callId, String uri)
	{
		log("transferCall", callId, uri);
		return status(calls.contains(callId));
	}

	public static synchronized int transferCalls(int callIdFrom, int callIdTo)
	{
		log("transferCalls", callIdFrom, callIdTo);
		return status(calls.contains(callIdFrom) && calls.contains(callIdTo));
	}

	public static synchronized int sendSMS(int accountId, String body, String uri, String from, String contentId, String contentType, String confirmationId)
	{
		log("sendSMS", accountId, body, uri, from, contentId, contentType, confirmationId);
		return status(accounts.contains(accountId));
	}

	public static synchronized int publishMyPresence(int accountId, int status, String statusText)
	{
		log("publishMyPresence", accountId, status, statusText);
		return status(accounts.contains(accountId));
	}

	public static synchronized int subscribeForPresence(String number, boolean enable)
	{
		log("subscribeForPresence", number, enable);
		return status(!accounts.isEmpty());
	}

	public static synchronized int sendPresenceSubscribeRequestResponse(int accountId, String uri, boolean subscribe)
	{
		log("sendPresenceSubscribeRequestResponse", accountId, uri, subscribe);
		return status(accounts.contains(accountId));
	}
}
