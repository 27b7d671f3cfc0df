/*
 * Handler that turns message codes into service lifecycle calls, run on the thread of the looper
 * it was given. A DEINIT tears the service down before it asks for the finish step.
 */
package com.dalromex.jocall.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/*
	Ejecuta en el hilo del servicio: 1 = INIT, 2 = DEINIT, 3 = FINISH.
*/
final class SipServiceHandler extends Handler
{
	private final SipService service;

	SipServiceHandler(SipService service, Looper looper)
	{
		super(looper);
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 1:
				service.init();
				break;
			case 2:
				service.deinit();
				// Deinit runs first, so teardown is done before the finish step is scheduled.
				service.scheduleFinish();
				break;
			case 3:
				service.stopSelf();
				break;
			default:
				// Unknown codes go to the base Handler, whose default handling does nothing.
				super.handleMessage(msg);
				break;
		}
	}
}
