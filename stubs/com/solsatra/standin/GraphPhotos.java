/*
 * Stand-in, not project code: the graph photo lookup of the loopback StandInServer, standing in for the
 * graph server that FacebookManager asks for a user's picture (its graphUrl points here), and the
 * pictures themselves, which the Facebook SDK stand-in names too.
 * GET /graph/{id}?access_token=..&fields=picture.width(W).height(H) answers the picture's URL, and
 * GET /graph/{id}/picture?width=W&height=H a W x H PNG of one colour worked out from the id.
 */
package com.solsatra.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GraphPhotos implements HttpHandler {
    static final String PATH = "/graph/";
    private static final Pattern SIZE = Pattern.compile("picture\\.width\\((\\d+)\\)\\.height\\((\\d+)\\)");

    public static String pictureUrl(String id, int width, int height) {
        return StandInServer.BASE + PATH + id + "/picture?width=" + width + "&height=" + height;
    }

    /** The URL of the picture that a fields parameter such as picture.width(50).height(50) asks for, or null. */
    public static String pictureUrl(String id, String fields) {
        Matcher m = SIZE.matcher(fields);
        return m.find() ? pictureUrl(id, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))) : null;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().substring(PATH.length()).split("/");
        if (path.length == 2 && path[1].equals("picture")) {
            int width = size(ex, "width");
            int height = size(ex, "height");
            int rgb = (path[0].hashCode() * 0x9E3779B1) & 0xFFFFFF;
            StandInServer.reply(ex, 200, "image/png", StandInServer.png(width, height, rgb));
        } else if (path.length == 1 && !path[0].isEmpty()) {
            String url = pictureUrl(path[0], StandInServer.query(ex, "fields"));
            if (StandInServer.query(ex, "access_token").isEmpty()) {
                StandInServer.reply(ex, 400, "application/json",
                        "{\"error\":{\"message\":\"An access token is required\"}}".getBytes(StandardCharsets.UTF_8));
            } else {
                String body = url == null ? "{\"id\":\"" + path[0] + "\"}"
                        : "{\"id\":\"" + path[0] + "\",\"picture\":{\"data\":{\"url\":\"" + url + "\"}}}";
                StandInServer.reply(ex, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
            }
        } else {
            StandInServer.reply(ex, 404, null, null);
        }
    }

    /** A picture's width or height as the query gives it; 50 when it gives none. */
    private static int size(HttpExchange ex, String name) throws IOException {
        String value = StandInServer.query(ex, name);
        return value.isEmpty() ? 50 : Integer.parseInt(value);
    }
}
