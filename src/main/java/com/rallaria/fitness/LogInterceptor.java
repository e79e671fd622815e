/*
 * Logs each OkHttp exchange in debug builds: the request URL with any form fields, then the
 * response body or status, all under one numbered tag so that request and response lines can be
 * matched. Reading the body uses it up, so the response is rebuilt around the bytes before it is
 * returned. Failures are logged and then rethrown unchanged.
 */
package com.rallaria.fitness;

import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LogInterceptor implements Interceptor {
    /**
     * Shared by every instance and thread; the first logged request is tagged 1000, the next 1001,
     * and so on.
     */
    private static final AtomicInteger requestNumber = new AtomicInteger(1000);
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Form values and bodies may hold credentials and tokens: only a debug build logs them.
        if (!BuildConfig.DEBUG) {
            return chain.proceed(request);
        }

        String requestString = "" + requestNumber.getAndIncrement();
        Log.d(requestString, request.url() + getFormString(request.body()));
        try {
            Response response = chain.proceed(chain.request());
            ResponseBody resBody = response.body();
            if (resBody != null) {
                // the body can only be read once, so it is rebuilt from the bytes read
                byte[] bytes = resBody.bytes();
                Log.d(requestString, new String(bytes, StandardCharsets.UTF_8));

                return response.newBuilder().body(ResponseBody.create(resBody.contentType(), bytes)).build();

            }
            // Reached only when the response has no body, so the status code and message are
            // logged instead, e.g. "204,No Content".
            Log.e(requestString, response.code() + "," + response.message());
            return response;
        } catch (Exception e) {
            Log.e(requestString, String.valueOf(e.getMessage()));
            throw e;
        }
    }

    private String getFormString(RequestBody body) {
        if (body instanceof FormBody) {
            Map<String, String> map = getFormBodyMap((FormBody) body);
            // An empty form adds nothing, so the log line is just the URL.
            if (map.size() > 0) {
                return " , " + new Gson().toJson(map);
            }
        }
        return "";
    }

    private Map<String, String> getFormBodyMap(FormBody formBody) {
        // A repeated field name keeps only its last value.
        Map<String, String> result = new HashMap<>();
        for (int i = 0; i < formBody.size(); i++) {
            result.put(formBody.name(i), formBody.value(i));
        }
        return result;
    }
}
