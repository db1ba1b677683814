package com.solsatra.android.GloftSMIF;

import java.util.HashMap;

/**
 * A profile's TnC texts (primary) and buy-screen texts (secondary), each keyed by language code.
 */
final class MapPair {
    public HashMap<String, String> primary;
    public HashMap<String, String> secondary;

    MapPair(HashMap<String, String> primary, HashMap<String, String> secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }
}
