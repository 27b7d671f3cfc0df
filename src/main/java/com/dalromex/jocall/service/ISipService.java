/*
 * Declares the remote-call contract for the SIP service. Every method declares RemoteException
 * because a caller in another process reaches it through a Binder proxy. SipServiceStub gives each
 * method a transaction code and unpacks its arguments from a parcel. Adding, removing or
 * reordering parameters here must therefore be matched in that dispatch code and on the side that
 * writes the parcels.
 */
package com.dalromex.jocall.service;

import android.os.RemoteException;

public interface ISipService extends android.os.IInterface {
	public void start() throws android.os.RemoteException;
	
	public int getState() throws android.os.RemoteException;
	
	void removeAccount(int id) throws RemoteException;
	
	/**
	 * On the wire the boolean travels as an int, and the stub treats any nonzero value as true.
	 * The int result is written back to the caller after the no-exception header.
	 */
	int registerAccount(String data, boolean rewriteIfAlreadyExists) throws RemoteException;
	
	void setActiveAccount(int a_activeAccount) throws RemoteException;
	
	void setAudioParam(int param, boolean value) throws RemoteException;
	
	String getAccountName(int accountId) throws RemoteException;
	
	boolean checkCredentials(String a_domain, String a_username, String a_password, String a_host, String a_port) throws RemoteException;
	
	void setAccountParam(int id, String param, int value) throws RemoteException;
	
	/**
	 * Dispatched on FIRST_CALL_TRANSACTION itself, offset 0. Its eight arguments are read in
	 * exactly this order, and the last two arrive as ints.
	 */
	void registerWithParams(String key,
			String img, String title, int id, String login, String password, boolean setAsDefAccount, boolean resetCurrentAccount)
			throws RemoteException;
	
	void setAccountFlag(int id, boolean enabled) throws RemoteException;
	
	void stopAccount(int id) throws RemoteException;
	
	void startAccount(int id) throws RemoteException;
	
	void setAccountProperty(int id, String format) throws RemoteException;
	
	void setAccountEnabled(int id, int search_key) throws RemoteException;
	
	boolean isAccountActive(int id) throws RemoteException;
	
	void setAccountActive(int id, boolean active) throws RemoteException;
	
	void setTunnelEnabled(boolean enable) throws RemoteException;
	
	boolean isTunnelEnabled() throws RemoteException;
	
	void setBackground(boolean background) throws RemoteException;
	
	void setDefaultAccount(int id)throws RemoteException;
	
	void setUserAgent(String a_userAgent)throws RemoteException;
	
	void setPortRange(String name, int offset, int num) throws RemoteException;
	

	int getAccountIntParam(int id, String param) throws RemoteException;
	
	void setAccountOption(int id_account, boolean option_parked) throws RemoteException;
	
	int lookupAccount(String user_name, boolean reregister) throws RemoteException;
	
	int findAccount(String user_name, boolean reregister) throws RemoteException;
	
}
