/*
 * Checked exception PjsipManager throws when a wrapper call reports failure.
 */
package com.dalromex.jocall.service.pjsip;

public class PjsipException extends Exception
{
	public PjsipException()
	{
		super();
	}

	public PjsipException(String message)
	{
		super(message);
	}
}
