/*
 * Service-side implementation of the binder stub. It keeps client accounts as Bundles in a
 * SparseArray keyed by id, tracks a default id and an active id, and stores engine settings in a
 * separate Bundle. Per-account calls fetch through getAccount, which logs and returns null for an
 * unknown id, so the setters do nothing for such ids. Starting an account registers it through
 * PjsipManager with the server host and port from the app settings and marks it active. Stopping
 * an account unregisters only when it is the active one, so at most one id is held as active.
 */
package com.dalromex.jocall.service.pjsip;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dalromex.jocall.VippieApplication;
import com.dalromex.jocall.service.SipServiceStub;
import com.dalromex.jocall.settings.AppSettings;
import com.voipswitch.pjsipwrapper.PJSIPWrapper;
import com.voipswitch.util.AppLogger;

/*
	Lado real del binder de SipService: las cuentas del cliente y los ajustes del motor.
*/
public class SipEngineCore extends SipServiceStub
{
	//  Cuentas por id
	private final SparseArray<Bundle> accounts = new SparseArray<>();

	/**
	 * -1 means no default account.
	 */
	private int defaultAccountId = -1;
	/**
	 * Set only after a successful register in startAccount, and reset to -1 by stopAccount. -1
	 * means none is active.
	 */
	private int activeAccountId = -1;

	//  Ajustes del motor, tal como se indicaron
	private final Bundle engineSettings = new Bundle();

	private Bundle getAccount(int id)
	{
		Bundle account = accounts.get(id);
		if (account == null)
			AppLogger.warn("SipEngineCore: unknown account id=" + id);
		return account;
	}

	/**
	 * Only login, password and title are stored here. The other keys are added by the callers or
	 * by the setters.
	 */
	private static Bundle newAccount(String login, String password, String title)
	{
		Bundle account = new Bundle();
		account.putString("login", login);
		account.putString("password", password);
		account.putString("title", title);
		return account;
	}

	//  Cuentas ----------------------------------------------------------------------------------------

	@Override
	public void registerWithParams(String key, String img, String title, int id, String login, String password,
			boolean setAsDefAccount, boolean resetCurrentAccount)
	{
		AppLogger.debug("SipEngineCore.registerWithParams id=" + id + " login=" + login);
		Bundle account = newAccount(login, password, title);
		account.putString("key", key);
		account.putString("img", img);
		// An existing entry with the same id is replaced by the new Bundle, which drops any params
		// set on it before.
		accounts.put(id, account);

		if (setAsDefAccount)
			setDefaultAccount(id);
		if (resetCurrentAccount)
			setActiveAccount(id);
	}

	@Override
	public int registerAccount(String data, boolean rewriteIfAlreadyExists)
	{
		// Lookup passes reregister false, so finding an existing login does not start that
		// account.
		int id = lookupAccount(data, false);
		if (id < 0)
		{
			//  Siguiente id libre
			id = 0;
			// Takes the lowest unused id: with ids 0, 1 and 3 taken, it picks 2.
			while (accounts.get(id) != null)
				id++;
		}
		else if (!rewriteIfAlreadyExists)
			return id;

		AppLogger.debug("SipEngineCore.registerAccount id=" + id + " login=" + data);
		// Rewriting replaces the whole Bundle with one holding only the login, so the password,
		// title and params are cleared.
		accounts.put(id, newAccount(data, null, null));
		return id;
	}

	@Override
	public int lookupAccount(String user_name, boolean reregister)
	{
		// Linear scan in SparseArray index order, which is ascending key order, and the first
		// matching login wins. TextUtils.equals lets a null user_name match an account whose login
		// is null.
		for (int i = 0; i < accounts.size(); i++)
		{
			if (TextUtils.equals(user_name, accounts.valueAt(i).getString("login")))
			{
				int id = accounts.keyAt(i);
				if (reregister)
					startAccount(id);
				return id;
			}
		}
		return -1;
	}

	@Override
	public int findAccount(String user_name, boolean reregister)
	{
		return lookupAccount(user_name, reregister);
	}

	@Override
	public String getAccountName(int accountId)
	{
		Bundle account = getAccount(accountId);
		if (account == null)
			return null;
		String title = account.getString("title");
		// Falls back to the login when the title is null or empty.
		return TextUtils.isEmpty(title) ? account.getString("login") : title;
	}

	@Override
	public void removeAccount(int id)
	{
		// Stopping first unregisters the account if it is the active one and clears
		// activeAccountId before the entry goes away.
		stopAccount(id);
		accounts.remove(id);
	}

	/*
		La cuenta por defecto se guarda en la configuración: la usan el auto-arranque y start().
	*/
	@Override
	public void setDefaultAccount(int id)
	{
		Bundle account = getAccount(id);
		if (account == null)
			return;
		defaultAccountId = id;
		VippieApplication.getSettings().setAccount(account.getString("login"), account.getString("password"));
	}

	//  Registro ---------------------------------------------------------------------------------------

	@Override
	public void start()
	{
		VippieApplication.startRegistration();
	}

