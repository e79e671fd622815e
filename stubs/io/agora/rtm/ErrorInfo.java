/*
 * Stand-in for the Agora RTM SDK's error report (the SDK is not served here). The stand-in's
 * requests all succeed, so it makes none.
 */
package io.agora.rtm;

public class ErrorInfo {
    public String errorDescription;
}
