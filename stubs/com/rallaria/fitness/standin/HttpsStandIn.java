/*
 * Stand-in, not app code: the way to the HTTPS hosts that can't be had here (the UFile bucket host, which the
 * UFile SDK calls over https). The JVM settings https.proxyHost=127.0.0.1 and https.proxyPort send every HTTPS
 * connection here as "CONNECT host:443"; this answers as that host with a certificate signed by the stand-in CA
 * (key entry "ca" of the javax.net.ssl.trustStore keystore, which the build makes before any client is built, so
 * every client trusts it) and hands the decrypted HTTP to StandInServer, which serves it with the host's handler.
 */
package com.rallaria.fitness.standin;

import com.sun.net.httpserver.HttpHandler;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class HttpsStandIn {
    private static ServerSocket server;
    private static final Map<String, SSLContext> HOSTS = new ConcurrentHashMap<>();

    private HttpsStandIn() {
    }

    /** Serves https://host with handler: a certificate for host, the route on StandInServer, the tunnel on first use. */
    public static synchronized void route(String host, HttpHandler handler) throws Exception {
        if (!HOSTS.containsKey(host)) HOSTS.put(host, context(host));
        StandInServer.route(host, handler);
        if (server == null) {
            server = new ServerSocket(Integer.getInteger("https.proxyPort", 18766), 50, InetAddress.getLoopbackAddress());
            daemon(() -> {
                try {
                    for (;;) {
                        Socket client = server.accept();
                        daemon(() -> tunnel(client));
                    }
                } catch (IOException e) {
                    // server socket closed
                }
            });
        }
    }

    /** A TLS server context for host: a new key whose certificate, naming host, the stand-in CA signs. */
    private static SSLContext context(String host) throws Exception {
        String caStore = System.getProperty("javax.net.ssl.trustStore");
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        File dir = Files.createTempDirectory("standin-tls").toFile();
        String leaf = new File(dir, "leaf.p12").getPath();
        String csr = new File(dir, "leaf.csr").getPath();
        String crt = new File(dir, "leaf.crt").getPath();
        String storepass = new String(pass);
        keytool("-genkeypair", "-keystore", leaf, "-storetype", "PKCS12", "-storepass", storepass, "-alias", "leaf",
                "-keyalg", "EC", "-dname", "CN=" + host);
        keytool("-certreq", "-keystore", leaf, "-storepass", storepass, "-alias", "leaf", "-file", csr);
        keytool("-gencert", "-keystore", caStore, "-storepass", storepass, "-alias", "ca", "-infile", csr,
                "-outfile", crt, "-ext", "san=dns:" + host);
        KeyStore ca = load(caStore, pass);
        KeyStore keys = load(leaf, pass);
        Certificate signed;
        try (InputStream in = new FileInputStream(crt)) {
            signed = CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        keys.setKeyEntry("leaf", (PrivateKey) keys.getKey("leaf", pass), pass,
                new Certificate[] {signed, ca.getCertificate("ca")});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static KeyStore load(String path, char[] pass) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            store.load(in, pass);
        }
        return store;
    }

    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) throw new IOException("keytool " + args[0] + " failed");
    }

    /** Reads "CONNECT host:port ...", answers 200 and serves TLS as host, piping the plain HTTP to StandInServer. */
    private static void tunnel(Socket client) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) throw new IOException("tunnel closed");
                head.write(b);
            }
            String target = head.toString("ISO-8859-1").split(" ")[1];
            SSLContext context = HOSTS.get(target.substring(0, target.lastIndexOf(':')));
            OutputStream out = client.getOutputStream();
            if (context == null) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                client.close();
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            SSLSocket tls = (SSLSocket) context.getSocketFactory().createSocket(client, null, client.getPort(), true);
            tls.setUseClientMode(false);
            Socket plain = new Socket(InetAddress.getLoopbackAddress(), Integer.getInteger("http.proxyPort", 18765));
            daemon(() -> pipe(plain, tls));
            pipe(tls, plain);
        } catch (IOException e) {
            close(client);
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // one side closed
        }
        close(from);
        close(to);
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work, "https-stand-in");
        thread.setDaemon(true);
        thread.start();
    }
}
