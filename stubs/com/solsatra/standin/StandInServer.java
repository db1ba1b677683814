/*
 * Stand-in, not project code: one loopback HTTP server (JDK com.sun.net.httpserver) standing in for the
 * game's servers (the unlock/profile server, the web store page, the billing and CRM endpoints, the
 * config/profile backend, the cross-promotion list, the pop-up assets, the graph photo lookup), which
 * cannot be had here.
 * It answers unpaid: billing refuses, verification fails, no unlock is ever granted. Only test code
 * (src/test/java, same package) may switch it to paid.
 */
package com.solsatra.standin;

import com.solsatra.android.GloftSMIF.AppUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

public final class StandInServer {
    /** The one port Play, the tests and the project's loopback settings share. */
    public static final int PORT = 18080;
    public static final String BASE = "http://127.0.0.1:" + PORT;

    /** Unpaid unless a test sets it. */
    static volatile boolean paid;

    private static HttpServer server;

    private StandInServer() {
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server: port " + PORT + " is taken", e);
        }
        register(server);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void register(HttpServer s) {
        // launcher: unlock profiles, carrier billing verification (L3)
        s.createContext("/android/unlock/android_2d.php", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                answerProfile(ex, "profiles");
            }
        });
        s.createContext("/android/unlock/android_2d_pp.php", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                answerPromoProfiles(ex);
            }
        });
        s.createContext("/android/unlock/android_2d_billing.php", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                // Carrier billing verification is refused unless a test switched to paid; then the
                // answer is the unlock code of the order (arg1, the install's unique code in its
                // stored form).
                if (!paid) {
                    reply(ex, 402, "text/plain", null);
                } else {
                    reply(ex, 200, "text/plain", AppUtils.decode(query(ex, "arg1")).getBytes("UTF-8"));
                }
            }
        });

        // launcher: the web store page (config_wap_site): the game of its IGP code (from), sold by no one
        s.createContext("/store", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String page = "<html><body><h1>" + query(ex, "from") + "</h1><p>Stand-in web store: nothing is sold here.</p></body></html>";
                reply(ex, 200, "text/html; charset=utf-8", page.getBytes("UTF-8"));
            }
        });

        // in-app purchase: billing endpoints
        BillingStandIn billing = new BillingStandIn();
        for (String path : new String[] {"/crm", "/posttx", "/cc/", "/checklimit/", "/hk"}) {
            s.createContext(path, billing);
        }

        // game backend: config, profile, assets, gifts (G17)
        s.createContext(GameBackend.PATH, new GameBackend());

        // cross-promotion list and images (S3)
        s.createContext("/digp/", new MixStandIn());

        // graph photo lookup (S1)
        s.createContext(GraphPhotos.PATH, new GraphPhotos());
    }

    /**
     * Answers the profile of the SIM (query mcc, mnc) from the profile data the project ships, as one
     * line of that data; 404 when no profile fits.
     */
    private static void answerProfile(HttpExchange ex, String data) throws IOException {
        String mcc = query(ex, "mcc");
        String mnc = query(ex, "mnc");
        if (mcc.length() > 0) {
            for (String line : asset(data)) {
                if (fits(line.trim().split(";", -1), mcc, mnc)) {
                    reply(ex, 200, "text/plain", (line.trim() + "\n").getBytes("UTF-8"));
                    return;
                }
            }
        }
        reply(ex, 404, "text/plain", null);
    }

    /**
     * Answers the promo server's profiles of the SIM (query mcc, mnc): the carrier of the shipped
     * profilesMap that lists the SIM's MCC and MNC names its standard, promo and club profiles
     * ("standard|promo|club"); each is its line of the shipped profilesPromo, one a line in that
     * order. 404 when the map names none.
     */
    private static void answerPromoProfiles(HttpExchange ex) throws IOException {
        String sim = query(ex, "mcc") + query(ex, "mnc");
        StringBuilder answer = new StringBuilder();
        String[] profiles = asset("profilesPromo");
        for (String map : asset("profilesMap")) {
            String[] fields = map.split(";");
            for (String carrier : fields.length > 2 ? fields[2].split("~") : new String[0]) {
                if (Arrays.asList(carrier.replaceAll("^.*<|>.*$", "").split("\\|")).contains(sim)) {
                    for (String id : carrier.substring(carrier.indexOf('>') + 1).split("\\|")) {
                        for (String profile : profiles) {
                            if (profile.startsWith(id + ";")) {
                                answer.append(profile.trim()).append('\n');
                            }
                        }
                    }
                }
            }
        }
        reply(ex, answer.length() > 0 ? 200 : 404, "text/plain", answer.toString().getBytes("UTF-8"));
    }

    /** The lines of a file the project ships in src/main/assets. */
    private static String[] asset(String name) throws IOException {
        File file = new File("src/main/assets/" + name);
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), "UTF-8").split("\n") : new String[0];
    }

    // The header (field 2, "desc(MCC|MCC:CC...)") lists the MCC, and the carrier field (3) lists the
    // MNC as "name<mnc|mnc>" or MCC and MNC as "*name[mccmnc|mccmnc]~...".
    private static boolean fits(String[] fields, String mcc, String mnc) {
        if (fields.length < 4 || fields[2].indexOf('(') == -1 || fields[2].indexOf(':') == -1) {
            return false;
        }
        String mccs = fields[2].substring(fields[2].indexOf('(') + 1, fields[2].indexOf(':'));
        if (!Arrays.asList(mccs.split("\\|")).contains(mcc)) {
            return false;
        }
        for (String carrier : fields[3].replace("*", "").split("~")) {
            String codes = carrier.replaceAll("^[^<\\[]*[<\\[]", "").replaceAll("[>\\]].*$", "");
            for (String code : codes.split("\\|")) {
                if (code.equals(mnc) || code.equals(mcc + mnc)) {
                    return true;
                }
            }
        }
        return false;
    }

    static String query(HttpExchange ex, String name) throws IOException {
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                }
            }
        }
        return "";
    }

    /** A PNG of width x height pixels, all of the one colour rgb (0xRRGGBB). */
    static byte[] png(int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void reply(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            ex.getResponseHeaders().set("Content-Type", contentType);
        }
        ex.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
        ex.close();
    }
}
