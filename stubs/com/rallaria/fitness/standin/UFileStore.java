/*
 * Stand-in, not app code: the UFile service the app uploads to with ufile-client-java. It plays the bucket's object
 * store (https://<bucket>.<region>.<proxySuffix>/<key>, the URL the SDK builds; reached through HttpsStandIn) and
 * the app's two signing servers (fileOperateEncryptServer, fileAddressEncryptServer), to which the SDK POSTs the
 * request's fields as JSON and whose reply it sends as the authorization. The signing servers sign with the
 * bucket's private key, "UCloud <publicKey>:" + Base64(HMAC-SHA1(privateKey, method \n content_md5 \n content_type
 * \n date \n /bucket/key)); the store checks that signature and the body's Content-MD5, then keeps the bytes.
 */
package com.rallaria.fitness.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class UFileStore {
    private static final String PUBLIC_KEY = "stand-in-public-key";
    private static final String PRIVATE_KEY = UUID.randomUUID().toString();
    private static final Map<String, byte[]> OBJECTS = new ConcurrentHashMap<>();

    /** While true the store refuses every upload (403). */
    public static volatile boolean refuseStore;
    /** While true both signing servers refuse to sign (403); the SDK then sends their reply as the authorization. */
    public static volatile boolean refuseSigning;

    private UFileStore() {
    }

    /** Serves the bucket at bucket.region.proxySuffix and the signing servers at the two URLs' hosts. */
    public static void route(String bucket, String region, String proxySuffix, String fileOperateEncryptServer,
            String fileAddressEncryptServer) throws Exception {
        HttpsStandIn.route(bucket + "." + region + "." + proxySuffix, exchange -> store(bucket, exchange));
        StandInServer.route(URI.create(fileOperateEncryptServer).getHost(), UFileStore::sign);
        StandInServer.route(URI.create(fileAddressEncryptServer).getHost(), UFileStore::sign);
    }

    /** The bytes uploaded to bucket under key, or null. */
    public static byte[] object(String bucket, String key) {
        return OBJECTS.get(bucket + "/" + key);
    }

    private static void store(String bucket, HttpExchange exchange) throws IOException {
        byte[] body = StandInServer.body(exchange);
        Headers headers = exchange.getRequestHeaders();
        String key = exchange.getRequestURI().getPath().substring(1);
        String md5 = headers.getFirst("Content-MD5");
        String expected = "UCloud " + PUBLIC_KEY + ":" + signature(exchange.getRequestMethod(), md5,
                headers.getFirst("Content-Type"), headers.getFirst("Date"), bucket, key);
        if (refuseStore || !"PUT".equals(exchange.getRequestMethod())) {
            StandInServer.send(exchange, 403, "{\"RetCode\":-1,\"ErrMsg\":\"bucket refuses the upload\"}");
        } else if (!expected.equals(headers.getFirst("Authorization"))) {
            StandInServer.send(exchange, 403, "{\"RetCode\":-1,\"ErrMsg\":\"signature does not match\"}");
        } else if (md5 != null && !md5.equalsIgnoreCase(md5(body))) {
            StandInServer.send(exchange, 400, "{\"RetCode\":-1,\"ErrMsg\":\"Content-MD5 does not match\"}");
        } else {
            OBJECTS.put(bucket + "/" + key, body);
            exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        }
    }

    /** Signs the request described by the posted JSON; a download (with "expires") gets the bare signature. */
    private static void sign(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(new String(StandInServer.body(exchange), StandardCharsets.UTF_8))
                .getAsJsonObject();
        if (refuseSigning) {
            StandInServer.send(exchange, 403, "{\"RetCode\":-1,\"ErrMsg\":\"signing refused\"}");
            return;
        }
        boolean download = request.has("expires");
        String signature = signature(field(request, "method"), field(request, "content_md5"),
                field(request, "content_type"), field(request, download ? "expires" : "date"),
                field(request, "bucket"), field(request, "key"));
        StandInServer.send(exchange, 200, download ? signature : "UCloud " + PUBLIC_KEY + ":" + signature);
    }

    private static String field(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String signature(String method, String md5, String type, String date, String bucket, String key) {
        String data = method + "\n" + (md5 == null ? "" : md5) + "\n" + (type == null ? "" : type) + "\n"
                + (date == null ? "" : date) + "\n/" + bucket + "/" + key;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(PRIVATE_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
