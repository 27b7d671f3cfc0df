/*
 * Client side of the binder interface. Each ISipService method packs its arguments into a Parcel,
 * sends it through the remote IBinder with a SipServiceStub transaction code, and decodes the
 * reply. All methods go through the generic transact helper. It writes the interface token and
 * then the arguments in call order, sends synchronously, rethrows any exception the service wrote,
 * and hands the reply to a reader function. Booleans travel as ints in both directions, so boolean
 * results are read as an int and compared with zero.
 */
package com.dalromex.jocall.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.function.Function;

/*
	Lado cliente de SipServiceStub: cada método escribe sus argumentos en el orden en que onTransact los lee.
*/
final class SipServiceProxy implements ISipService
{
	/**
	 * Binder of the service end. Every transaction goes through it, and asBinder returns it as is.
	 */
	private final IBinder remote;

	SipServiceProxy(IBinder remote)
	{
		this.remote = remote;
	}

	@Override
	public IBinder asBinder()
	{
		return remote;
	}

	/*
		Envía la transacción, comprueba la excepción y lee el resultado.
	*/
	private <T> T transact(int code, Function<Parcel, T> readResult, Object... args) throws RemoteException
	{
		// Both parcels come from the pool and go back in the finally block, even when transact or
		// readException throws.
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			// The token goes first so the receiving side can check that the call targets this
			// interface before it reads any argument.
			data.writeInterfaceToken(SipServiceStub.DESCRIPTOR);
			for (Object arg : args)
			{
				// Each argument is written by its runtime type: an Integer as an int, a Boolean as
				// 1 or 0, and anything else cast to String. For example, args (7, true, "x")
				// become int 7, int 1, string "x". A null argument matches neither check, so it is
				// written as a null string.
				if (arg instanceof Integer)
					data.writeInt((Integer) arg);
				else if (arg instanceof Boolean)
					data.writeInt((Boolean) arg ? 1 : 0);
				else
					data.writeString((String) arg);
			}
			// Flag 0 makes the call synchronous, so reply is filled when transact returns.
			remote.transact(code, data, reply, 0);
			// An exception written by the remote side is rethrown here, before any result is read.
			reply.readException();
			// The reader runs before the finally block recycles reply, so the value is taken out
			// while the parcel is still valid.
			return readResult.apply(reply);
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	private void call(int code, Object... args) throws RemoteException
	{
		// Void calls still check the exception header. The reader ignores the rest of the reply
		// and returns null.
		transact(code, reply -> null, args);
	}

	private int callInt(int code, Object... args) throws RemoteException
	{
		// Reads a single int from the reply. It serves both int results and booleans sent as int.
		return transact(code, Parcel::readInt, args);
	}

	@Override
	public void start() throws RemoteException
	{
		call(SipServiceStub.TRANSACTION_start);
	}

	@Override
	public int getState() throws RemoteException
	{
		return callInt(SipServiceStub.TRANSACTION_getState);
	}

	@Override
	public void removeAccount(int id) throws RemoteException
	{
		call(SipServiceStub.TRANSACTION_removeAccount, id);
	}

	@Override
	public int registerAccount(String data, boolean rewriteIfAlreadyExists) throws RemoteException
	{
		return callInt(SipServiceStub.TRANSACTION_registerAccount, data, rewriteIfAlreadyExists);
	}

	@Override
	public void setActiveAccount(int a_activeAccount) throws RemoteException
	{
		call(SipServiceStub.TRANSACTION_setActiveAccount, a_activeAccount);
	}

	@Override
	public void setAudioParam(int param, boolean value) throws RemoteException
	{
		call(SipServiceStub.TRANSACTION_setAudioParam, param, value);
	}

	@Override
	public String getAccountName(int accountId) throws RemoteException
	{
		// The string is read straight from the reply, so a null written by the service comes back
		// as null.
		return transact(SipServiceStub.TRANSACTION_getAccountName, Parcel::readString, accountId);
	}

	@Override
	public boolean checkCredentials(String a_domain, String a_username, String a_password, String a_host, String a_port) throws RemoteException
	{
		// Any nonzero reply means true: a reply of 1 gives true, and 0 gives false.
		return callInt(SipServiceStub.TRANSACTION_checkCredentials, a_domain, a_username, a_password, a_host, a_port) != 0;
	}

	@Override
	public void setAccountParam(int id, String param, int value) throws RemoteException
	{
		call(SipServiceStub.TRANSACTION_setAccountParam, id, param, value);
	}

	@Override
	public void registerWithParams(String key, String img, String title, int id, String login, String password,
			boolean setAsDefAccount, boolean resetCurrentAccount) throws RemoteException
	{
		// Eight values are written in parameter order: three strings, one int, two strings, then
		// two booleans as ints. The stub must read them in this same order.
		call(SipServiceStub.TRANSACTION_registerWithParams, key, img, title, id, login, password, setAsDefAccount, resetCurrentAccount);
	}

	@Override
	public void setAccountFlag(int id, boolean enabled) throws RemoteException
	{
		call(SipServiceStub.TRANSACTION_setAccountFlag, id, enabled);
	}

	@Override
	public void stopAccount(int id) throws RemoteException
	{
		call(SipServiceStub.TRANSACTION_stopAccount, id);
	}

	@Override
	public void startAccount(int id) throws RemoteException
	{
		call(SipServiceStub.TRANSACTION_startAccount, id);
	}

	@Override
	public void setAccountProperty(int id, String format) throws RemoteException
	{
		call(SipServiceStub.TRANSACTION_setAccountProperty, id, format);
	}

	@Override
	public void setAccountEnabled(int id, int search_key) throws RemoteException
	{
		call(SipServiceStub.TRANSACTION_setAccountEnabled, id, search_key);
	}

	@Override
	public boolean isAccountActive(int id) throws RemoteException
	{
		return callInt(SipServiceStub.TRANSACTION_isAccountActive, id) != 0;
	}

	@Override
	public void setAccountActive(int id, boolean active) throws RemoteException
	{
		call(SipServiceStub.TRANSACTION_setAccountActive, id, active);
	}

	@Override
	public void setTunnelEnabled(boolean enable) throws RemoteException
	{
		call(SipServiceStub.TRANSACTION_setTunnelEnabled, enable);
	}

	@Override
	public boolean isTunnelEnabled() throws RemoteException
	{
		return callInt(SipServiceStub.TRANSACTION_isTunnelEnabled) != 0;
	}

	@Override
	public void setBackground(boolean background) throws RemoteException
	{
		call(SipServiceStub.TRANSACTION_setBackground, background);
	}

	@Override
	public void setDefaultAccount(int id) throws RemoteException
	{
		call(SipServiceStub.TRANSACTION_setDefaultAccount, id);
	}

	@Override
	public void setUserAgent(String a_userAgent) throws RemoteException
	{
		call(SipServiceStub.TRANSACTION_setUserAgent, a_userAgent);
	}

	@Override
	public void setPortRange(String name, int offset, int num) throws RemoteException
	{
		call(SipServiceStub.TRANSACTION_setPortRange, name, offset, num);
	}

	@Override
	public int getAccountIntParam(int id, String param) throws RemoteException
	{
		return callInt(SipServiceStub.TRANSACTION_getAccountIntParam, id, param);
	}

	@Override
	public void setAccountOption(int id_account, boolean option_parked) throws RemoteException
	{
		call(SipServiceStub.TRANSACTION_setAccountOption, id_account, option_parked);
	}

	@Override
	public int lookupAccount(String user_name, boolean reregister) throws RemoteException
	{
		return callInt(SipServiceStub.TRANSACTION_lookupAccount, user_name, reregister);
	}

	@Override
	public int findAccount(String user_name, boolean reregister) throws RemoteException
	{
		return callInt(SipServiceStub.TRANSACTION_findAccount, user_name, reregister);
	}
}
