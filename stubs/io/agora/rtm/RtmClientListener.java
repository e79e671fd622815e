/*
 * Stand-in for the Agora RTM SDK's client listener (the SDK is not served here): the client events
 * the app implements. The stand-in has no connection, tokens or peer messages, so it calls none.
 */
package io.agora.rtm;

public interface RtmClientListener {
    void onConnectionStateChanged(int state, int reason);

    void onMessageReceived(RtmMessage message, String peerId);

    void onTokenExpired();
}
