package com.solsatra.android2d.igp;

import java.util.ArrayList;

/**
 * Each GameItem represents a short game information
 */
public final class GameItem {

    // game standard attributes
    int type = 0;				// 2 means HTML5
    String gameId = "";						// game ID (for example "MC")
    int position = 0;						// 0 for the 1st game, 1 for the 2nd and so on...

    // game additional attributes
    String url = "";
    boolean visible = false;
    /**
     * Passed to the price lookup for priced (type 1) games.
     */
    String region = "";
    /**
     * The file fields hold full URLs; the local copy is named after the last path segment.
     */
    String mainFile = "";
    String splashFile = "";
    String logoFile = "";					// not used for HTML5 games

    String extra = "";
    String extra2 = "";
    /**
     * Only group-0 items are counted and matched against the configured game IDs in
     * isListComplete.
     */
    int group = 0;	// group of games

    ArrayList<String> attributes;

    /**
     * Constructor.
     */
    public GameItem() {
        type = 0;
        gameId = "";
        position = 0;
        region = "";

        mainFile = "";
        splashFile = "";
        logoFile = "";

        extra = "";
        visible = false;
        group = 0;

        // empty attributes
        attributes = new ArrayList<String>();
    }

    /**
     * Extended constructor.
     */
    public GameItem(String GameID, int Position, int Type, String Region) {
        type = Type;
        gameId = GameID;
        position = Position;
        region = Region;

        mainFile = "";
        splashFile = "";
        logoFile = "";

        extra = "";
        visible = false;
        group = 0;  // default group
        // empty attributes
        attributes = new ArrayList<String>();
    }

    /**
     * Returns "" for an index past the end; a negative index throws.
     */
    public final String getAttribute(int attr) {
        return (attr < attributes.size()) ? attributes.get(attr) : "";
    }

}
