/*
 * Stand-in for the Agora RTM SDK's channel (a cloud messaging service whose SDK is not served
 * here). The members are the channels joined in this process, by any client, so clients in one
 * process meet in a channel of the same id. Every request succeeds; answers and member events come
 * at once on the calling thread (the app posts its view work to the UI thread itself).
 */
package io.agora.rtm;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class RtmChannel {
    /** Every joined channel of this process, whichever client made it. */
    static final CopyOnWriteArrayList<RtmChannel> JOINED = new CopyOnWriteArrayList<>();

    private final RtmClient client;
    final String id;
    final RtmChannelListener listener;

    RtmChannel(RtmClient client, String id, RtmChannelListener listener) {
        this.client = client;
        this.id = id;
        this.listener = listener;
    }

    /** The other members hear of the joiner, and every member of the new count. */
    public void join(ResultCallback<Void> callback) {
        JOINED.addIfAbsent(this);
        callback.onSuccess(null);
        for (RtmChannel other : JOINED) {
            if (other != this && other.id.equals(id)) other.listener.onMemberJoined(member());
        }
        countChanged();
    }

    /** A channel that is not joined leaves silently; callback may be null. */
    public void leave(ResultCallback<Void> callback) {
        if (JOINED.remove(this)) {
            for (RtmChannel other : JOINED) {
                if (other.id.equals(id)) other.listener.onMemberLeft(member());
            }
            countChanged();
        }
        if (callback != null) callback.onSuccess(null);
    }

    /** Frees the channel's id, so this client can create a channel of that id again. */
    public void release() {
        client.channels.remove(id);
    }

    /** The other members receive the message. */
    public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
        callback.onSuccess(null);
        for (RtmChannel other : JOINED) {
            if (other != this && other.id.equals(id)) other.listener.onMessageReceived(message, member());
        }
    }

    private RtmChannelMember member() {
        return new RtmChannelMember(client.userId);
    }

    private void countChanged() {
        int count = memberCount(id);
        for (RtmChannel c : JOINED) {
            if (c.id.equals(id)) c.listener.onMemberCountUpdated(count);
        }
    }

    /** Users in the channel: one a logged-in user id, however many of its channels joined. */
    static int memberCount(String channelId) {
        Set<String> users = new HashSet<>();
        for (RtmChannel c : JOINED) {
            if (c.id.equals(channelId)) users.add(c.client.userId);
        }
        return users.size();
    }
}
