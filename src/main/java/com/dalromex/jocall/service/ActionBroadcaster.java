/*
 * Runnable that, when run, sends a broadcast Intent carrying the stored action through the stored
 * Context.
 */
package com.dalromex.jocall.service;

import android.content.Context;
import android.content.Intent;

/*
	Transmite una acción a los receptores del propio paquete.
*/
final class ActionBroadcaster implements Runnable
{
	private final Context context;
	private final String action;

	ActionBroadcaster(Context context, String action)
	{
		this.context = context;
		this.action = action;
	}

	@Override
	public void run()
	{
		Intent intent = new Intent(action);
		// Pinning the package limits delivery to receivers in this app, so other apps do not get
		// the action.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
