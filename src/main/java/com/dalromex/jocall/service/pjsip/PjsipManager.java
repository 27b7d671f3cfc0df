package com.dalromex.jocall.service.pjsip;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dalromex.jocall.R;
import com.dalromex.jocall.VippieApplication;
import com.dalromex.jocall.settings.AppSettings;
import com.dalromex.jocall.util.AppInfo;
import com.voipswitch.pjsipwrapper.PJSIPWrapper;
import com.voipswitch.util.SwitchLogger;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Static facade over PJSIPWrapper: one SIP stack and one current account per process. Most
 * operations log a warning and do nothing unless initialize has succeeded and release has not run
 * since.
 */
public class PjsipManager
{
	/**
	 * Must be set with setContext before initialize. applyUserAgent and applyTransportSecurity
	 * read this field, not the initialize argument.
	 */
	protected static Context						context;

	private static String domain;
	private static String user;
	private static String displayName;
	private static String authName;
	private static int port;

	//  Recordar si inicializado o no
	private static boolean initialized = false; 

	//  Cuenta SIP actual.
	private static int accountId = -1;
	
	//  Estado de registro Sip
	static int regState;

	//  Tipo de transporte usado en las URI.
	private static int transport;

	
	//  Funciones estaticas para PJSipWrapper --------------------------------------------------------------------------------------

