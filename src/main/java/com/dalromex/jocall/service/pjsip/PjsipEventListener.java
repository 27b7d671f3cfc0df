/*
 * Turns each callback from the PJSIP wrapper into an Android broadcast whose action names the
 * event and whose extras carry the callback arguments. Each intent goes through
 * PjsipManager.broadcast, which limits delivery to this app's package and drops it while no
 * context is set. PjsipManager.initialize installs this listener and release removes it. Only the
 * registration callback also changes shared state.
 */
package com.dalromex.jocall.service.pjsip;

import android.content.Intent;

/**
 * Event handler class for PJSipWrapper.
 */
final class PjsipEventListener implements com.voipswitch.pjsipwrapper.PJSIPWrapperListener
{
	/*
		SIP state changed event.
	*/
	@Override
	public void onRegStateChanged(int accountId, int regState, String regStateInfo)
	{
		Intent intent = new Intent("com.dalromex.jocall.REGSTATE_CHANGED");
		// Stored before broadcasting so a receiver that calls PjsipManager.getRegState() sees the
		// new value, though that getter returns 0 whenever no account id is held.
		PjsipManager.regState = regState;

		intent.putExtra("EXTRA_REGSTATE", regState);
		intent.putExtra("EXTRA_REGSTATE_INFO", regStateInfo);
		PjsipManager.broadcast(intent);
	}

	/*
	Incoming call event.
	*/
	@Override
	public void onIncomingCall(int callId, String uri, boolean hasVideo)
	{
		Intent intent = new Intent("com.dalromex.jocall.INCOMING_CALL");
		intent.putExtra("EXTRA_CALL_ID", callId);
		intent.putExtra("EXTRA_URI", uri);
		intent.putExtra("EXTRA_IS_VIDEO_CALL_REQUESTED", hasVideo);
		PjsipManager.broadcast(intent);
	}
	
	/*
		Call state changed event.
	*/
	@Override
	public void onCallStateChanged(int callId, int callState, int callStatusCode, String callStatusText)
	{
		Intent intent = new Intent("com.dalromex.jocall.CALLSTATE_CHANGED");
		intent.putExtra("EXTRA_CALL_ID", callId);
		intent.putExtra("EXTRA_CALLSTATE", callState);
		// EXTRA_STATUS is reused by MESSAGE_SEND_STATUS and SIP_PRESENCE, always as an int.
		intent.putExtra("EXTRA_STATUS", callStatusCode);
		intent.putExtra("EXTRA_STATUS_INFO", callStatusText);
		PjsipManager.broadcast(intent);
	}
	
	/**
	 * Instant message received event.
	 */
	@Override
	public void onMessageReceived(String from, String contentType, String body, String messageId)
	{
		Intent intent = new Intent("com.dalromex.jocall.MESSAGE_RECEIVED");
		// Every field is passed as received, so a null argument becomes a null extra.
		intent.putExtra("EXTRA_MESSAGE_FROM", from);
		intent.putExtra("EXTRA_CONTENT_TYPE", contentType);
		intent.putExtra("EXTRA_MESSAGE_BODY", body);
		intent.putExtra("EXTRA_MESSAGE_ID", messageId);
		PjsipManager.broadcast(intent);
	}
	
	/**
	 * Event informing about instant message send operation status.
	 */
	@Override
	public void onMessageSendStatus(String to, long localMessageId, int status)
	{
		Intent intent = new Intent("com.dalromex.jocall.MESSAGE_SEND_STATUS");
		intent.putExtra("EXTRA_MESSAGE_TO", to);
		// Here EXTRA_MESSAGE_ID carries a long, while MESSAGE_RECEIVED puts a String under the
		// same key, so each receiver must read it with the matching getter.
		intent.putExtra("EXTRA_MESSAGE_ID", localMessageId);
		intent.putExtra("EXTRA_STATUS", status);
		PjsipManager.broadcast(intent);
	}

	/**
	 * Media state changed event.
	 */
	@Override
	public void onMediaStateChanged(int callId, int audioMediaState)
	{
		Intent intent = new Intent("com.dalromex.jocall.MEDIASTATE_CHANGED");
		intent.putExtra("EXTRA_CALL_ID", callId);
		intent.putExtra("EXTRA_AUDIO_MEDIA_STATE", audioMediaState);
		PjsipManager.broadcast(intent);
	}

	/**
	 * RTP video mode change event.
	 */
	@Override
	public void onVideoModeChanged(int callId, int videoMediaState)
	{
		Intent intent = new Intent("com.dalromex.jocall.VIDEOMODE_CHANGED");
		intent.putExtra("EXTRA_CALL_ID", callId);
		// This key carries an int media state here, whereas INCOMING_CALL puts a boolean under it,
		// so receivers of this action must use getIntExtra.
		intent.putExtra("EXTRA_IS_VIDEO_CALL_REQUESTED", videoMediaState);
		PjsipManager.broadcast(intent);
	}
	
	/**
	 * Remote offers video
	 */
	@Override
	public void onRemoteVideoOffer(int callId)
	{
		Intent intent = new Intent("com.dalromex.jocall.INTENT_REMOTE_VIDEO_OFFER");
		intent.putExtra("EXTRA_CALL_ID", callId);
		PjsipManager.broadcast(intent);
	}
	
	/**
	 * Voice mail (MWI) notification event.
	 */
	@Override
	public void onMwi(int accountId, String voiceMailbox) 
	{
		Intent intent = new Intent("com.dalromex.jocall.MWI");
		// Only the mailbox text is sent; the account id is not put in the intent.
		intent.putExtra("EXTRA_MESSAGE_BODY", voiceMailbox);
		PjsipManager.broadcast(intent);
	}


	/**
	 * Event with callers status.
	 */
	@Override
	public void onPresence(String uri, int status, String textNote)
	{
		Intent intent = new Intent("com.dalromex.jocall.SIP_PRESENCE");
		intent.putExtra("EXTRA_URI", uri);
		intent.putExtra("EXTRA_STATUS", status);
		intent.putExtra("EXTRA_STATUS_INFO", textNote);
		PjsipManager.broadcast(intent);
	}



	/**
	 * Event send when someone asks for subscription.
	 */
	@Override
	public void onPresenceSubscriptionRequest(String uri)
	{
		Intent intent;
		
		intent = new Intent("com.dalromex.jocall.SIP_PRESENCE_SUBSCRIPTION_REQUEST");
		intent.putExtra("EXTRA_URI", uri);
		PjsipManager.broadcast(intent);
	}
}
