/*
 * Replacement for VoipSwitch's PJSIPWrapperListener (the maker's library can't be had):
 * the events the pjsip engine reports to the app.
 */
package com.voipswitch.pjsipwrapper;

public interface PJSIPWrapperListener
{
	void onRegStateChanged(int accountId, int regState, String regStateInfo);

	void onIncomingCall(int callId, String uri, boolean hasVideo);

	void onCallStateChanged(int callId, int callState, int callStatusCode, String callStatusText);

	void onMessageReceived(String from, String contentType, String body, String messageId);

	void onMessageSendStatus(String to, long localMessageId, int status);

	void onMediaStateChanged(int callId, int audioMediaState);

	void onVideoModeChanged(int callId, int videoMediaState);

	void onRemoteVideoOffer(int callId);

	void onMwi(int accountId, String voiceMailbox);

	void onPresence(String uri, int status, String textNote);

	void onPresenceSubscriptionRequest(String uri);
}
