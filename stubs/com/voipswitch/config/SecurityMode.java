/*
 * Replacement for VoipSwitch's SecurityMode (the maker's library can't be had):
 * the names of the media stream encryption modes; mode 3 checks a CA certificate file.
 */
package com.voipswitch.config;

public final class SecurityMode
{
	private static final String[] NAMES = { "NONE", "SRTP_OPTIONAL", "SRTP_MANDATORY", "SRTP_MANDATORY_CA_FILE" };

	private SecurityMode()
	{
	}

	public static String toName(int mode)
	{
		return (mode >= 0 && mode < NAMES.length) ? NAMES[mode] : "UNKNOWN(" + mode + ")";
	}
}