	/*
		Método privado. Transmite el intent al UI.
	*/
	static void broadcast(Intent intent)
	{
		if (context != null)
		{
			// Limits delivery to receivers inside this app.
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
	}
	
	
	
	/*
		Método público. Fijar el contexto.
	*/
	public static void setContext(Context context)
	{
		PjsipManager.context = context;
	}

	
	//  Métodos específicos de Voip -----------------------------------------------------------------------------------------------

	/*
		 Creates pjsip wrapper (equivalent to constructor).
	*/
	public static int createWrapper()
	{
		return PJSIPWrapper.create();
	}



	/*
		Inicializa el Wrapper de Pjsip.
	*/
	public synchronized static void initialize(Context context) throws PjsipException
	{
		// Order matters. The listener is set before init and main, so their events reach the app.
		// Settings are applied before init. initialized becomes true only when both init and main
		// return 0. After an exception it stays false and release does nothing.
		AppSettings appSettings = VippieApplication.getSettings();
		boolean enableTcpForSRV;
		String srvRecordsDomain = null;
		int transport;
		int retVal;

		// The configured mode goes only to PJSIPWrapper.init. The static field used when building
		// URIs is set separately below.
		transport = appSettings.getTransportMode();						//  Modo transport
		SwitchLogger.info("SipService: Transport mode: " + com.voipswitch.config.TransportMode.toName(transport));

		/*
			Las URI se construyen siempre sin parámetro de transporte
		*/
		PjsipManager.transport = 0;

		enableTcpForSRV = appSettings.isTcpForSrvEnabled();
		SwitchLogger.debug("PJSIPManager.init: transport=" + com.voipswitch.config.TransportMode.toName(transport) +
					   " ,srvRecordsDomain=" + srvRecordsDomain);

		PJSIPWrapper.setListener(new PjsipEventListener());

		//  Aplicar el resto de configuraciones
		applySettings(appSettings);

		//  Inicializa la instancia de PjsipWrapper
		retVal = PJSIPWrapper.init(context, transport, srvRecordsDomain, enableTcpForSRV, true);
		if (retVal != 0)
			throw new PjsipException("PJSIPWrapper.init: " + retVal);

		//  Dar inicio al servicio SIP
		retVal = PJSIPWrapper.main();
		if (retVal != 0)
			throw new PjsipException("PJSIPWrapper.main(): " + retVal);

		initialized = true;
	}



	/*
		Configuración inicial
	*/
	private static void applySettings(AppSettings appSettings)
	{
		applyNetworkSettings(appSettings);
		applyUserAgent();
		applyTransportSecurity(appSettings);
		applyT1Timeout(appSettings);
	}

	/*
		Aplicar la configuración de red.
	*/
	private static void applyNetworkSettings(AppSettings appSettings)
	{
		applyLocalPort(appSettings);
		applyOutboundProxies(appSettings);
		applyStunServer(appSettings);
		applyQoS(appSettings);
		applyIce(appSettings);
		applyTurn(appSettings);
	}

	/*
		Aplicar los proxies
	*/
	private static void applyOutboundProxies(AppSettings appSettings)
	{
		String[] proxies = appSettings.getOutboundProxies();

		// Entries must be non-null. A bare entry gains the scheme, e.g. "host:5060" becomes
		// "sip:host:5060", plus any transport parameter. The array is modified in place.
		for (int i = 0; i < proxies.length; i++)
		{
			String value = proxies[i];

			//  Sin esquema: añadir "sip:" y el parámetro de transporte.
			if (!value.startsWith("sip:"))
				value = PjsipManager.addTransportParam("sip:" + value);
			proxies[i] = value;

			SwitchLogger.debug("PJSipManager setOutboundProxy=" + value);
		}
		PJSIPWrapper.setOutboundProxy(proxies);
	}

	private static void applyStunServer(AppSettings appSettings)
	{
		String value = appSettings.getStunServer();

		//  El modo NAT aplicado es fijo: el servidor STUN queda deshabilitado.
		switch (0)
		{
			case 1:
				value = appSettings.getServerHost();
				break;
			case 2:
				break;
			default:
				value = null;
				break;
		}
		// An empty string is sent to the wrapper as null.
		if (isNullOrEmpty(value))
			value = null;

		SwitchLogger.debug("PJSipManager.setStunServer=" + value);
		PJSIPWrapper.setStunServer(value);
	}

	private static void applyLocalPort(AppSettings appSettings)
	{
		int port = appSettings.getLocalSipPort();

		SwitchLogger.debug("PJSipManager.setLocalSipPort=" + port);
		PJSIPWrapper.setLocalSipPort(port);
	}

	private static void applyQoS(AppSettings appSettings)
	{
		boolean isEnabled = appSettings.isQoSEnabled();

		SwitchLogger.debug("PJSipManager.setQoSEnabled=" + isEnabled);
		PJSIPWrapper.setQoSEnabled(isEnabled);
	}

	private static void applyIce(AppSettings appSettings)
	{
		boolean isEnabled = appSettings.isIceEnabled();

		SwitchLogger.debug("PJSipManager.setIceEnabled=" + isEnabled);
		PJSIPWrapper.setIceEnabled(isEnabled);
	}

	private static void applyTurn(AppSettings appSettings)
	{
		boolean isEnabled = appSettings.isTurnEnabled();
		String server = appSettings.getTurnServer();
		String realm = appSettings.getTurnRealm();
		String username = appSettings.getTurnUsername();
		String password = appSettings.getTurnPassword();

		//  La contraseña no se escribe en el log
		SwitchLogger.debug(String.format("PJSipManager.setTurnServer enabled=%b,turnServer=%s,realm=%s,username=%s,password=%s",
			isEnabled, server, realm, username, (password != null) ? "****" : null));

		PJSIPWrapper.setTurnServer(isEnabled, server, realm, username, password);
	}

	private static void applyTransportSecurity(AppSettings appSettings)
	{
		int mode = appSettings.getTransportSecurityMode();
		int secureSignalMode = 1;

		SwitchLogger.debug(String.format("PJSIPManager.security transport stream encription: %s, secureSignalMode: %d",
				com.voipswitch.config.SecurityMode.toName(mode), secureSignalMode));

		//  Solo el modo 3 usa un fichero de certificados
		String caPath = (mode == 3) ? appSettings.getCertificateFile(context).getAbsolutePath() : "";

		// caPath is "" unless mode is 3.
		PJSIPWrapper.setTransportSecurity(mode, secureSignalMode, caPath);
	}

	private static void applyT1Timeout(AppSettings appSettings)
	{
		int t1Timeout = appSettings.getT1Timeout();

		SwitchLogger.debug("PJSIPManager setting T1 timeout: " + t1Timeout);
		PJSIPWrapper.setT1Timeout(t1Timeout);
		SwitchLogger.debug("PJSIPManager set T1 timeout");
	}


	/*
		Método privado. Establecer el UserAgent
	 */
	private static void applyUserAgent()
	{
		String userAgent;

		//  Establecer user agent
		if (!"".equals(""))
			userAgent = "";
		else
		{
			// Example: version "2.1", release "12", model "SM-X" gives "<app name>/2.1 (Android
			// 12)SM-X". There is no separator before the model.
			userAgent = context.getString(R.string.app_name)
						+ "/" + AppInfo.getVersionName()
						+ " (Android " + Build.VERSION.RELEASE + ")"
						+ Build.MODEL;
		}

		SwitchLogger.debug("PJSIPManager.init: userAgent=" + userAgent);
		PJSIPWrapper.setUserAgent(userAgent);
	}



	/**
	 * Despejar el wrapper.
	 */
	public synchronized static void release() throws PjsipException
	{
		// initialized is cleared first, so a failure below still leaves the manager unusable and a
		// second release is a no-op. The listener is removed even when release returns an error.
		// The exception is raised only afterwards.
		int retVal;

		//  Si no inicializado. Nada hacer ...
		if (!initialized)
		{
			SwitchLogger.info("PJSIPManager release ignored - already released");
			return;
		}	

		//  Sin inicializar
		initialized = false;

		//  Remove all accounts (in case some errors cause we didn't unregister it).
		removeAllAccounts();

		//  Activa la función final
		retVal = PJSIPWrapper.release();

		//  Quitar el listener
		PJSIPWrapper.setListener(null);

		//  Informar error si lo hay
		if (retVal != 0)
			throw new PjsipException("PJSIPWrapper.release(): " + retVal);
	}



	/*
		Método público. Registrar el usuario.
	*/
	public synchronized static void register(String user, String password, String domain, int port,
											 String authName, String displayName,
											 boolean registerBeforeInvite, boolean delay)
			throws PjsipException
	{
		int natMode;

		//  Si no se ha inicializado. Nada hacer más ...
		if (!initialized)
		{
			SwitchLogger.warning("PJSIPManager not inited - ignoring register");
			return;
		}

		//  Despejar el account.
		removeAccount(accountId);

		// With NAT mode 1 the port argument is ignored and DEFAULT_SIP_PORT is used.
		natMode = VippieApplication.getSettings().getNatMode();
		accountId = registerAccount(user, password, domain, (natMode == 1) ? AppSettings.DEFAULT_SIP_PORT
				: port, authName, displayName, registerBeforeInvite, delay);

		SwitchLogger.debug("PJSIPManager: register: id=" + accountId);
		// removeAccount has already reset accountId to -1. If this fails, accountId stays negative
		// and makeCall throws until a later register succeeds.
		if (accountId < 0)
			throw new PjsipException("PJSIPWrapper.register(): accountId=" + accountId);
	}


	/**
	 * Método público. Anular el registro del usuario.
	 */
	public synchronized static void unregister()
	{
		//  Si no se ha inicializado. Nada hacer más ...
		if (!initialized)
		{
			SwitchLogger.warning("PJSIPManager not inited - ignoring unregister");
			return;
		}

		//  Borrar account.
		removeAccount(accountId);
	}


	
	/**
	 * Método público. Establecer una llamada.
	 */
	public synchronized static int makeCall(String number, boolean hasVideo) throws PjsipException
	{
		String uri;
		int callId;

		//  Si no se ha inicializado. Nada hacer más ...
		if (!initialized)
		{
			SwitchLogger.warning("PJSIPManager not inited - ignoring call");
			// Returns -1 rather than throwing. hangupCall ignores that id.
			return -1;
		}

		//  Comprobar account registrado.
		if (accountId < 0)
		{
			throw new PjsipException("PJSIPWrapper.makeCall: Account not registered");
		}

		SwitchLogger.debug(String.format("PJSIPManager make call - number: %s", number));
		// toSipUri adds no scheme or domain. The string reaches the wrapper as given, apart from
		// any transport parameter.
		uri = toSipUri(number);

		SwitchLogger.debug(String.format("PJSIPManager make call - uri: %s", uri));

		callId = PJSIPWrapper.makeCall(accountId, uri, hasVideo);
		if (callId < 0)
			throw new PjsipException("PJSIPWrapper.makeCall: callId=" + callId);

		//  Listo.
		return callId;
	}


	/**
	 * Método público. Terminar una llamada.
	 */
	public static synchronized void hangupCall(int callId) throws PjsipException
	{
		int retVal;
		
		//  Si no se ha inicializado. Nada hacer más ...
		if (!initialized)
		{
			SwitchLogger.warning("PJSIPManager not inited - ignoring release call");
			return;
		}
		
		//  Comprobar que no sea callId:-1. Esto debe ser un aserto
		if (callId >= 0)
		{
			retVal = PJSIPWrapper.hangupCall(callId);
			if (retVal != 0)
				throw new PjsipException("PJSIPWrapper.hangupCall: status=" + retVal);
		}
		else
			SwitchLogger.warning("PJSIPManager releasing call with id < 0 ignored");
	}


	/**
	 * Método público. Aceptar una llamada.
	 */
	public static synchronized void answerCall(int callId, boolean hasVideo) throws PjsipException
	{
		//  Si no se ha inicializado. Nada hacer más ...
		if (!initialized)
		{
			SwitchLogger.warning("PJSIPManager not inited - ignoring accept call");
			return;
		}

		//  Comprobar que no sea callId:-1. Esto debe ser un aserto
		if (callId >= 0)
			sendCallAnswer(callId, 200, hasVideo);
		else
			SwitchLogger.warning("PJSIPManager answering call with id < 0 ignored");
	}


	/**
	 * Método público. Rechazar una llamada.
	 */
	public static synchronized void rejectCall(int callId) throws PjsipException
	{
		//  Si no se ha inicializado. Nada hacer más ...
		if (!initialized)
		{
			SwitchLogger.warning("PJSIPManager not inited - ignoring reject call");
			return;
		}

		//  Comprobar que no sea callId:-1. Esto debe ser un aserto
		if (callId >= 0)
			sendCallAnswer(callId, 486, false);
		else
			SwitchLogger.warning("PJSIPManager rejecting call with id < 0 ignored");
	}


	/**
	 * Método privado. Ordenar una respuesta a una llamada.
	 */
	private static synchronized void sendCallAnswer(int callId, int statusCode, boolean hasVideo) throws PjsipException
	{
		int retVal;

		//  Si no se ha inicializado. Nada hacer más ...
		if (!initialized)
		{
			SwitchLogger.warning("PJSIPManager not inited - ignoring answer call");
			return;
		}

		// synchronized is reentrant, so calling this from answerCall or rejectCall under the same
		// class lock is allowed.
		retVal = PJSIPWrapper.answerCall(callId, statusCode, hasVideo);
		if (retVal != 0)
			throw new PjsipException("PJSIPWrapper.answerCall: status=" + retVal);
	}


	/*
		Método público. Marcar el DTMF.
	*/
	public synchronized static void sendDtmf(int callId, String sequence, int durationInMillis) throws PjsipException
	{
		int retVal;
		
		//  Si no se ha inicializado. Nada hacer más ...
		if (!initialized)
		{
			SwitchLogger.warning("PJSIPManager not inited - ignoring dial DTMF");
			return;
		}
		
		retVal = PJSIPWrapper.dialDTMF(callId, sequence, durationInMillis);
		if (retVal != 0)
			throw new PjsipException("PJSIPWrapper.dialDTMF: status=" + retVal);
	}


	/**
	 * Método público. Poner la llamada en hold.
	 */
	public static void setCallHold(int callId, boolean hold) throws PjsipException
	{
		int retVal;

		if (!initialized)
		{
			SwitchLogger.warning("PJSIPManager not inited - ignoring call hold");
			return;
		}

		retVal = PJSIPWrapper.setCallHold(callId, hold);
		if (retVal != 0)
			throw new PjsipException("PJSIPWrapper.setCallHold: status=" + retVal);
	}


	/**
	 * Método público. Enviar o quitar vídeo a la llamada.
	 */
	public static void setCallVideo(int callId, boolean sendVideo) throws PjsipException
	{
		int retVal;

		//  Si no se ha inicializado. Nada hacer más ...
		if (!initialized)
		{
			SwitchLogger.warning("PJSIPManager not inited - ignoring call set video");
			return;
		}

		retVal = PJSIPWrapper.setCallVideo(callId, sendVideo);
		if (retVal != 0)
			throw new PjsipException("PJSIPWrapper.setCallVideo: status=" + retVal);
	}


	/**
	 * Método público. Add to conference (mixing).
	 */
	public synchronized static void addToConference(int callId)
	{
		if (!initialized)
		{
			SwitchLogger.warning("PJSIPManager not inited - ignoring add to conference");
			return;
		}

		PJSIPWrapper.addToConference(callId);
	}


	/**
	 * Método público. Remove from conference (mixing).
	 */
	public synchronized static void removeFromConference(int callId)
	{
		if (!initialized)
		{
			SwitchLogger.warning("PJSIPManager not inited - ignoring remove from conference");
			return;
		}

		PJSIPWrapper.removeFromConference(callId);
	}



	/**
	 * Método público. Transferencia una llamada.
	 */
	public static void transferCall(int callId, String number) throws PjsipException
	{
		int retVal;

		if (!initialized)
		{
			SwitchLogger.warning("PJSIPManager not inited - ignoring transfer call");
			return;
		}

		retVal = PJSIPWrapper.transferCall(callId, toSipUri(number));
		if (retVal != 0)
			throw new PjsipException("PJSIPWrapper.transferCall: status=" + retVal);
	}



	/**
	 * Método público. Transferencia una llamada a otra.
	 */
	public static synchronized void transferCalls(int callIdFrom, int callIdTo) throws PjsipException
	{
		int retVal;

		if (!initialized)
		{
			SwitchLogger.warning("PJSIPManager not inited - ignoring transfers calls");
			return;
		}

		retVal = PJSIPWrapper.transferCalls(callIdFrom, callIdTo);
		if (retVal != 0)
			throw new PjsipException("PJSIPWrapper.transferCalls: status=" + retVal);
	}


	/**
	 * Método público. Enviar un message.
	 */
	public static void sendMessage(String message, String to, String contentId, String contentType, String confirmationId) throws PjsipException
	{
		int retVal;
		String uri;
		String from;
		String body;

		if (!initialized)
		{
			SwitchLogger.warning("PJSIPManager not inited - send message");
			return;
		}

		from  = buildFromUri();

		//  Un mensaje de un solo carácter se envía con un espacio añadido
		body = message;
		// message must be non-null. A one-character body is padded, e.g. "a" is sent as "a ". The
		// log reports the original length.
		if (message.length() == 1)
			body = (message + " ");	// add space

		uri = toSipUri(to);

		SwitchLogger.debug(String.format("PJSIPManager - send message - uri: %s from: %s number: %s message: %d char(s) confirmationId: %s",
				uri, from, to, (message != null) ? message.length() : -1, confirmationId));

		retVal = PJSIPWrapper.sendSMS(accountId, body, uri, from, contentId, contentType, confirmationId);
		SwitchLogger.debug(String.format("PJSIPWrapper sendSMS - status: %d uri: %s", retVal, uri));

		if (retVal != 0)
			throw new PjsipException("PJSIPWrapper.sendMessage: status=" + retVal);
	}


	/**
	 * Método público. Fijar la prioridad de un códec.
	 */
	public static synchronized void setCodecPriority(String codecId, int priority, int bitRate)
	{
		if (!initialized)
		{
			SwitchLogger.warning("PJSIPManager not inited - ignoring set codec priority");
			return;
		}

		PJSIPWrapper.setCodecPriority(codecId, priority, bitRate);
	}


	/**
	 * Método público. Fijar el puerto del túnel.
	 * @param port Puerto del túnel.
	 */
	public static synchronized void setTunnelPort(int port)
	{
		// No initialized check here or in the other tunnel setters, so they may be called before
		// initialize.
		PJSIPWrapper.setTunnelPort(port);
	}



	/**
	 * Método público. Fijar la IP del túnel.
	 * @param ip Dirección IP del servidor.
	 */
	public static synchronized void setTunnelIp(String ip)
	{
		PJSIPWrapper.setTunnelIP(ip);
	}

	/*
		Método público. Especificar el túnel.
	*/
	public static synchronized void setTunnelAddresses(String signalIp, int signalPort,
													   String mediaIp, int mediaPort,
													   String checkIp, int checkPort)
	{
		PJSIPWrapper.setTunnelAddresses(signalIp, signalPort, mediaIp, mediaPort,  checkIp, checkPort);
	}

	/*
		Método público. Fijar las direcciones del túnel desde la configuración.
	*/
	public static void setTunnelAddressesFromSettings() throws PjsipException
	{
		// May block on DNS lookups, so it belongs off the main thread. The check address is the
		// main server host and port. If any host fails to resolve, this throws before anything
		// reaches the wrapper.
		AppSettings	appSettings;					//  Settings

		String signalIp;							//  IP de la señalización (cruda)
		String mediaIp;								//  IP de los medios (cruda)
		String checkIp;								//  IP del check

		int signalPort;								//  Puerto señalización.
		int mediaPort;								//  Puerto medios
		int checkPort;								//  Puerto del check

		//  Obtener las configuraciones de la aplicación
		appSettings = VippieApplication.getSettings();

		//  Conversiones.
		signalIp = PjsipManager.resolveHost(appSettings.getTunnelSignalHost());
		signalPort = appSettings.getTunnelSignalPort();
		mediaIp = PjsipManager.resolveHost(appSettings.getTunnelMediaHost());
		mediaPort = appSettings.getTunnelMediaPort();
		checkIp = PjsipManager.resolveHost(appSettings.getServerHost());
		checkPort = appSettings.getServerPort();

		PjsipManager.setTunnelAddresses(signalIp, signalPort, mediaIp, mediaPort, checkIp, checkPort);
	}


	/**
	 * Método público. Publicar presencia.
	 */
	public static synchronized int publishPresence(int status, String statusText)
	{
		if (!initialized)
		{
			SwitchLogger.warning("PJSIPManager not inited - ignoring publishMyPresence");
			return -1;
		}

		// Returns -1 when not initialized; otherwise whatever the wrapper returns.
		return PJSIPWrapper.publishMyPresence(accountId, status, statusText);
	}


	/**
	 *Método público. Suscribir presencia.
	 */
	public static synchronized int subscribePresence(String number, boolean enable)
	{
		if (!initialized)
		{
			SwitchLogger.warning("PJSIPManager not inited - ignoring subscribeForPresence");
			return -1;
		}

		return PJSIPWrapper.subscribeForPresence(number, enable);
	}


	/**
	 * Método público. Enviar una consulta de presencia.
	 */
	public static synchronized int sendPresenceSubscribeResponse(String uri, boolean subscribe)
	{
		if (!initialized)
		{
			SwitchLogger.warning("PJSIPManager not inited - ignoring sendPresenceSubscribeRequestResponse");
			return -1;
		}

		return PJSIPWrapper.sendPresenceSubscribeRequestResponse(accountId, uri, subscribe);
	}


	/**
	 * Método privado. Registrar una cuenta SIP.
	 */
	private static int registerAccount(String user, String password, String domain, int port,
									   String authName, String displayName,
									   boolean registerBeforeInvite, boolean delay)
	{
		String fromUri;
		String regUri;
		String proxy;
		String realm;
		String contactParams;

		// These fields are stored for buildFromUri, which sendMessage also uses later. Empty
		// displayName and authName become null.
		PjsipManager.domain = domain;
		PjsipManager.user = user;
		PjsipManager.displayName = displayName;
		PjsipManager.authName = authName;
		PjsipManager.port = port;

		if (isNullOrEmpty(PjsipManager.displayName))
			PjsipManager.displayName = null;
		if (isNullOrEmpty(PjsipManager.authName))
			PjsipManager.authName = null;

		fromUri = buildFromUri();

		//  Uri del registro
		if (PjsipManager.port != AppSettings.DEFAULT_SIP_PORT)
			regUri = addTransportParam(String.format("sip:%s:%d", PjsipManager.domain, PjsipManager.port));
		else
			regUri = addTransportParam(String.format("sip:%s", PjsipManager.domain));

		//  Parámetros del contacto
		contactParams = regUri + ";hide";

		// The value passed as realm is authName when set, otherwise user.
		proxy = "*";
		if (PjsipManager.authName != null)
			realm = PjsipManager.authName;
		else
			realm = PjsipManager.user;

		// -1 means no registration result yet. onRegStateChanged overwrites it.
		regState = -1;

		SwitchLogger.debug(String.format("SIP register: uri=%s reguri=%s", fromUri, regUri));
		return PJSIPWrapper.registerAccount(fromUri, regUri, proxy, realm, password, contactParams,
				true,registerBeforeInvite, delay);
	}



	/*
		Método privado. Despejar una cuenta SIP.
	*/
	private static void removeAccount(int accountId)
	{
		// Negative ids are skipped. The tracked id is cleared before the wrapper call, so the
		// manager drops the account even if removal fails. The status is only logged.
		int retVal;

		//  No se puede despejar un Account negativo.
		if (accountId < 0)
			return;

		//  Debe siempre despejar propia cuenta ID...
		if (PjsipManager.accountId == accountId)
			PjsipManager.accountId = -1;

		//  Borrar cuenta
		retVal = PJSIPWrapper.removeAccount(accountId);

		//  Logs.
		SwitchLogger.debug("PJSIPManager: removeAccount: id=" + accountId + " status=" + retVal);
	}


	/**
	 * Método privado. Remove all accounts.
	 */
	private static void removeAllAccounts()
	{
		// Removes every account the wrapper reports, including ones not held in accountId.
		int[] accounts = PJSIPWrapper.getAccounts();

		for (int accountId : accounts)
		{
			removeAccount(accountId);
		}
	}


	/**
	 * Método privado. Transformar al formato Sip URI.
	 */
	private static String toSipUri(String number)
	{
		//  Añadir el parámetro de transporte si corresponde.
		return addTransportParam(number);
	}


	/**
	 * Método privado. Construir el from URI.
	 */
	private static String buildFromUri()
	{
		// Uses the fields from the last registerAccount. Example: user "100", domain "host",
		// non-default port 5070, display name "Desk" gives "\"Desk\" <sip:100@host:5070>". Without
		// a display name it gives "sip:100@host:5070".
		String domain;
		String	uri;

		//  Establecer el puerto
		if (PjsipManager.port != AppSettings.DEFAULT_SIP_PORT)
			domain = PjsipManager.domain + ":" + PjsipManager.port;
		else
			domain = PjsipManager.domain;

		//  Si hay display name, tratarlo.
		if (displayName != null)
		{
			uri = String.format("\"%s\" <sip:%s@%s>", PjsipManager.displayName,
														PjsipManager.user,
														domain);
		}
		else
		{
			uri = String.format("sip:%s@%s", PjsipManager.user,
												domain);
		}

		return uri;
	}


	/**
	 * Método privado. Ver si es o no una cadena vacía.
	 */
	private static boolean isNullOrEmpty(String value)
	{
		// A string of only spaces counts as non-empty.
		return (value == null) || value.equals("");
	}


	/**
	 * Método público. Obtener el regstate.
	 */
	public static int getRegState()
	{
		// Reports 0 when no account is held, regardless of the cached regState.
		return accountId < 0 ? 0 : regState;
	}


	/**
	 * Método público. Resolver el host.
	 */
	public static String resolveHost(String hostname) throws PjsipException
	{
		String	ip;				//  Dirección IP resuelta por el DNS.

		//  Catch para resolver el servidor.
		try
		{
			// An IP literal is returned without a lookup. A null or empty hostname yields the
			// loopback address. The UnknownHostException is replaced by a PjsipException with a
			// fixed message.
			ip = InetAddress.getByName(hostname).getHostAddress();
		}
		catch (UnknownHostException e)
		{
			throw new PjsipException("Cannot resolve domain address.");
		}

		//  Resuelta la dirección IP.
		return ip;
	}


	/*
		Método privado. Agregar el parámetro Transport
	*/
	private static String addTransportParam(String uri)
	{
		// Example: with 1, "sip:host" becomes "sip:host;lr;transport=tcp". With 2 the parameter is
		// transport=tls. Any other value leaves the URI unchanged.
		switch (transport)
		{
			case 1:
				uri = uri + ";lr;transport=tcp";
				break;

			case 2:
				uri = uri + ";lr;transport=tls";
				break;

			default:
				break;
		}

		return uri;
	}


	/**
	 * Método público. Retorna si el Wrapper ha sido o no inicializado.
	 * @return true Si inicializado
	 */
	public synchronized static boolean isInitialized()
	{
		return initialized;
	}
}
