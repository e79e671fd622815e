/*
 * Stand-in for the app's servers (FitHost's live and user hosts, and their test-environment forms):
 * the live API of LiveApi and the user API of UserApi, keeping each course's live state, who is in
 * each course, and who follows which coach. Served over HTTPS by HttpsStandIn; errors are
 * {"msg","ret"} bodies.
 */
package com.rallaria.fitness.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class Backend {
    private static final Gson GSON = new Gson();
    private static boolean started;

    private Backend() {
    }

    /** Registers the four hosts with HttpsStandIn; later calls do nothing. Each host keeps its own state. */
    public static synchronized void start() throws Exception {
        if (started) return;
        HttpsStandIn.route("live-api.service.example", new LiveServer());
        HttpsStandIn.route("live-test-api.service.example", new LiveServer());
        HttpsStandIn.route("user-api.service.example", new UserServer());
        HttpsStandIn.route("user-test-api.service.example", new UserServer());
        started = true;
    }

    /** The live host: /live/startOrCloseLive, /live/userEnterOrExit, /agora/getRtcToken, /agora/getRtmToken. */
    static final class LiveServer implements HttpHandler {
        /** courseId → channel name, for each course that is live. */
        private final Map<String, String> live = new HashMap<>();
        /** courseId → uids in the course. */
        private final Map<String, Set<String>> present = new HashMap<>();

        @Override
        public synchronized void handle(HttpExchange exchange) throws IOException {
            String uid = exchange.getRequestHeaders().getFirst("_uid_");
            String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            if (route.equals("GET /agora/getRtmToken")) {
                StandInServer.send(exchange, 200, json("rtmToken", "rtm-" + uid));
                return;
            }
            Map<String, String> form = parse(new String(StandInServer.body(exchange), StandardCharsets.UTF_8));
            if (route.equals("POST /agora/getRtcToken")) {
                StandInServer.send(exchange, 200, json("rtcToken", "rtc-" + need(form, "channelName") + "-" + uid));
            } else if (route.equals("POST /live/startOrCloseLive")) {
                String courseId = need(form, "courseId");
                String operation = need(form, "operation");
                if (operation.equals("1")) {
                    if (live.containsKey(courseId)) {
                        error(exchange, 409, "课程" + courseId + "已开播", "20002");
                        return;
                    }
                    live.put(courseId, need(form, "channelName"));
                    StandInServer.send(exchange, 200, GSON.toJson("live"));
                } else if (operation.equals("0")) {
                    live.remove(courseId);
                    StandInServer.send(exchange, 200, GSON.toJson("closed"));
                } else {
                    error(exchange, 400, "operation " + operation + " 无效", "400");
                }
            } else if (route.equals("POST /live/userEnterOrExit")) {
                // 0 reports an entry and 1 an exit, as LiveStudentActivity sends them.
                String courseId = need(form, "courseId");
                Set<String> uids = present.get(courseId);
                if (uids == null) present.put(courseId, uids = new HashSet<>());
                if (need(form, "isOnline").equals("0")) uids.add(uid);
                else uids.remove(uid);
                StandInServer.send(exchange, 200, GSON.toJson(String.valueOf(uids.size())));
            } else {
                error(exchange, 404, "没有 " + route, "404");
            }
        }
    }

    /** The user host: /user/follow/add and /user/follow/cancel; the follower is the _uid_ header. */
    static final class UserServer implements HttpHandler {
        /** follower uid → coachIds followed. */
        private final Map<String, Set<String>> follows = new HashMap<>();

        @Override
        public synchronized void handle(HttpExchange exchange) throws IOException {
            String uid = exchange.getRequestHeaders().getFirst("_uid_");
            String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            Set<String> coaches = follows.get(uid);
            if (coaches == null) follows.put(uid, coaches = new HashSet<>());
            if (route.equals("GET /user/follow/add")) {
                String coachId = need(query, "coachId");
                if (!coaches.add(coachId)) error(exchange, 409, "已关注该教练", "30001");
                else StandInServer.send(exchange, 200, GSON.toJson("followed"));
            } else if (route.equals("GET /user/follow/cancel")) {
                String coachId = need(query, "coachId");
                if (!coaches.remove(coachId)) error(exchange, 409, "未关注该教练", "30002");
                else StandInServer.send(exchange, 200, GSON.toJson("unfollowed"));
            } else {
                error(exchange, 404, "没有 " + route, "404");
            }
        }
    }

    /** name=value pairs joined by &, URL-decoded (a form body or a raw query string; null gives none). */
    static Map<String, String> parse(String text) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    /** A missing parameter ends the request as StandInServer's 500 error body. */
    static String need(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null) throw new IllegalArgumentException("缺少参数 " + name);
        return value;
    }

    static void error(HttpExchange exchange, int code, String msg, String ret) throws IOException {
        StandInServer.send(exchange, code, json("msg", msg, "ret", ret));
    }

    /** A JSON object of the name, value pairs given. */
    static String json(String... pairs) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return GSON.toJson(map);
    }
}
