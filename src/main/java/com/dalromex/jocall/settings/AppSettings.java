/*
 * Reads the app configuration from a private SharedPreferences file named "settings" and, for the
 * account, writes to it. Each getter reads one key and returns a fixed default when the key was
 * never stored. setAccount is the only writer here. Other keys are written to the same file from
 * elsewhere; the tests edit it directly, and later getter calls see those changes.
 */
package com.dalromex.jocall.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/*
	Configuración de la aplicación, guardada en SharedPreferences.
*/
public class AppSettings
{
	/**
	 * Default for the server host and for both tunnel hosts.
	 */
	private static final String DEFAULT_HOST = "localhost";
	/**
	 * Default for both the server port and the local SIP port.
	 */
	public static final int DEFAULT_SIP_PORT = 5060;

	private final SharedPreferences preferences;

	public AppSettings(Context context)
	{
		// All AppSettings built on the same app get the same "settings" file, so a write through
		// one is seen by the others.
		preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	//  Cuenta guardada ------------------------------------------------------------------------------

	public String getLogin()
	{
		return preferences.getString("login", "");
	}

	public String getPassword()
	{
		return preferences.getString("password", "");
	}

	public void setAccount(String login, String password)
	{
		// apply() updates the in-memory values at once and writes to disk in the background, so a
		// following getLogin already returns the new login.
		preferences.edit().putString("login", login).putString("password", password).apply();
	}

	public boolean isAutoStartEnabled()
	{
		// Defaults to true, so auto start is on unless it was explicitly turned off.
		return preferences.getBoolean("auto_start", true);
	}

	//  Servidor y túnel -----------------------------------------------------------------------------

	public String getServerHost()
	{
		return preferences.getString("server_host", DEFAULT_HOST);
	}

	public int getServerPort()
	{
		return preferences.getInt("server_port", DEFAULT_SIP_PORT);
	}

	public String getTunnelSignalHost()
	{
		return preferences.getString("tunnel_signal_host", DEFAULT_HOST);
	}

	public int getTunnelSignalPort()
	{
		// Unlike the SIP ports, the tunnel ports default to 0.
		return preferences.getInt("tunnel_signal_port", 0);
	}

	public String getTunnelMediaHost()
	{
		return preferences.getString("tunnel_media_host", DEFAULT_HOST);
	}

	public int getTunnelMediaPort()
	{
		return preferences.getInt("tunnel_media_port", 0);
	}

	//  Red ------------------------------------------------------------------------------------------

	public int getTransportMode()
	{
		return preferences.getInt("transport_mode", 0);
	}

	public boolean isTcpForSrvEnabled()
	{
		return preferences.getBoolean("tcp_for_srv", false);
	}

	/*
		Proxies separados por comas; vacío si no hay ninguno.
	*/
	public String[] getOutboundProxies()
	{
		String proxies = preferences.getString("outbound_proxies", "").trim();
		// For example, "  a.test , b.test:5070 " is trimmed and split into {"a.test",
		// "b.test:5070"}. The isEmpty check returns an empty array where split would give {""},
		// and a trailing comma adds no entry.
		return proxies.isEmpty() ? new String[0] : proxies.split("\\s*,\\s*");
	}

	public String getStunServer()
	{
		return preferences.getString("stun_server", "");
	}

	public int getNatMode()
	{
		return preferences.getInt("nat_mode", 0);
	}

	public int getLocalSipPort()
	{
		return preferences.getInt("local_sip_port", DEFAULT_SIP_PORT);
	}

	public boolean isQoSEnabled()
	{
		return preferences.getBoolean("qos", false);
	}

	public boolean isIceEnabled()
	{
		return preferences.getBoolean("ice", false);
	}

	public boolean isTurnEnabled()
	{
		return preferences.getBoolean("turn", false);
	}

	public String getTurnServer()
	{
		return preferences.getString("turn_server", "");
	}

	public String getTurnRealm()
	{
		return preferences.getString("turn_realm", "");
	}

	public String getTurnUsername()
	{
		return preferences.getString("turn_username", "");
	}

	public String getTurnPassword()
	{
		return preferences.getString("turn_password", "");
	}

	//  Seguridad ------------------------------------------------------------------------------------

	public int getTransportSecurityMode()
	{
		return preferences.getInt("transport_security_mode", 0);
	}

	public File getCertificateFile(Context context)
	{
		// Not read from preferences: the path is always this name under the app's internal files
		// directory, and the file's existence is not checked.
		return new File(context.getFilesDir(), "ca_certificates.pem");
	}

	public int getT1Timeout()
	{
		return preferences.getInt("t1_timeout", 500);
	}
}