	@Override
	public int getState()
	{
		return PjsipManager.getRegState();
	}

	@Override
	public void startAccount(int id)
	{
		Bundle account = getAccount(id);
		if (account == null)
			return;

		AppSettings settings = VippieApplication.getSettings();
		try
		{
			// The host and port come from the app settings, not from the account Bundle.
			PjsipManager.register(account.getString("login"), account.getString("password"), settings.getServerHost(),
					settings.getServerPort(), null, account.getString("title"), false, false);
			// Reached only if register did not throw, so a failed registration keeps the previous
			// active id.
			activeAccountId = id;
		}
		catch (PjsipException e)
		{
			AppLogger.logException(e);
		}
	}

	@Override
	public void stopAccount(int id)
	{
		// For any id other than the active one, nothing happens.
		if (isAccountActive(id))
		{
			PjsipManager.unregister();
			activeAccountId = -1;
		}
	}

	@Override
	public void setActiveAccount(int a_activeAccount)
	{
		startAccount(a_activeAccount);
	}

	@Override
	public void setAccountActive(int id, boolean active)
	{
		if (active)
			startAccount(id);
		else
			stopAccount(id);
	}

	@Override
	public boolean isAccountActive(int id)
	{
		// The id >= 0 check keeps -1, the none value, from ever counting as active.
		return id >= 0 && id == activeAccountId;
	}

	//  Parámetros de cuenta -----------------------------------------------------------------------------

	@Override
	public void setAccountParam(int id, String param, int value)
	{
		Bundle account = getAccount(id);
		if (account != null)
			account.putInt(param, value);
	}

	@Override
	public int getAccountIntParam(int id, String param)
	{
		Bundle account = getAccount(id);
		// Returns -1 both for an unknown account and for a missing param, so a caller cannot tell
		// the two apart.
		return (account == null) ? -1 : account.getInt(param, -1);
	}

	@Override
	public void setAccountEnabled(int id, int search_key)
	{
		// Stored as the int param search_key, which getAccountIntParam can read back.
		setAccountParam(id, "search_key", search_key);
	}

	@Override
	public void setAccountFlag(int id, boolean enabled)
	{
		Bundle account = getAccount(id);
		if (account != null)
			account.putBoolean("enabled", enabled);
	}

	@Override
	public void setAccountOption(int id_account, boolean option_parked)
	{
		Bundle account = getAccount(id_account);
		if (account != null)
			account.putBoolean("option_parked", option_parked);
	}

	@Override
	public void setAccountProperty(int id, String format)
	{
		Bundle account = getAccount(id);
		if (account != null)
			account.putString("format", format);
	}

	/*
		Dominio, usuario y contraseña no vacíos, puerto de 1 a 65535 y host que se resuelve.
	*/
	@Override
	public boolean checkCredentials(String a_domain, String a_username, String a_password, String a_host, String a_port)
	{
		if (TextUtils.isEmpty(a_domain) || TextUtils.isEmpty(a_username) || TextUtils.isEmpty(a_password))
			return false;
		try
		{
			// Parsing happens before the host is resolved. For example, "5060" passes, "0" or
			// "70000" return false, and null or a non-number throws NumberFormatException, which
			// also gives false.
			int port = Integer.parseInt(a_port);
			if (port < 1 || port > 65535)
				return false;
			// Success here means only that resolveHost did not throw a PjsipException.
			PjsipManager.resolveHost(a_host);
			return true;
		}
		catch (NumberFormatException | PjsipException e)
		{
			AppLogger.logException(e);
			return false;
		}
	}

	//  Ajustes del motor --------------------------------------------------------------------------------

	@Override
	public void setTunnelEnabled(boolean enable)
	{
		AppLogger.debug("SipEngineCore.setTunnelEnabled " + enable);
		engineSettings.putBoolean("tunnel", enable);
	}

	@Override
	public boolean isTunnelEnabled()
	{
		// Bundle.getBoolean returns false when the key was never set.
		return engineSettings.getBoolean("tunnel");
	}

	@Override
	public void setBackground(boolean background)
	{
		AppLogger.debug("SipEngineCore.setBackground " + background);
		engineSettings.putBoolean("background", background);
	}

	@Override
	public void setAudioParam(int param, boolean value)
	{
		AppLogger.debug("SipEngineCore.setAudioParam " + param + "=" + value);
		// Each audio param number gets its own key: param 3 is stored as audio_3.
		engineSettings.putBoolean("audio_" + param, value);
	}

	@Override
	public void setPortRange(String name, int offset, int num)
	{
		AppLogger.debug("SipEngineCore.setPortRange " + name + " offset=" + offset + " num=" + num);
		// Stored as {offset, num} under a key built from the name.
		engineSettings.putIntArray("port_range_" + name, new int[] { offset, num });
	}

	@Override
	public void setUserAgent(String a_userAgent)
	{
		// Passed straight to the wrapper and not kept in engineSettings.
		PJSIPWrapper.setUserAgent(a_userAgent);
	}
}
