/*
 * Stand-in, not project code: the game backend of the loopback StandInServer, standing in for the
 * game's own server that HestiaManager and SecureGiftRequests talk to (their url points here). Each user
 * is known by the credential in the header x-credential; user "me" in a path is that one.
 *   GET  /hestia/config               the config, with its ETag; 304 when If-None-Match is that ETag
 *   POST /hestia/device               takes the device's info
 *   GET  /hestia/profile/{user}[/{key}]   the profile (its "credential" is its owner's), or one field; 404 when none
 *   POST /hestia/profile/{user}[/{key}]   operation=set (the profile, or the field key) or merge, data=JSON
 *   DELETE /hestia/profile/{user}     removes the profile
 *   GET  /hestia/asset/{id}/etag      302 to the asset, with its ETag
 *   GET  /hestia/asset/{id}           the asset: a zip holding its index.html
 *   POST /hestia/gift                 gives the gift of an offer (offer, item and quantity, or items)
 */
package com.solsatra.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class GameBackend implements HttpHandler {
    static final String PATH = "/hestia/";
    /** The base URL HestiaManager.url takes to reach this backend. */
    public static final String URL = StandInServer.BASE + "/hestia";

    /**
     * The config the backend hands out; a test may give another. Its CRM part: the sections it
     * tracks (the CRM keeps them with its counts), one impression group (one pop-up an hour) and
     * one action, pop-up "promo" on a level up.
     */
    public static volatile String config = "{\"expiry\":\"2030-01-01 00:00:00Z\",\"game\":{},\"newsfeeds\":[],\"section_names\":[\"game\"],"
            + "\"offline_store\":{\"items\":[],\"promotion\":{\"end_date\":\"\",\"description\":\"\"}},"
            + "\"impression_groups\":[{\"name\":\"hourly\",\"limit\":[{\"max\":1,\"interval\":3600}]}],"
            + "\"actions\":[{\"id\":\"levelup_promo\",\"event_type\":\"finish_mission\",\"popup_id\":\"promo\","
            + "\"probability\":\"1\",\"impression_group\":\"hourly\",\"rules\":[{\"name\":\"level_up\"}]}]}";

    static final Map<String, JSONObject> profiles = new HashMap<String, JSONObject>();

    /** The ETag of a body: its MD5, quoted. */
    public static String etag(byte[] body) {
        try {
            return "\"" + new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)).toString(16) + "\"";
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().substring(PATH.length()).split("/");
        String method = ex.getRequestMethod();
        String credential = ex.getRequestHeaders().getFirst("x-credential");
        try {
            synchronized (profiles) {
                if (credential == null) {
                    StandInServer.reply(ex, 401, null, null);
                } else if (path[0].equals("config") && method.equals("GET")) {
                    byte[] body = config.getBytes(StandardCharsets.UTF_8);
                    String tag = etag(body);
                    ex.getResponseHeaders().set("ETag", tag);
                    if (tag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
                        StandInServer.reply(ex, 304, null, null);
                    } else {
                        StandInServer.reply(ex, 200, "application/json", body);
                    }
                } else if (path[0].equals("device") && method.equals("POST")) {
                    form(ex.getRequestBody());
                    StandInServer.reply(ex, 200, null, null);
                } else if (path[0].equals("profile") && path.length >= 2) {
                    profile(ex, method, path[1].equals("me") ? credential : path[1], path.length > 2 ? path[2] : null);
                } else if (path[0].equals("asset") && path.length >= 2 && method.equals("GET")) {
                    byte[] zip = asset(path[1]);
                    if (path.length > 2) {
                        ex.getResponseHeaders().set("ETag", etag(zip));
                        ex.getResponseHeaders().set("Location", URL + "/asset/" + path[1]);
                        StandInServer.reply(ex, 302, null, null);
                    } else {
                        StandInServer.reply(ex, 200, "application/zip", zip);
                    }
                } else if (path[0].equals("gift") && method.equals("POST")) {
                    Map<String, String> gift = form(ex.getRequestBody());
                    if (gift.get("offer") == null) {
                        StandInServer.reply(ex, 400, null, null);
                    } else {
                        StandInServer.reply(ex, 200, "application/json", new JSONObject(gift).toString().getBytes(StandardCharsets.UTF_8));
                    }
                } else {
                    StandInServer.reply(ex, 404, null, null);
                }
            }
        } catch (JSONException e) {
            StandInServer.reply(ex, 400, null, null);
        }
    }

    private static void profile(HttpExchange ex, String method, String owner, String key) throws IOException, JSONException {
        JSONObject profile = profiles.get(owner);
        if (method.equals("POST")) {
            Map<String, String> form = form(ex.getRequestBody());
            String data = form.get("data");
            if (profile == null || ("set".equals(form.get("operation")) && key == null)) {
                profile = new JSONObject();
            }
            if (key != null) {
                profile.put(key, new JSONTokener(data).nextValue());
            } else {
                JSONObject fields = new JSONObject(data);
                for (Iterator<String> i = fields.keys(); i.hasNext(); ) {
                    String name = i.next();
                    profile.put(name, fields.get(name));
                }
            }
            profiles.put(owner, profile);
            StandInServer.reply(ex, 200, null, null);
        } else if (profile == null || (key != null && !profile.has(key))) {
            StandInServer.reply(ex, 404, null, null);
        } else if (method.equals("DELETE")) {
            profiles.remove(owner);
            StandInServer.reply(ex, 200, null, null);
        } else {
            JSONObject answer = new JSONObject(profile.toString()).put("credential", owner);
            if (key != null) {
                answer = new JSONObject().put(key, profile.get(key));
            }
            StandInServer.reply(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The asset id's pop-up: a zip holding one page, whose link closes it. */
    static byte[] asset(String id) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        ZipEntry page = new ZipEntry("index.html");
        page.setTime(0L);
        zip.putNextEntry(page);
        zip.write(("<html><body><p>" + id + "</p><a href=\"exit:\">OK</a></body></html>").getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    static Map<String, String> form(InputStream in) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
