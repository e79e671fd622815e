/*
 * Stand-in for the Agora RTM SDK's channel member (the SDK is not served here): the user who
 * joined, left or sent.
 */
package io.agora.rtm;

public class RtmChannelMember {
    public final String userId;

    public RtmChannelMember(String userId) {
        this.userId = userId;
    }
}
