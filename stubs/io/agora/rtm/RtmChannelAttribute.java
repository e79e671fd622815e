/*
 * Stand-in for the Agora RTM SDK's channel attribute (the SDK is not served here): one key and
 * value kept for a channel.
 */
package io.agora.rtm;

public class RtmChannelAttribute {
    public String key;
    public String value;
}
