/*
 * Checks IgpXmlParser on MIX, a two-product list that IGPTest also writes to disk. The tests check
 * how each product's tags and attributes land on GameItem fields. They check the three welcome
 * settings read from the list element's attributes. They also check what truncated XML yields.
 */
package com.solsatra.android2d.igp;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

public class IgpXmlParserTest {

    /**
     * The first product is compatible and has package, logo, splash and screenshot tags; the
     * second is incompatible and has only name, id, type and list.
     */
    static final String MIX = "<igp_list welcome_display=\"3\" ads_interstitial_display=\"0\" blank_display=\"1\">"
            + "<product id=\"1\" compatible=\"1\"><name>Sky Race</name><igp>SKYR</igp><type>freemium</type>"
            + "<list>normal</list><package_name>com.solsatra.android.skyrace</package_name>"
            + "<logo>http://127.0.0.1/mix/skyr_logo.png</logo><splash>http://127.0.0.1/mix/skyr_splash.png</splash>"
            + "<screenshot>http://127.0.0.1/mix/skyr_shot.png</screenshot></product>"
            + "<product id=\"2\" compatible=\"0\"><name>Old Puzzle</name><igp>OLDP</igp><type>html5</type>"
            + "<list>extra</list></product>"
            + "</igp_list>";

    @Test
    public void parsesEveryProductWithItsTagsMappedToTheFields() {
        ArrayList<GameItem> games = IgpXmlParser.parseProducts(MIX);
        assertEquals(2, games.size());
        GameItem first = games.get(0);
        // As the asserts below trace, the id attribute goes to extra and <name> to extra2.
        // freemium gives type 0 and html5 gives 2; normal gives group 0 and extra gives 1. <logo>
        // goes to mainFile and <screenshot> to logoFile.
        assertEquals("1", first.extra);
        assertEquals("Sky Race", first.extra2);
        assertEquals("SKYR", first.gameId);
        assertEquals(0, first.type);
        assertEquals(0, first.group);
        assertEquals("com.solsatra.android.skyrace", first.getAttribute(0));
        // The second attribute comes back as an empty string, not null.
        assertEquals("", first.getAttribute(1));
        assertEquals("http://127.0.0.1/mix/skyr_logo.png", first.mainFile);
        assertEquals("http://127.0.0.1/mix/skyr_shot.png", first.logoFile);
        GameItem second = games.get(1);
        assertEquals("OLDP", second.gameId);
        assertEquals(2, second.type);
        assertEquals(1, second.group);
        // A product with no <logo> gets an empty mainFile rather than null.
        assertEquals("", second.mainFile);
    }

    @Test
    public void welcomeSettingsComeFromTheListAndBadXmlGivesEmptyValues() {
        String[] settings = IgpXmlParser.parseWelcomeSettings(MIX);
        // The three values are welcome_display, ads_interstitial_display and blank_display, in
        // that order.
        assertEquals("3", settings[0]);
        assertEquals("0", settings[1]);
        assertEquals("1", settings[2]);
        // Truncated XML gives empty settings and no products instead of an exception.
        settings = IgpXmlParser.parseWelcomeSettings("<igp_list");
        assertEquals("", settings[0]);
        assertEquals(0, IgpXmlParser.parseProducts("<igp_list").size());
        // Parsing MIX again still gives two products, so the failed parse left nothing that
        // changes later results.
        assertEquals(2, IgpXmlParser.parseProducts(MIX).size());
    }
}
