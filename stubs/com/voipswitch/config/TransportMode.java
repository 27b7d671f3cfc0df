/*
 * Replacement for VoipSwitch's TransportMode (the maker's library can't be had):
 * the names of the SIP transport modes, as PjsipManager.addTransportParam maps them.
 */
package com.voipswitch.config;

public final class TransportMode
{
	private static final String[] NAMES = { "UDP", "TCP", "TLS" };

	private TransportMode()
	{
	}

	public static String toName(int mode)
	{
		return (mode >= 0 && mode < NAMES.length) ? NAMES[mode] : "UNKNOWN(" + mode + ")";
	}
}
