/*
 * Stand-in for Flutter's BinaryMessenger (the engine's DartExecutor, io.flutter.plugin.common): keeps
 * the app's handler per channel name and the calls the app invokes on each channel. Its public
 * members send and invokedOn are the host's side (what Flutter would do), for a test or a start driver.
 */
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, List<MethodCall>> invoked = new HashMap<>();

    void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    void invoked(String channel, MethodCall call) {
        invokedOn(channel).add(call);
    }

    /**
     * Host side: sends a call to the channel's handler, as Flutter does (on the main thread). The reply
     * fills when the app answers, which may be later; a channel without a handler answers notImplemented,
     * and a handler that throws answers the error "error", as Flutter's channel does.
     */
    public Reply send(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return reply;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        } catch (RuntimeException e) {
            reply.error("error", e.getMessage(), null);
        }
        return reply;
    }

    /** Host side: the calls the app sent on the channel with invokeMethod, oldest first. */
    public List<MethodCall> invokedOn(String channel) {
        List<MethodCall> calls = invoked.get(channel);
        if (calls == null) {
            calls = new ArrayList<>();
            invoked.put(channel, calls);
        }
        return calls;
    }

    /** What the app answered to one call. */
    public static class Reply implements MethodChannel.Result {
        /** "success", "error" or "notImplemented"; null while the app has not answered. */
        public String status;
        /** The success value, or the error's details. */
        public Object result;
        public String errorCode;
        public String errorMessage;

        @Override
        public void success(Object result) {
            status = "success";
            this.result = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            status = "error";
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            result = errorDetails;
        }

        @Override
        public void notImplemented() {
            status = "notImplemented";
        }
    }
}
