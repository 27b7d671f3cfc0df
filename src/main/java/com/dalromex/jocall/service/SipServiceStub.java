/*
 * Receives Binder transactions for ISipService and turns each one into a call on the concrete
 * subclass, which supplies the method bodies. asInterface gives callers either the local object,
 * when it lives in their process, or a SipServiceProxy that sends parcels across processes.
 * onTransact picks a case by transaction code, checks the interface token, reads the arguments in
 * a fixed order and calls the method. It then writes a no-exception header followed by any result.
 * These codes and the read order form a wire format that the sending side must mirror exactly.
 */
package com.dalromex.jocall.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SipServiceStub extends Binder implements ISipService{
	/**
	 * Interface token: enforceInterface rejects incoming parcels not written with this string, and
	 * INTERFACE_TRANSACTION replies with it.
	 */
	static final String DESCRIPTOR = "com.dalromex.jocall.service.ISipService";	

	/**
	 * Codes are offsets from FIRST_CALL_TRANSACTION, from 0 for registerWithParams up to 26 for
	 * findAccount, and are listed out of order. Each must stay unique and equal to the code the
	 * caller sends, or a call reaches the wrong method.
	 */
	static final int TRANSACTION_getAccountName = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
	static final int TRANSACTION_lookupAccount = (android.os.IBinder.FIRST_CALL_TRANSACTION + 25);	
	static final int TRANSACTION_findAccount = (android.os.IBinder.FIRST_CALL_TRANSACTION + 26);	
	static final int TRANSACTION_getAccountIntParam = (android.os.IBinder.FIRST_CALL_TRANSACTION + 24);	
	static final int TRANSACTION_setTunnelEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 18);
	static final int TRANSACTION_setAccountEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
	static final int TRANSACTION_setAccountActive = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
	static final int TRANSACTION_isAccountActive = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
	static final int TRANSACTION_setBackground = (android.os.IBinder.FIRST_CALL_TRANSACTION + 20);
	static final int TRANSACTION_setDefaultAccount = (android.os.IBinder.FIRST_CALL_TRANSACTION + 21);
	static final int TRANSACTION_setUserAgent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 22);
	static final int TRANSACTION_setPortRange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 23);
	static final int TRANSACTION_removeAccount = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
	static final int TRANSACTION_setAccountParam = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
	static final int TRANSACTION_setAccountProperty = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
	static final int TRANSACTION_setAccountFlag = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
	static final int TRANSACTION_setAccountOption = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
	static final int TRANSACTION_setAudioParam = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
	static final int TRANSACTION_checkCredentials = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
	static final int TRANSACTION_registerAccount = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
	static final int TRANSACTION_setActiveAccount = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
	static final int TRANSACTION_stopAccount = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
	static final int TRANSACTION_start = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
	static final int TRANSACTION_getState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
	static final int TRANSACTION_startAccount = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
	static final int TRANSACTION_isTunnelEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 19);
	static final int TRANSACTION_registerWithParams = (android.os.IBinder.FIRST_CALL_TRANSACTION);

	public SipServiceStub()
	{
		// attachInterface records this object under DESCRIPTOR so queryLocalInterface finds it
		// when the caller shares the process.
		this.attachInterface(this, DESCRIPTOR);
	}

	/**
	 * A null binder gives null. A binder in the same process yields the stub itself, so calls
	 * become direct Java calls without parcels. Any other binder is wrapped in a proxy.
	 */
	public static ISipService asInterface(android.os.IBinder obj) {
		if ((obj == null)) {
			return null;
		}
		android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (((iin != null) && (iin instanceof ISipService))) {
			return ((ISipService) iin);
		}

		return new SipServiceProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	/**
	 * Booleans arrive as ints, where any nonzero value means true, and boolean results go back as
	 * 1 or 0. In every method case writeNoException comes before the result, because the reading
	 * side checks the exception header first.
	 */
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
			// Answers the framework's descriptor query without a token check.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_registerWithParams: {
				data.enforceInterface(DESCRIPTOR);
				// Reads key, img, title, id, login and password, then setAsDefAccount and
				// resetCurrentAccount as ints. Java evaluates these reads left to right, so the
				// order must match how they were written.
				this.registerWithParams(data.readString(), data
						.readString(), data.readString(), data.readInt(), data
						.readString(), data.readString(), 0 != data.readInt(),
						 0 != data.readInt());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_start: {
				data.enforceInterface(DESCRIPTOR);
				this.start();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getState: {
				data.enforceInterface(DESCRIPTOR);
				int stateValue = this.getState();
				reply.writeNoException();
				reply.writeInt(stateValue);
				return true;
			}
			case TRANSACTION_registerAccount: {
				data.enforceInterface(DESCRIPTOR);
				// The second int is the rewrite flag; a value of 2 would also count as true.
				int res = this.registerAccount(data.readString(), 0 != data.readInt());
				reply.writeNoException();
				reply.writeInt(res);
				return true;
			}
			case TRANSACTION_setActiveAccount: {
				data.enforceInterface(DESCRIPTOR);
				this.setActiveAccount(data.readInt());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setAudioParam: {
				data.enforceInterface(DESCRIPTOR);
				this.setAudioParam(data.readInt(), 0 != data.readInt());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getAccountName: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String res = this.getAccountName(data.readInt());
				reply.writeNoException();
				reply.writeString(res);
				return true;
			}
			case TRANSACTION_removeAccount: {
				data.enforceInterface(DESCRIPTOR);
				this.removeAccount(data.readInt());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_checkCredentials: {
				data.enforceInterface(DESCRIPTOR);
				// Five strings are read in parameter order: domain, username, password, host,
				// port.
				boolean _result = this.checkCredentials(data.readString(),
						data.readString(), data.readString(), data.readString(), data.readString());
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setAccountParam: {
				data.enforceInterface(DESCRIPTOR);
				// Reads the id, then the parameter name, then its int value.
				this.setAccountParam(data.readInt(), data.readString(), data.readInt());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setAccountFlag: {
				data.enforceInterface(DESCRIPTOR);
				this.setAccountFlag(data.readInt(), 0 != data.readInt());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setAccountOption: {
				data.enforceInterface(DESCRIPTOR);
				this.setAccountOption(data.readInt(), 0 != data.readInt());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_startAccount: {
				data.enforceInterface(DESCRIPTOR);
				this.startAccount(data.readInt());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_stopAccount: {
				data.enforceInterface(DESCRIPTOR);
				this.stopAccount(data.readInt());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setAccountProperty: {
				data.enforceInterface(DESCRIPTOR);
				this.setAccountProperty(data.readInt(), data.readString());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setAccountEnabled: {
				data.enforceInterface(DESCRIPTOR);
				// Both values are read as plain ints; the second is not turned into a boolean.
				this.setAccountEnabled(data.readInt(), data.readInt());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setAccountActive: {
				data.enforceInterface(DESCRIPTOR);
				this.setAccountActive(data.readInt(), 0 != data.readInt());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isAccountActive: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isAccountActive(data.readInt());
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setTunnelEnabled: {
				data.enforceInterface(DESCRIPTOR);
				// Tunnel and background flags use the same nonzero-means-true rule, written as
				// readInt() != 0.
				this.setTunnelEnabled(data.readInt() != 0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isTunnelEnabled: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isTunnelEnabled();
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setBackground: {
				data.enforceInterface(DESCRIPTOR);
				this.setBackground(data.readInt() != 0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setDefaultAccount: {
				data.enforceInterface(DESCRIPTOR);
				this.setDefaultAccount(data.readInt());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setUserAgent: {
				data.enforceInterface(DESCRIPTOR);
				this.setUserAgent(data.readString());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setPortRange: {
				data.enforceInterface(DESCRIPTOR);
				// Reads the name, then offset, then count.
				this.setPortRange(data.readString(), data.readInt(), data.readInt());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getAccountIntParam: {
				data.enforceInterface(DESCRIPTOR);
				int result = this.getAccountIntParam(data.readInt(), data.readString());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_lookupAccount: {
				data.enforceInterface(DESCRIPTOR);
			    		// !(x == 0) is the same nonzero-means-true test; the user name string is
			    		// read before the flag.
			    		int result = this.lookupAccount(data.readString(),!(data.readInt()==0));
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_findAccount: {
				data.enforceInterface(DESCRIPTOR);
				// Same layout as lookupAccount: a user name string, then the flag as an int.
				int result = this.findAccount(data.readString(),!(data.readInt()==0));
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
		}
		// Codes not listed fall through to Binder, which handles the framework's system
		// transactions and otherwise returns false.
		return super.onTransact(code, data, reply, flags);
	}


}
