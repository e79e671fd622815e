/*
 * Stand-in for the Agora RTC SDK's constants (the SDK is not served here): the ones the app passes
 * to the engine.
 */
package io.agora.rtc;

public class Constants {
    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;
    public static final int CLIENT_ROLE_BROADCASTER = 1;
    public static final int VIDEO_STREAM_LOW = 1;
}
