/*
 * Stand-in for the Agora RTM SDK's member count (the SDK is not served here): how many users are
 * in one channel.
 */
package io.agora.rtm;

public class RtmChannelMemberCount {
    public final String channelId;
    public final int memberCount;

    public RtmChannelMemberCount(String channelId, int memberCount) {
        this.channelId = channelId;
        this.memberCount = memberCount;
    }
}
