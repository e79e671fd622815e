/*
 * Stand-in for the Agora RTM SDK's message (the SDK is not served here): a text sent to a channel.
 */
package io.agora.rtm;

public class RtmMessage {
    public String text;
}
