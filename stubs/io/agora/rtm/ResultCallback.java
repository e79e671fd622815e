/*
 * Stand-in for the Agora RTM SDK's result callback (the SDK is not served here): the answer to one
 * request.
 */
package io.agora.rtm;

public interface ResultCallback<T> {
    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}
