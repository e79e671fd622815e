/*
 * Stand-in for the Agora RTM SDK's client (a cloud messaging service whose SDK is not served here).
 * Every request but a second createChannel of one unreleased id succeeds, and is answered at once
 * on the calling thread (the app posts its view work to the UI thread itself). Channel attributes
 * are kept per channel id for the whole process, as the service keeps them for all its clients, so
 * clients in one process share them.
 */
package io.agora.rtm;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RtmClient {
    /** Channel id to its attributes by key. */
    private static final Map<String, Map<String, RtmChannelAttribute>> ATTRIBUTES = new HashMap<>();

    /** The user logged in, null before login. */
    String userId;

    /** Ids of this client's channels that are not released: the service refuses a second channel of one id. */
    final Set<String> channels = new HashSet<>();

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) {
        return new RtmClient();
    }

    public void login(String token, String userId, ResultCallback<Void> callback) {
        this.userId = userId;
        callback.onSuccess(null);
    }

    /** Nothing reads user attributes back here, so they are only acknowledged. */
    public void setLocalUserAttributes(List<RtmAttribute> attributes, ResultCallback<Void> callback) {
        callback.onSuccess(null);
    }

    /** Null while this client holds an unreleased channel of that id. */
    public RtmChannel createChannel(String channelId, RtmChannelListener listener) {
        return channels.add(channelId) ? new RtmChannel(this, channelId, listener) : null;
    }

    public RtmMessage createMessage() {
        return new RtmMessage();
    }

    /**
     * Stores each attribute under its key, replacing the one there. With the notification option,
     * every joined channel of that id then gets all the channel's attributes.
     */
    public void addOrUpdateChannelAttributes(String channelId, List<RtmChannelAttribute> attributes,
                                             ChannelAttributeOptions options, ResultCallback<Void> callback) {
        Map<String, RtmChannelAttribute> stored = ATTRIBUTES.computeIfAbsent(channelId, id -> new LinkedHashMap<>());
        for (RtmChannelAttribute attribute : attributes) {
            stored.put(attribute.key, attribute);
        }
        callback.onSuccess(null);
        if (options.enableNotificationToChannelMembers) {
            for (RtmChannel c : RtmChannel.JOINED) {
                if (c.id.equals(channelId)) c.listener.onAttributesUpdated(new ArrayList<>(stored.values()));
            }
        }
    }

    /** The stored attributes of those keys; a key never set is left out. */
    public void getChannelAttributesByKeys(String channelId, List<String> keys,
                                           ResultCallback<List<RtmChannelAttribute>> callback) {
        Map<String, RtmChannelAttribute> stored = ATTRIBUTES.getOrDefault(channelId, Collections.emptyMap());
        List<RtmChannelAttribute> found = new ArrayList<>();
        for (String key : keys) {
            if (stored.containsKey(key)) found.add(stored.get(key));
        }
        callback.onSuccess(found);
    }

    public void getChannelMemberCount(List<String> channelIds, ResultCallback<List<RtmChannelMemberCount>> callback) {
        List<RtmChannelMemberCount> counts = new ArrayList<>();
        for (String channelId : channelIds) {
            counts.add(new RtmChannelMemberCount(channelId, RtmChannel.memberCount(channelId)));
        }
        callback.onSuccess(counts);
    }
}
