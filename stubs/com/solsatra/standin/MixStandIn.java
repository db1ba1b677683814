/*
 * Stand-in, not project code: the cross-promotion mix server, which cannot be had here, served by
 * StandInServer under /digp/. It answers the mix list in the XML that IgpXmlParser reads (four games,
 * one of them not compatible), the images the list names (plain one-colour PNGs made here), a page
 * per game, and a freemium game's file, sent in slow chunks so that its progress shows.
 */
package com.solsatra.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;

final class MixStandIn implements HttpHandler {
    /** id, name, type, list, compatible; each game has a colour of its own in its images. */
    static final String[][] GAMES = {
        { "SKYR", "Sky Race", "freemium", "normal", "1" },
        { "PUZL", "Puzzle Tower", "other", "normal", "1" },
        { "WEBG", "Web Golf", "html5", "normal", "1" },
        { "OLDG", "Old Glory", "freemium", "extra", "0" },
    };
    private static final Color[] COLORS = { new Color(0x2E7D32), new Color(0x1565C0), new Color(0xEF6C00), new Color(0x6D4C41) };
    /** A freemium file: CHUNKS chunks of CHUNK bytes, one every PAUSE ms. */
    static final int CHUNK = 4096, CHUNKS = 64, PAUSE = 25;

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        int game = indexOf(name.contains("_") ? name.substring(0, name.indexOf('_')).toUpperCase() : name.replace(".apk", ""));
        if (path.startsWith("/digp/img/") && game >= 0) {
            StandInServer.reply(ex, 200, "image/png", image(game, name));
        } else if (path.endsWith(".xml")) {
            StandInServer.reply(ex, 200, "application/xml", mix().getBytes("UTF-8"));
        } else if (path.contains("/game/") && game >= 0) {
            StandInServer.reply(ex, 200, "text/html", ("<html><body><h1>" + GAMES[game][1] + "</h1></body></html>").getBytes("UTF-8"));
        } else if (path.contains("/apk/") && game >= 0) {
            sendFile(ex);
        } else {
            StandInServer.reply(ex, 404, null, null);
        }
    }

    private static int indexOf(String id) {
        for (int i = 0; i < GAMES.length; i++) {
            if (GAMES[i][0].equals(id)) {
                return i;
            }
        }
        return -1;
    }

    static String mix() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<igp_list welcome_display=\"3\" ads_interstitial_display=\"0\" blank_display=\"0\">\n");
        for (int i = 0; i < GAMES.length; i++) {
            String[] g = GAMES[i];
            String img = StandInServer.BASE + "/digp/img/" + g[0].toLowerCase();
            xml.append("<product id=\"").append(i + 1).append("\" compatible=\"").append(g[4]).append("\">")
                    .append("<name>").append(g[1]).append("</name><igp>").append(g[0]).append("</igp>")
                    .append("<type>").append(g[2]).append("</type><list>").append(g[3]).append("</list>")
                    .append("<package_name>com.solsatra.android.").append(g[0].toLowerCase()).append("</package_name>")
                    .append("<logo>").append(img).append("_logo.png</logo><splash>").append(img).append("_splash.png</splash>")
                    .append("<screenshot>").append(img).append("_shot.png</screenshot></product>\n");
        }
        return xml.append("</igp_list>\n").toString();
    }

    /** A splash is wide, a logo small and light, a screenshot tall and dark, all in the game's colour. */
    private static byte[] image(int game, String name) throws IOException {
        Color c = COLORS[game];
        int w = 320, h = 160;
        if (name.endsWith("_logo.png")) {
            w = 160; h = 80; c = c.brighter();
        } else if (name.endsWith("_shot.png")) {
            w = 240; h = 400; c = c.darker();
        }
        return StandInServer.png(w, h, c.getRGB());
    }

    private static void sendFile(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, (long) CHUNK * CHUNKS);
        OutputStream out = ex.getResponseBody();
        try {
            byte[] chunk = new byte[CHUNK];
            for (int i = 0; i < CHUNKS; i++) {
                out.write(chunk);
                out.flush();
                Thread.sleep(PAUSE);
            }
            out.close();
        } catch (IOException | InterruptedException e) {
            // the client cancelled
        } finally {
            ex.close();
        }
    }
}
