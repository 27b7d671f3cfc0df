/*
 * Replacement for VoipSwitch's AudioController (the maker's library can't be had):
 * puts the device's audio in communication mode while the SIP stack runs.
 */
package com.voipswitch.media.audio;

import android.content.Context;
import android.media.AudioManager;

public class AudioController
{
	private final AudioManager audioManager;

	public AudioController(Context context)
	{
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public void start()
	{
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	}

	public void stop()
	{
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}
}
