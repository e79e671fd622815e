/*
 * Stand-in for the Agora RTM SDK's channel attribute options (the SDK is not served here): whether
 * an update is announced to the channel's members.
 */
package io.agora.rtm;

public class ChannelAttributeOptions {
    public boolean enableNotificationToChannelMembers;
}
