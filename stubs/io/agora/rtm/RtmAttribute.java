/*
 * Stand-in for the Agora RTM SDK's user attribute (the SDK is not served here): one key and value.
 */
package io.agora.rtm;

public class RtmAttribute {
    public String key;
    public String value;
}
