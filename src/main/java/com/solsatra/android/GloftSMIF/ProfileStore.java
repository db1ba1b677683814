/*
 * Loads carrier billing profiles for an unlock purchase from a server feed, a cached copy of that
 * feed, or bundled resources, and answers lookups for the current profile, per-country carriers
 * and localized texts. loadProfilesFromServer sends a BillingClient request, polls until it
 * finishes, parses the body into standard, promo, club or wallet profiles and picks one as
 * current; each failure falls back to loadProfilesFromCache when a cached body exists, else to
 * loadProfilesFromData. The DIGP loaders follow the same pattern for a single digpProfile. Lookup
 * tables come from loadProfileKeys, loadTnCTexts and loadProfileTexts, which must run before their
 * getters. SmsModel statics both steer these methods and are written by them.
 */
package com.solsatra.android.GloftSMIF;

import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public final class ProfileStore {

    /**
     * Request target for the profile feed when SmsModel.digpEnabled is false, and for both DIGP
     * loaders in every mode; it is public and static, so a change here is seen by every caller.
     */
    public static String url = "https://unlock.example/android/unlock/android_2d.php";

    /**
     * Used instead of url by loadProfilesFromServer and loadProfilesSilently when
     * SmsModel.digpEnabled is true; the DIGP loaders never read it.
     */
    static String promoUrl = "https://unlock.example/android/unlock/android_2d_pp.php";

    /**
     * Profile id (property 0, slot 0) to profile. loadProfilesFromData replaces it with every
     * default bundled profile, while the server and cache loaders replace it with a map holding
     * only the chosen current profile. It stays null until one of them runs; getProfileIds,
     * getProfileList and getCurrentProfile log and return null in that state.
     */
    private HashMap<String, SmsProfile> profiles;
    /**
     * Filled by loadTnCTexts: profile id to a MapPair whose primary map holds terms text and whose
     * secondary map holds buy-screen text, each keyed by the language tag written in the resource.
     * The entry under "0" is the default both text getters fall back to.
     */
    private HashMap<String, MapPair> tncTexts;
    /**
     * Slot 0 of the parsed feed in promo mode, or the carrier's type-0 id from the profiles map in
     * loadProfilesFromData; setStandardProfile also writes it but ignores null.
     */
    private SmsProfile standardProfile = null; // for dynamic profile
    /**
     * Built by loadProfileKeys: each single MCC maps to the whole profilesMap line that lists it,
     * so one line is stored under several keys, and a later line listing the same MCC replaces an
     * earlier one.
     */
    private HashMap<String, String> profileKeys;
    /**
     * Built by loadProfileTexts: the first ';' field of each profileTexts line maps to the whole
     * line with every '|' removed; getProfileText parses the rest on each call.
     */
    private HashMap<String, String> profileTexts;

    /**
     * Written only through setCurrentProfile; getCurrentProfile restores it from the saved
     * preference while it is still null.
     */
    private SmsProfile currentProfile;
    /**
     * Parse slot 1 in promo mode, or the carrier's type-1 id in loadProfilesFromData; it becomes
     * current only while SmsModel.isPromoState is set.
     */
    private SmsProfile promoProfile = null; // for dynamic profile
    /**
     * Parse slot 2, read only when SmsModel.autoSelect is set, or the carrier's type-2 id from the
     * profiles map; with autoSelect off the server loader leaves any earlier value in place.
     */
    SmsProfile glclubProfile = null; // for dynamic profile automatic mode

    /**
     * Changed only by setDigpProfile, which skips null, so a DIGP load that yields nothing keeps
     * the last profile set. getCurrentProfile can return it without making it current.
     */
    SmsProfile digpProfile = null; // for DIGP id
    /**
     * Parse slot 3 when promo mode is off; whenever it is non-null its properties are copied into
     * PromoConfig.
     */
    SmsProfile walletProfile = null; // for wallet id

    /**
     * Read through getFallbackProfile; setFallbackProfile skips null, so once set it is never
     * cleared here.
     */
    private SmsProfile fallbackProfile = null;
    /**
     * Set through setBackupProfile, which skips null, and read through getBackupProfile; no loader
     * in this class touches it.
     */
    private SmsProfile backupProfile = null; // for Dynamic profile

    /* package */
    static boolean isEmptyString(String str) {
        // The trim test alone covers the empty case, but the earlier length test short-circuits
        // before trim runs. The literal match is case-sensitive, so "null" counts as empty while
        // "NULL" does not, and "  " trims to zero length and counts as empty.
        return str == null || str.length() == 0 || str.equals("null") || (str.trim()).length() == 0;
    }

    /**
     * Membership is by id (property 0, slot 0) compared case-insensitively, not by reference, so
     * distinct objects with ids "A1" and "a1" count as the same. A null profile returns false
     * without scanning; null list entries are skipped. When the profile is non-null the list
     * itself must be non-null.
     */
    private static boolean containsProfile(ArrayList<SmsProfile> list, SmsProfile profile) {
        boolean isExisted = false;
        AppUtils.log(" list = null? " + (list == null));
        if (profile != null) {
            for (SmsProfile p : list) {
                AppUtils.log(" p = null? " + (p == null));
                if (p != null && p.getPropertyValue(0, 0).equalsIgnoreCase(profile.getPropertyValue(0, 0))) {
                    isExisted = true;
                    break;
                }
            }
        } else {
            AppUtils.log(" profile = null? " + (profile == null));
        }
        return isExisted;
    }

    /**
     * Linear, case-insensitive scan; every element must be non-null because equalsIgnoreCase is
     * called on it, while a null str simply never matches.
     */
    private static boolean containsIgnoreCase(ArrayList<String> list, String str) {
        boolean isExisted = false;
        for (String s : list) {
            if (s.equalsIgnoreCase(str)) {
                isExisted = true;
                break;
            }
        }
        return isExisted;
    }

    /**
     * profileKeys holds one MCC per key, so a compound value such as "208|310" is looked up by its
     * first part, "208". MCC must be non-null; an unknown MCC gives null.
     */
    private String getProfileKeyValue(String MCC) {
        String profileKeyValue = null;
        int index = MCC.indexOf("|");
        if (index == -1) {
            profileKeyValue = profileKeys.get(MCC);
        } else {
            profileKeyValue = profileKeys.get(MCC.substring(0, index));
        }
        return profileKeyValue;
    }

    /**
     * A null profile only logs, leaving the previous DIGP profile in place; every DIGP loader sets
     * its result through here.
     */
    private void setDigpProfile(SmsProfile profile) {
        if (profile == null) {
            AppUtils.log("DIGP profile is null");
        } else {
            AppUtils.log("set DIGP profile id = " + profile.getPropertyValue(0, 0));
            this.digpProfile = profile;
        }
    }

    /**
     * Property 6 counts as set when it is non-null, non-empty and not "null" in any letter case;
     * unlike isEmptyString, a whitespace-only value passes. getProfileText uses the answer to
     * choose "psms" rather than "http" text variants.
     */
    public static boolean isUsableProfile(SmsProfile profile) {
        boolean result = false;
        if (profile != null && profile.getPropertyValue(6, 0) != null && !profile.getPropertyValue(6, 0).equalsIgnoreCase("") && !profile.getPropertyValue(6, 0).equalsIgnoreCase("null")) {
            result = true;
        }
        return result;
    }

    /**
     * separator is a regular expression handed to String.split, so '|' must be passed as "\\|".
     * Example: containsToken("208|310", "310", "\\|") splits into "208" and "310" and returns true
     * on the second. Tokens compare case-insensitively. The whole-string comparison runs only when
     * split returns no tokens, as for a string made only of separators.
     */
    private static boolean containsToken(String string, String token, String separator) {
        boolean found = false;
        if (string == null || token == null) {
            return found;
        } else {
            String[] tokens = string.split(separator);
            if (tokens != null && tokens.length != 0) {
                for (int i = 0; i < tokens.length; i++) {
                    String localToken = tokens[i];
                    if (localToken.equalsIgnoreCase(token)) {
                        return true;
                    }
                }
                return found;
            } else {
                return string.equalsIgnoreCase(token);
            }
        }
    }

    /**
     * True while a TnB or DIGP profile loader runs; each sets its flag before it starts and clears
     * it when it ends.
     */
    public static boolean isParsing() {
        // Only reads SmsModel flags; no method of this class sets either one.
        return SmsModel.digpLoadPending || SmsModel.isSmsDelivered;
    }

    /**
     * Returns 1 while the promo state is active, 0 otherwise.
     */
    public static int getPromoFlag() {
        // Both flags must hold: isPromoState with digpEnabled off still yields 0.
        int cpromoFlag = 0;
        if (SmsModel.digpEnabled && SmsModel.isPromoState) {
            cpromoFlag = 1;
        }
        return cpromoFlag;
    }

    /** Loads the first embedded default profile that matches the current carrier. */
    public static SmsProfile loadEmbeddedProfile() {
        // Walks the bundled profile lines, skips ids outside DefaultProfiles, parses each
        // remaining line into a fresh SmsProfile and returns the first whose property 3 passes
        // SmsModel.carrierMatches; nothing is stored in the profiles map. The header and property
        // 6 checks below bump shared counters for every line parsed, matching or not, so each call
        // adds to them again. Returns null when the resource is missing or no line matches.
        AppUtils.log("********* SMSProfileManager: load profile follow MCC & MNC from Embeed List *********");

        // parsed as an array of strings
        String[] profiles;
        if (SmsModel.digpEnabled) {
            // Promo mode reads the promo resource; both resources share the line format parsed
            // below.
            profiles = AppUtils.readStringArray("profilesPromo", "UTF-8", "\n");
        } else {
            profiles = AppUtils.readStringArray("profiles", "UTF-8", "\n");
        }

        // loadProfilesFromCache uses the result of this method without a null check in its
        // language branch, so that branch needs the resource and a matching line.
        if (profiles == null) {
            if (SmsModel.digpEnabled) {
                AppUtils.log("profilesPromois null");
            } else {
                AppUtils.log("profilesis null");
            }
            return null;
        }

        // DefaultProfiles is a ';'-separated id list; a list of exactly one "0" admits every
        // profile line, otherwise a line is parsed only when its id equals an entry exactly.
        String[] defaultProfiles = AppUtils.readStringArray("DefaultProfiles", "UTF-8", ";");

        boolean validProfile = false;
        SmsProfile smsProfile = null;
        for (int i = 0; i < profiles.length; i++) {
            int index = 0, last_index = 0;
            // Every line needs at least one ';': without one indexOf returns -1 and substring
            // throws, which this method does not catch.
            index = profiles[i].indexOf(";", last_index);
            String id = profiles[i].substring(last_index, index);

            // filter to see if the profile belongs to the default profiles list
            if (defaultProfiles.length == 1 && defaultProfiles[0].equals("0")) {
                // all profiles are default
                validProfile = true;
            } else {
                validProfile = false;

                int size = defaultProfiles.length;
                for (int j = 0; j < size; j++) {
                    if (defaultProfiles[j].equals(id)) {
                        // profile is a default profile
                        validProfile = true;
                        break;
                    }
                }
            }

            if (!validProfile) {
                continue;
            }
            smsProfile = null;
            last_index = 0;
            // Field x is the text from just past separator x-1 up to separator x, so each of the
            // PROFILE_MAX fields, the last included, must be closed by ';'. Example: "12;a;b;"
            // yields fields "12", "a" and "b".
            for (int x = 0; x < SmsProfile.PROFILE_MAX; x++) {
                index = profiles[i].indexOf(";", last_index);
                String line = profiles[i].substring(last_index, index);

                // Field 0 is the profile id, so the SmsProfile exists before any later field is
                // stored into it.
                if (x == 0) {
                    smsProfile = new SmsProfile(line);
                } else if (x == 2) {
                    int firstpos, secondpos, thirdpos;
                    String[] headerTmp = {null, null, null, null, null};
                    firstpos = line.indexOf('(');
                    if (firstpos != -1) {
                        secondpos = line.indexOf(':', firstpos);
                        thirdpos = secondpos + 1;
                        String desc = line.substring(0, firstpos);
                        String MCC = line.substring(firstpos + 1, secondpos);
                        // Exactly two characters are taken for the country code; the following ':'
                        // search starts at the code, so a longer code is cut to two while op and
                        // name are still found.
                        String cCode = line.substring(thirdpos, thirdpos + 2);
                        String cName = null;
                        String op = null;

                        secondpos = line.indexOf(':', thirdpos) + 1;
                        thirdpos = line.indexOf(':', secondpos);
                        if (thirdpos != -1) {
                            op = line.substring(secondpos, thirdpos);
                            cName = line.substring(thirdpos + 1, line.indexOf(')', thirdpos + 1));
                        }
                        headerTmp[0] = desc;
                        headerTmp[1] = MCC;
                        headerTmp[2] = cCode;
                        headerTmp[3] = op;
                        headerTmp[4] = cName;
                    } else {
                        // Without '(' the whole field becomes the description and the other four
                        // header slots stay null.
                        headerTmp[0] = line;
                    }
                    smsProfile.setProperties(2, headerTmp);
                    // Exact literal matches on the raw header bump shared counters in SmsModel and
                    // SMS; they run once per parsed profile, not once per call.
                    if (line.equals("s_isTurkey(90:TR)")) {
                        SmsModel.smsRetries++;
                    }
                    if (line.equals("s_isSFR(33:FR)")) {
                        SMS.smsState++;
                    }
                } else if (x == 6) {
                    // A property 6 value of exactly "WAP" bumps SmsModel.carrierRank before the
                    // value is stored.
                    if (line.equals("WAP")) {
                        SmsModel.carrierRank++;
                    }
                    smsProfile.setProperty(6, line);
                } else if (x == 14) {
                    line = profiles[i].substring(last_index, index);

                    // The inner scan reuses last_index as a cursor within the field, which is why
                    // the step after this branch advances from index, the field's end in the full
                    // line, rather than from last_index.
                    last_index = 0;

                    String[] language = {"", "", "", "", "", "", "", ""};
                    int expired = 0;
                    // Segments are read in order, and the loop exits as soon as a segment has no
                    // following "||".
                    do {
                        expired = line.indexOf(";", last_index);
                        // A field never contains ';', since it was cut at one, so only the length
                        // test matters: an empty field leaves every slot "".
                        if (expired != -1 || last_index < line.length()) {

                            expired = line.indexOf("||", last_index);

                            String info = null;
                            if (expired >= 0) {
                                info = line.substring(last_index, expired);
                            } else {
                                info = line.substring(last_index);
                            }
                            // When '[' is present a ']' must follow it, or substring receives -1
                            // and throws; without '[' slots 0 and 1 stay "".
                            int f = info.indexOf('[');

                            if (f != -1) {
                                int l = info.indexOf(']', f);
                                language[0] = info.substring(f + 1, l);
                                language[1] = info.substring(l + 1, info.length());
                            }
                            if (expired == -1) {
                                break;
                            }

                            // expired and last_index are set together to the start of the next
                            // segment; last_index then moves on to the following "||", so the
                            // segment is the text between them.
                            expired = last_index = expired + 2;
                            last_index = line.indexOf("||", last_index);
                            if (last_index < 0) {
                                language[2] = line.substring(expired);
                            } else {
                                language[2] = line.substring(expired, last_index);
                            }
                            if (last_index < 0) {
                                break;
                            }

                            expired = last_index = last_index + 2;
                            last_index = line.indexOf("||", last_index);
                            if (last_index < 0) {
                                language[3] = line.substring(expired);
                            } else {
                                language[3] = line.substring(expired, last_index);
                            }
                            if (last_index < 0) {
                                break;
                            }

                            expired = last_index = last_index + 2;
                            last_index = line.indexOf("||", last_index);
                            if (last_index < 0) {
                                language[4] = line.substring(expired);
                            } else {
                                language[4] = line.substring(expired, last_index);
                            }
                            if (last_index < 0) {
                                break;
                            }

                            expired = last_index = last_index + 2;
                            last_index = line.indexOf("||", last_index);
                            if (last_index < 0) {
                                language[5] = line.substring(expired);
                            } else {
                                language[5] = line.substring(expired, last_index);
                            }
                            if (last_index < 0) {
                                break;
                            }

                            expired = last_index = last_index + 2;
                            last_index = line.indexOf("||", last_index);
                            if (last_index < 0) {
                                language[6] = line.substring(expired);
                            } else {
                                language[6] = line.substring(expired, last_index);
                            }
                            if (last_index < 0) {
                                break;
                            }

                            last_index = last_index + 2;
                            expired = line.indexOf("||", last_index);
                            if (expired < 0) {
                                language[7] = line.substring(last_index);
                            } else {
                                language[7] = line.substring(last_index, expired);
                            }
                            if (expired < 0) {
                                break;
                            }
                        } else {
                            break;
                        }
                    } while (true);

                    // Stored as a whole array so property 14 keeps its slot order: code first,
                    // then the text segments.
                    smsProfile.setProperties(14, language);
                } else {
                    smsProfile.setProperty(x, line);
                }
                // Moves past the ';' that closed this field.
                last_index = index + 1;
            }

            // Errors from carrierMatches are logged and the scan goes on to the next line instead
            // of ending the search.
            try {

                if (SmsModel.carrierMatches(smsProfile.getPropertyValue(3, 0))) {
                    return smsProfile;
                }
            } catch (Exception e) {
                AppUtils.log(e);
            }
        }

        return null;
    }

    /*
     * cache method
     */
    public static void loadProfilesFromCache() {
        // Rebuilds state from the body SmsModel cached after an earlier server load, parsing the
        // same slots as the server path. It works on SmsModel.profileManager rather than on any
        // receiver, replaces its map with only the chosen current profile, makes that profile
        // current and writes the body back to the cache. When the cached language code differs
        // from the device language outside promo mode, the first listed profile's language block
        // is rebuilt from TnC or bundled texts.
        SmsProfile currProfile = null;
        AppUtils.log("********* SMSProfileManager: loadProfiles from cached *********");
        ProfileStore profileManager = SmsModel.profileManager;

        // getCachedProfile returns the raw body stored by saveCachedProfile, so the slot layout
        // matches the server response.
        String profile = SmsModel.getCachedProfile();
        AppUtils.log("initDynamicProfile()");

        if (SmsModel.digpEnabled) {
            // Slots follow the server feed: 0 standard, 1 promo, 2 club (only with autoSelect), 3
            // wallet (only outside promo mode).
            profileManager.promoProfile = AppUtils.parseProfile(profile, 1);
            profileManager.standardProfile = AppUtils.parseProfile(profile, 0);
            if (SmsModel.autoSelect) {

                profileManager.glclubProfile = AppUtils.parseProfile(profile, 2);
            }
            AppUtils.log("currentProfileStandard == null? " + String.valueOf((profileManager.standardProfile == null)));
            AppUtils.log("currentProfilePromo == null? " + String.valueOf((profileManager.promoProfile == null)));
            // Promo state picks the promo profile as current, otherwise the standard one.
            if (SmsModel.isPromoState) {
                currProfile = profileManager.promoProfile;
            } else {
                currProfile = profileManager.standardProfile;
            }
        } else {
            // Outside promo mode slot 0 is current and slot 3, when present, feeds PromoConfig.
            currProfile = AppUtils.parseProfile(profile, 0);
            profileManager.walletProfile = AppUtils.parseProfile(profile, 3);
            if (profileManager.walletProfile != null) {
                AppUtils.log("PROFILE_WALLET_ID " + profileManager.walletProfile.getPropertyValue(0, 0));
                AppUtils.log("PRICE " + profileManager.walletProfile.getPropertyValue(5, 0));
                AppUtils.log("MERCHANTID " + profileManager.walletProfile.getPropertyValue(9, 0));
                AppUtils.log("MERCHANTKEY loaded");
                AppUtils.log("FURL " + profileManager.walletProfile.getPropertyValue(7, 0));
                AppUtils.log("SURL " + profileManager.walletProfile.getPropertyValue(8, 0));
                // The PromoConfig copy uses the same property mapping as loadProfilesFromServer: 0
                // image, 5 percent text, 9 label, 10 title, 7 subtitle, 8 description; keep the
                // two copies in step.
                PromoConfig.promoImage = profileManager.walletProfile.getPropertyValue(0, 0);
                PromoConfig.promoPercentText = profileManager.walletProfile.getPropertyValue(5, 0);
                PromoConfig.promoLabel = profileManager.walletProfile.getPropertyValue(9, 0);
                PromoConfig.promoTitle = profileManager.walletProfile.getPropertyValue(10, 0);
                PromoConfig.promoSubtitle = profileManager.walletProfile.getPropertyValue(7, 0);
                PromoConfig.promoDescription = profileManager.walletProfile.getPropertyValue(8, 0);
            }
        }

        new StringBuilder(" is profile == null? ").append(currProfile == null);

        // store in HashMap too
        profileManager.profiles = new HashMap<String, SmsProfile>();
        // currProfile must be non-null here; an empty or unparseable cache throws
        // NullPointerException at this insert, and this method does not catch it.
        profileManager.profiles.put(currProfile.getPropertyValue(0, 0), currProfile);

        // A sent SMS with the game still locked sets buyConfirmNeeded and reloads the bundled
        // profiles, replacing the one-entry map just built; with price updates allowed it also
        // marks the offer expired and loads the TnC texts that the language branch below reads.
        if (AppUtils.getBoolean("PREFERENCES_SMS_WAS_SENT", false) && !AppUtils.getBoolean("PREFERENCES_GAME_UNLOCKED")) {
            // User has sent the SMS and the product is still locked
            // Stop prompting the SMS request

            SmsModel.buyConfirmNeeded = true;

            profileManager.loadProfilesFromData();
            if (SmsModel.isPriceUpdateAllowed) {
                SmsModel.isOfferExpired = true;

                profileManager.loadTnCTexts();
            }
        }

        // try to parse saved
        AppUtils.log("Save wrapper language in initDynamicProfile 1: " + SMSLocaleManager.getOriginalLocale().getLanguage());
        // The device's original locale language is saved on every cache load, whatever the cached
        // profile holds.
        AppUtils.savePreference("PREFERENCES_SELECTED_LANGUAGE", SMSLocaleManager.getOriginalLocale().getLanguage());

        // save current profile Id
        AppUtils.log(" setCurrentProfile initDynamicProfile");
        // The current profile is set and the unchanged body saved again, so later fallbacks still
        // find it.
        profileManager.setCurrentProfile(currProfile);
        SmsModel.saveCachedProfile(profile);

        AppUtils.log(" cache language  " + SmsModel.profileManager.getProfileList().get(0).getPropertyValue(14, 0));
        AppUtils.log(" game language  " + SMSLocaleManager.getOriginalLocale().getLanguage());
        // Slot 0 of property 14 holds a language code. The list's first profile is the current one
        // while the map has a single entry, but after the bundled reload above it is whichever
        // entry getProfileList yields first.
        String cachedLanguage = SmsModel.profileManager.getProfileList().get(0).getPropertyValue(14, 0);
        // Only outside promo mode, and only when the cached language differs from the device
        // language, are the first profile's language texts rebuilt.
        if (!(cachedLanguage.equalsIgnoreCase(SMSLocaleManager.getOriginalLocale().getLanguage())) && !SmsModel.digpEnabled) {
            // if language is not found, then using the embeed profile text

            SmsProfile embeedProfile = loadEmbeddedProfile();
            // n tracks the next free slot; it ends at 8, matching the array length.
            int n = 0;
            String[] languages = {"", "", "", "", "", "", "", ""};

            // With an expired offer under price updates, the first three slots come from the TnC
            // tables: the language code (SmsModel.languageCode, or the device language when
            // empty), the terms text and the buy text, with "<formatted_price>" replaced by
            // property 4. Example: property 4 "1.99" turns "Pay <formatted_price>" into "Pay
            // 1.99". Both texts must be found, since replace is called on them.
            if (SmsModel.isPriceUpdateAllowed && SmsModel.isOfferExpired) {
                String language_code = SmsModel.languageCode;
                if (SmsModel.languageCode == null || SmsModel.languageCode.equalsIgnoreCase("")) {
                    language_code = SMSLocaleManager.getOriginalLocale().getLanguage();
                }

                String idProfile = SmsModel.profileManager.getProfileList().get(0).getPropertyValue(0, 0);
                String description = SmsModel.profileManager.getTnCText(idProfile, language_code);
                String message = SmsModel.profileManager.getBuyScreenText(idProfile, language_code);
                String formated_price = SmsModel.profileManager.getProfileList().get(0).getPropertyValue(4, 0);
                if (formated_price != null) {
                    if (!formated_price.equalsIgnoreCase("")) {
                        description = description.replace("<formatted_price>", formated_price);
                        message = message.replace("<formatted_price>", formated_price);
                    }
                }
                languages[n++] = language_code;
                languages[n++] = description;
                languages[n++] = message;

            } else {
                // Otherwise slots 0 to 2 are copied from the bundled profile that matches the
                // carrier, so loadEmbeddedProfile must return non-null here.
                languages[n++] = embeedProfile.getPropertyValue(14, 0);
                languages[n++] = embeedProfile.getPropertyValue(14, 1);
                languages[n++] = embeedProfile.getPropertyValue(14, 2);

            }
            // Slot 3 always comes from the bundled profile, while slots 4 to 7 keep the current
            // profile's own values.
            languages[n++] = embeedProfile.getPropertyValue(14, 3);
            languages[n++] = ((SmsModel.profileManager.getCurrentProfile())).getPropertyValue(14, 4);
            languages[n++] = ((SmsModel.profileManager.getCurrentProfile())).getPropertyValue(14, 5);
            languages[n++] = ((SmsModel.profileManager.getCurrentProfile())).getPropertyValue(14, 6);
            languages[n++] = ((SmsModel.profileManager.getCurrentProfile())).getPropertyValue(14, 7);
            AppUtils.log("CachedProfileLanguages leng = " + n);
            for (int i = 0; i < n; i++) {
                AppUtils.log("i = " + i + " " + languages[i]);
            }
            (SmsModel.profileManager.getProfileList().get(0)).setProperties(14, languages);

        }

        // make sure that price & texts will be loaded from cached data
        SmsModel.forceDefaultTexts = true;
    }

    /**
     * The code is normalized first: shorter than two characters becomes "en", longer is cut to two
     * ("pt-BR" to "pt"), then lowercased, with "in" mapped to "id" and "ec" to "le". The profile's
     * terms map is tried with that code; a missing "le" tries "es" and returns it directly, any
     * other miss tries "en". If the profile has no entry or still no text, profile "0" is tried
     * with the code, then "en". Example: "EC" becomes "le", and with no "le" text the profile's
     * "es" text is returned.
     */
    public final String getTnCText(String profileId, String languageCode) {
        // languageCode must be non-null, and tncTexts must be loaded and hold a "0" entry whenever
        // the default path is reached, or the lookups throw.
        if (languageCode.length() < 2) {
            languageCode = "en";
        }
        if (languageCode.length() > 2) {
            languageCode = languageCode.substring(0, 2);
        }
        languageCode = languageCode.toLowerCase();

        if (languageCode.equalsIgnoreCase("in")) {
            // fix for Indonesian language code
            languageCode = "id";
        }
        if (languageCode.equalsIgnoreCase("ec")) {
            // fix for Ecuador language
            languageCode = "le";
        }

        String text = null;

        // A profile whose primary map is null is treated like a missing profile and falls through
        // to the default.
        MapPair p = tncTexts.get(profileId);
        if (p != null && p.primary != null) {
            text = p.primary.get(languageCode);
            if (text == null) {
                if (languageCode.equalsIgnoreCase("le")) {
                    // fix for LatAm language
                    text = p.primary.get("es");
                    if (text != null) {
                        return text;
                    }
                }

                // get english version
                text = p.primary.get("en");
            }
        }

        // else use default text (profile 0)
        if (text == null) {
            // The default path does not try "es" for "le"; it goes straight from the code to "en".
            text = tncTexts.get("0").primary.get(languageCode);
            if (text == null) {
                text = tncTexts.get("0").primary.get("en");
            }
        }
        return text;

    }

    /**
     * Same normalization and fallback order as getTnCText, but reads the secondary map, filled
     * from the resource's buyscreen lines.
     */
    public final String getBuyScreenText(String profileId, String languageCode) {
        if (languageCode.length() < 2) {
            languageCode = "en";
        }
        if (languageCode.length() > 2) {
            languageCode = languageCode.substring(0, 2);
        }
        languageCode = languageCode.toLowerCase();
        if (languageCode.equalsIgnoreCase("in")) {
            // fix for Indonesian language code
            languageCode = "id";
        }
        if (languageCode.equalsIgnoreCase("ec")) {
            // fix for Ecuador language
            languageCode = "le";
        }

        String text = null;

        MapPair p = tncTexts.get(profileId);
        if (p != null && p.secondary != null) {
            text = p.secondary.get(languageCode);
            if (text == null) {
                if (languageCode.equalsIgnoreCase("le")) {
                    // fix for LatAm language
                    text = p.secondary.get("es");
                    if (text != null) {
                        return text;
                    }
                }

                // get english version
                text = p.secondary.get("en");
            }

        }

        // else use default text (profile 0)
        if (text == null) {
            // Profile "0" must exist once the profile's own lookup fails, as in getTnCText.
            text = tncTexts.get("0").secondary.get(languageCode);
            if (text == null) {
                text = tncTexts.get("0").secondary.get("en");
            }
        }
        return text;

    }

    // set current profile
    public final boolean setCurrentProfile(SmsProfile profile) {
        // Returns true only when given null, which leaves the current profile unchanged; otherwise
        // stores the profile, saves its id under PREFERENCES_SELECTED_PROFILE and returns false.
        // The loaders in this class ignore the result.
        boolean status = false;

        if (profile == null) {
            AppUtils.log("setCurrentProfile(): Not a valid key or SMSProfile");
            status = true;
        } else {
            AppUtils.log("setCurrentProfile(): profile id: " + profile.getPropertyValue(0, 0));
            if (!SmsModel.digpEnabled) {
                // get the default language
                AppUtils.log("getProperty(SMSProfile.PROFILE_LANGUAGES, SMSLanguage.LANGUAGE_CODE) " + profile.getPropertyValue(14, 0));
            }
            this.currentProfile = profile;

            // The saved id is the key getCurrentProfile reads back to recover the selection from
            // the profiles map.
            AppUtils.savePreference("PREFERENCES_SELECTED_PROFILE", currentProfile.getPropertyValue(0, 0));
        }

        // Stays false for every non-null profile.
        return status;
    }

    // get the country codes of the loaded profiles
    public final String[] getProfileIds(int profileType, int MCC_level) {
        // Collects property 2, slot 2 of every loaded profile; for bundled profiles that slot is
        // the two-character country code cut from the header. Order follows HashMap iteration, and
        // a code repeats once per profile that carries it.
        String[] profilesList = null;
        if (profiles == null) {
            AppUtils.log("getProfilesList(): mapProfiles is null, are you calling ProfilesManager.loadProfiles() first?");
        } else {
            Iterator<String> it = profiles.keySet().iterator();
            String key;
            Vector<String> vector = new Vector<String>();
            while (it.hasNext()) {
                key = null;
                key = (String) it.next();
                SmsProfile p = profiles.get(key);
                vector.add(p.getPropertyValue(2, 2));
            }
            profilesList = new String[vector.size()];
            vector.copyInto(profilesList);
        }
        // Null, not an empty array, when no profiles have been loaded.
        return profilesList;
    }

    // get a carrier profile id reading from profiles map
    public final String getProfileIdForCarrier(String profileKey, String mnc, int profileType) {
        // profileKey picks the profilesMap line; its third ';' field is a '~'-separated list of
        // entries "name<ex1|ex2>id0|id1|id2". An entry matches when one of its '|' exceptions
        // equals profileKey followed by mnc, and the id at position profileType is returned.
        // Example: profileKey "208", mnc "01" and entry "Op<20801|20802>15|16|17" give "16" for
        // type 1. Parse errors, such as a missing '<', a short id list or unloaded profileKeys,
        // are swallowed and null returned, as for a type other than 0, 1 or 2.
        String carrierProfileId = null;
        try {
            String mcc_Profile_indexes = getProfileKeyValue(profileKey);
            if (mcc_Profile_indexes != null) {
                String data[] = mcc_Profile_indexes.split(";");
                // The line is found by the part of profileKey before any '|', while the exception
                // match below uses the full profileKey.
                String pIndexes[] = data[2].split("~");

                for (int i = 0; i < pIndexes.length; i++) {
                    // The exceptions are the text between the first '<' and the first '>', split
                    // on '|'.
                    String pExceceptions[] = (pIndexes[i].substring(pIndexes[i].indexOf("<") + 1, pIndexes[i].indexOf(">"))).split("\\|");
                    int exSize = pExceceptions.length;
                    for (int j = 0; j < exSize; j++) {
                        if (pExceceptions[j].equals(profileKey + mnc)) {
                            if (profileType == 0) {
                                return pIndexes[i].substring(pIndexes[i].indexOf(">") + 1).split("\\|")[0];
                            } else if (profileType == 1) {
                                return pIndexes[i].substring(pIndexes[i].indexOf(">") + 1).split("\\|")[1];
                            } else if (profileType == 2) {
                                return pIndexes[i].substring(pIndexes[i].indexOf(">") + 1).split("\\|")[2];
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
        }
        return carrierProfileId;
    }

    /**
     * Dynamic profile
     *
     * @param standardProfile
     */
    public final void setStandardProfile(SmsProfile standardProfile) {
        // Null is ignored, so the previous standard profile stays.
        if (standardProfile != null) {
            AppUtils.log(" setStandardProfile " + standardProfile.getPropertyValue(0, 0));
            this.standardProfile = standardProfile;
        }
    }

    /**
     * Requests the profiles from the server, falling back to the cached or
     * embedded profiles on failure.
     *
     * @return true when the online profile was loaded
     */
    public final boolean loadProfilesFromServer(BillingClient player) {
        // The request is sent, then isPending is polled every 10 ms until it clears, with no limit
        // on the wait, so the calling thread blocks. Returns true only when a non-empty body is
        // parsed; every other path, including any exception, loads the cached feed when SmsModel
        // has one, else the bundled profiles, and returns false. Whenever a fallback runs with
        // price updates allowed, isOfferExpired is set and loadTnCTexts is called.
        boolean status = true;
        // reset the offer state before loading
        if (SmsModel.isPriceUpdateAllowed) {
            // Cleared first so that, after the call, a true isOfferExpired means this run loaded
            // the bundled TnC texts; every assignment of true below is paired with loadTnCTexts.
            SmsModel.isOfferExpired = false;
        }

        try {
            AppUtils.log("********* SMSProfileManager: loadProfiles from server *********");
            // request profiles from server
            AppUtils.log("********* SMSProfileManager: loadProfiles: send profile request");

            // Promo mode requests the promo feed, whose body carries the promo and club slots
            // parsed below.
            if (SmsModel.digpEnabled) {
                player.sendRequest(promoUrl, true);
            } else {
                player.sendRequest(url, true);
            }
            AppUtils.log("********* SMSProfileManager: loadProfiles: Profile request sent");

            while (player.isPending()) {
                Thread.sleep(10);
            }

            // An error response takes the cache-then-bundled fallback; in the cache branch the TnC
            // texts load before the cache, in the bundled branch after the profiles.
            if (player.getResponse().hasError) {
                // if error connecting when load from DB -> from
                // local-cache->from embedded data
                AppUtils.log(" ********* SMSProfileManager: Error when get online feed xplayer = " + player);
                if (SmsModel.hasCachedProfile()) {
                    AppUtils.log(" ********* SMSProfileManager: try to get cache profile");
                    // get cache price & texts
                    if (SmsModel.isPriceUpdateAllowed) {
                        SmsModel.isOfferExpired = true;
                        loadTnCTexts();
                    }

                    // load cached profile from local-cache
                    loadProfilesFromCache();

                } else {
                    AppUtils.log(" ********* SMSProfileManager: Use embeed profile");
                    // load profile from embedded data
                    loadProfilesFromData();

                    // get embedded price & texts
                    if (SmsModel.isPriceUpdateAllowed) {
                        SmsModel.isOfferExpired = true;
                        loadTnCTexts();
                    }
                }
                status = false;
            } else {
                // parse the response and set currentProfile
                String profile = player.getResponseBody();
                // A null body goes to the outer else and an empty one to the inner else; both fall
                // back the same way as an error response.
                SmsProfile currProfile = null;

                if (profile != null) {

                    if (profile == null || profile.length() > 0) {
                        AppUtils.log("1 ********* SMSProfileManager: parse response");

                        // Promo mode parses slots 1, 0 and, with autoSelect, 2. The standard
                        // profile must parse, since its id is logged below; a null there throws
                        // into the catch, which falls back.
                        if (SmsModel.digpEnabled) {
                            promoProfile = AppUtils.parseProfile(profile, 1);
                            if (promoProfile != null) {
                                AppUtils.log("currentProfilePromo: " + promoProfile.getPropertyValue(0, 0));
                            }
                            standardProfile = AppUtils.parseProfile(profile, 0);
                            if (SmsModel.autoSelect) {
                                glclubProfile = AppUtils.parseProfile(profile, 2);
                            }
                            if (glclubProfile != null) {
                                AppUtils.log("currentProfileGlclub: " + glclubProfile.getPropertyValue(0, 0));
                            }
                            AppUtils.log("currentProfileStandard: " + standardProfile.getPropertyValue(0, 0));

                            // The promo profile becomes current only when promo state is on and
                            // slot 1 parsed; otherwise the standard one is used.
                            if (SmsModel.isPromoState && promoProfile != null) {
                                currProfile = promoProfile;
                            } else {
                                currProfile = standardProfile;
                            }
                        } else {
                            // Outside promo mode slot 0 is current and slot 3 is the wallet
                            // profile; a null slot 0 throws at the map insert below and is handled
                            // by the catch.
                            currProfile = AppUtils.parseProfile(profile, 0);
                            walletProfile = AppUtils.parseProfile(profile, 3);
                            if (walletProfile != null) {
                                AppUtils.log("PROFILE_WALLET_ID " + walletProfile.getPropertyValue(0, 0));
                                AppUtils.log("PRICE " + walletProfile.getPropertyValue(5, 0));
                                AppUtils.log("MERCHANTID " + walletProfile.getPropertyValue(9, 0));
                                AppUtils.log("MERCHANTKEY loaded");
                                AppUtils.log("FURL " + walletProfile.getPropertyValue(7, 0));
                                AppUtils.log("SURL " + walletProfile.getPropertyValue(8, 0));
                                PromoConfig.promoImage = walletProfile.getPropertyValue(0, 0);
                                PromoConfig.promoPercentText = walletProfile.getPropertyValue(5, 0);
                                PromoConfig.promoLabel = walletProfile.getPropertyValue(9, 0);
                                PromoConfig.promoTitle = walletProfile.getPropertyValue(10, 0);
                                PromoConfig.promoSubtitle = walletProfile.getPropertyValue(7, 0);
                                PromoConfig.promoDescription = walletProfile.getPropertyValue(8, 0);
                            }
                        }

                        // store in HashMap too
                        profiles = new HashMap<String, SmsProfile>();
                        // The new map holds only the online current profile, so getProfileList
                        // returns it alone unless the bundled reload below replaces the map.
                        AppUtils.log("Set current online profile id : " + currProfile.getPropertyValue(0, 0));
                        profiles.put(currProfile.getPropertyValue(0, 0), currProfile);

                        // A sent SMS with the game still locked switches to bundled data unless
                        // autoSelect is on and the club is already unlocked: buyConfirmNeeded is
                        // set, the bundled profiles replace the one-entry map, and with price
                        // updates the offer is marked expired and the TnC texts loaded.
                        if (AppUtils.getBoolean("PREFERENCES_SMS_WAS_SENT", false) && !AppUtils.getBoolean("PREFERENCES_GAME_UNLOCKED")) {

                            if (!SmsModel.autoSelect || !SmsModel.isGlclubUnlocked()) {
                                SmsModel.buyConfirmNeeded = true;

                                loadProfilesFromData();

                                // get embeed price & texts
                                if (SmsModel.isPriceUpdateAllowed) {
                                    SmsModel.isOfferExpired = true;
                                    loadTnCTexts();
                                }
                            }
                        }

                        // get the default parameters
                        AppUtils.log("Save wrapper language in loadProfiles(SMSXPlayer player) 1: " + SMSLocaleManager.getOriginalLocale().getLanguage());
                        AppUtils.savePreference("PREFERENCES_SELECTED_LANGUAGE", SMSLocaleManager.getOriginalLocale().getLanguage());

                        // save current profile Id
                        AppUtils.log(" setCurrentProfile loadProfiles(SMSXPlayer player) online profile ");
                        // The online profile is made current after any bundled reload, so it stays
                        // current even when the reloaded map does not hold its id.
                        setCurrentProfile(currProfile);
                        // False marks texts as coming from the live feed; the cache loader sets it
                        // true instead.
                        SmsModel.forceDefaultTexts = false;
                        // The raw body is cached only after the parse above got through, so later
                        // cache loads read a body whose current slot parsed once.
                        SmsModel.saveCachedProfile(profile);

                        return status;
                    } else {
                        AppUtils.log(" ********* SMSProfileManager: response is null or error");
                        if (SmsModel.hasCachedProfile()) {
                            // get cache price & texts
                            if (SmsModel.isPriceUpdateAllowed) {
                                SmsModel.isOfferExpired = true;
                                loadTnCTexts();
                            }

                            loadProfilesFromCache();

                        } else {
                            loadProfilesFromData();
                            // get local price & texts
                            if (SmsModel.isPriceUpdateAllowed) {
                                SmsModel.isOfferExpired = true;
                                loadTnCTexts();
                            }

                        }
                    }
                    status = false;
                } else {
                    AppUtils.log(" ********* SMSProfileManager: response is null or error");
                    if (SmsModel.hasCachedProfile()) {
                        // get cache price & texts
                        if (SmsModel.isPriceUpdateAllowed) {
                            SmsModel.isOfferExpired = true;
                            loadTnCTexts();
                        }

                        loadProfilesFromCache();
                    } else {
                        loadProfilesFromData();
                        if (SmsModel.isPriceUpdateAllowed) {
                            SmsModel.isOfferExpired = true;
                            loadTnCTexts();
                        }
                    }
                    status = false;
                }
            }

        } catch (Exception e) {
            // Any exception above, including an interrupted sleep or a failed parse, ends here and
            // takes the same fallback; an exception thrown by the fallback itself is not caught.
            e.printStackTrace();
            AppUtils.log("2 ********* SMSProfileManager: parse response");
            if (SmsModel.hasCachedProfile()) {
                if (SmsModel.isPriceUpdateAllowed) {
                    SmsModel.isOfferExpired = true;
                    loadTnCTexts();
                }

                loadProfilesFromCache();
            } else {
                loadProfilesFromData();

                if (SmsModel.isPriceUpdateAllowed) {
                    SmsModel.isOfferExpired = true;
                    loadTnCTexts();
                }
            }
            status = false;
        }

        // False unless the success path already returned.
        return status;
    }

    /**
     * Null is ignored, so an earlier backup profile survives.
     */
    public final void setBackupProfile(SmsProfile backupProfile) {
        if (backupProfile != null) {
            AppUtils.log(" setBackupProfile " + backupProfile.getPropertyValue(0, 0));
            this.backupProfile = backupProfile;
        }
    }

    /**
     * Requests the profiles from the server silently and caches the response.
     *
     * @return true when a response was saved
     */

    public final boolean loadProfilesSilently(BillingClient player) {
        // Fetches the same feed as loadProfilesFromServer and blocks the same way, but only caches
        // a non-empty body: no parsing, no map or current-profile change and no fallback. The
        // response's error flag is not read; body presence alone decides. With price updates
        // allowed isOfferExpired is cleared, and nothing in this method sets it again. Returns
        // true only when a body was saved.
        boolean status = false;
        if (SmsModel.isPriceUpdateAllowed) {
            SmsModel.isOfferExpired = false;
        }

        try {
            AppUtils.log("********* loadDynamicProfilesInSilentMode: loadProfiles from server *********");
            // request profiles from server
            AppUtils.log("********* loadDynamicProfilesInSilentMode: loadProfiles: send profile request");
            if (SmsModel.digpEnabled) {
                player.sendRequest(promoUrl, true);
            } else {
                player.sendRequest(url, true);
            }
            AppUtils.log("********* loadDynamicProfilesInSilentMode: loadProfiles: Profile request sent");

            while (player.isPending()) {
                Thread.sleep(10);
            }

            String profile = player.getResponseBody();

            if (profile == null) {
                AppUtils.log(" ********* loadDynamicProfilesInSilentMode: response is null or error");
                return status;
            }

            // profile is known non-null here, so only the length decides; an empty body is not
            // cached.
            if (profile == null || profile.length() > 0) {
                AppUtils.log("1 ********* loadDynamicProfilesInSilentMode: save reponse");

                SmsModel.saveCachedProfile(profile);
                status = true;
                return status;

            } else {
                AppUtils.log(" ********* loadDynamicProfilesInSilentMode: response is null or error");
                return status;
            }
        } catch (Exception e) {
            // Exceptions, including an interrupted sleep, end with status false and nothing
            // cached.
            e.printStackTrace();
            AppUtils.log("2 ********* loadDynamicProfilesInSilentMode: parse response");
            status = false;
        }

        return status;
    }

    /**
     * Plain lookup by id in whichever map the last loader built; the profiles map must already
     * exist.
     */
    public final SmsProfile getProfile(String key) {
        return profiles.get(key);
    }

    /**
     * Null is ignored, so the earlier fallback profile stays.
     */
    public final void setFallbackProfile(SmsProfile fallbackProfile) {
        if (fallbackProfile != null) {
            AppUtils.log(" setBackupProfile " + fallbackProfile.getPropertyValue(0, 0));

            this.fallbackProfile = fallbackProfile;
        }
    }

    /**
     * Loads the DIGP profile from url, not promoUrl, blocking like the other loaders. An error or
     * empty response uses the cached DIGP body when SmsModel has one, otherwise the bundled
     * profiles via loadDigpFromOfflineFeed. A non-empty response is parsed as slot 0, set as the
     * DIGP profile and cached. Returns true only on that success path.
     */
    public final boolean loadDigpFromServer(BillingClient player) {
        boolean status = false;

        try {
            AppUtils.log("********* loadDIGPFromOnlineFeed: from server *********");
            // request profiles from server
            AppUtils.log("********* loadDIGPFromOnlineFeed: send profile request");

            player.sendRequest(url , true);

            AppUtils.log("********* loadDIGPFromOnlineFeed: Profile request sent");

            // Same unbounded 10 ms polling as loadProfilesFromServer.
            while (player.isPending()) {
                Thread.sleep(10);
            }

            if (player.getResponse().hasError) {
                // if error connecting when load from DB -> from
                // local-cache->from embedded data
                AppUtils.log(" ********* loadDIGPFromOnlineFeed: Error when get online feed " + player);
                // load profile from embedded data
                AppUtils.log(" ********* loadDIGPFromOnlineFeed: Use embeed profile");

                if (SmsModel.hasCachedPromoProfile()) {
                    loadDigpFromCache();
                } else {
                    loadDigpFromOfflineFeed();
                }

            } else {
                // parse the response and set the DIGP profile
                String profile = player.getResponseBody();
                AppUtils.log(" ********* loadDIGPFromOnlineFeed: response = ");
                if (profile != null && profile.length() > 0) {
                    AppUtils.log("3 ********* loadDIGPFromOnlineFeed: parse response");
                    // parse DIGP profile to dynamic profile
                    SmsProfile currProfile = AppUtils.parseProfile(profile, 0);

                    // With a sent SMS and a locked game, unless autoSelect is on and the club is
                    // unlocked, buyConfirmNeeded is set and the bundled DIGP match is loaded;
                    // setDigpProfile right after then replaces that match with the online profile
                    // whenever the parse gave non-null.
                    if (AppUtils.getBoolean("PREFERENCES_SMS_WAS_SENT", false) && !AppUtils.getBoolean("PREFERENCES_GAME_UNLOCKED")) {
                        // User has sent the SMS and the product is still locked
                        // Stop prompting the SMS request
                        if (!SmsModel.autoSelect || !SmsModel.isGlclubUnlocked()) {
                            SmsModel.buyConfirmNeeded = true;
                            loadDigpFromOfflineFeed();
                        }
                    }

                    setDigpProfile(currProfile);

                    // The body is cached even when the parse returned null.
                    SmsModel.saveCachedPromoProfile(profile);
                    status = true;
                } else {
                    if (SmsModel.hasCachedPromoProfile()) {
                        loadDigpFromCache();
                    } else {
                        loadDigpFromOfflineFeed();
                    }

                }
            }

        } catch (Exception e) {
            // Exceptions, including an interrupted sleep, end here with status false.
            e.printStackTrace();
            // parse response
            AppUtils.log("4 ********* loadDIGPFromOnlineFeed: parse response");
            if (SmsModel.hasCachedPromoProfile()) {
                AppUtils.parseProfile(SmsModel.getCachedDigpProfileForPromo(), 0);

            } else {
                loadDigpFromOfflineFeed();

            }
        }

        return status;
    }

    /**
     * Fetches the DIGP feed and, when there is no error and the body is non-empty, only caches it
     * for loadDigpFromCache; the DIGP profile itself is not changed. Returns true only when a body
     * was saved.
     */
    public final boolean loadDigpFromServerSilently(BillingClient player) {
        boolean status = false;

        try {
            AppUtils.log("********* loadDIGPFromOnlineFeedForSilentMode: from server *********");
            // request profiles from server
            AppUtils.log("********* loadDIGPFromOnlineFeedForSilentMode: send profile request");
            player.sendRequest(url , true);
            AppUtils.log("********* loadDIGPFromOnlineFeedForSilentMode: Profile request sent");

            while (player.isPending()) {
                Thread.sleep(10);
            }

            // An error response only logs; nothing is loaded and status stays false.
            if (player.getResponse().hasError) {
                AppUtils.log(" ********* loadDIGPFromOnlineFeedForSilentMode: Error when get online feed " + player);
                AppUtils.log(" ********* loadDIGPFromOnlineFeedForSilentMode: Use embeed profile");

            } else {
                String profile = player.getResponseBody();
                AppUtils.log(" ********* loadDIGPFromOnlineFeedForSilentMode: response = ");
                if (profile != null && profile.length() > 0) {
                    AppUtils.log("3 ********* loadDIGPFromOnlineFeedForSilentMode: parse response");

                    SmsModel.saveCachedPromoProfile(profile);
                    status = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return status;
    }

    // get text from profiles
    public final String getProfileText(String profileId, String keyProfile, String languageCode) {
        // After the id and its ';', a profileTexts line is a "##"-separated list of segments
        // "key&network!lang:text*lang:text". Tracing "5;unlock_tnc&psms!fr:Bonjour*en:Hello" for
        // key "unlock_tnc", network "psms" and code "de": the segment matches, no "de:" text
        // exists, so the "en:" text "Hello" is returned. The result is the string "null", not
        // null, when nothing is found and no built-in resource applies.
        String message = "null";
        String networkType = "any";
        int profileSize = 0;
        int index = 0;
        // The loop runs at most twice: when the first pass finds nothing and profileId is not "0",
        // the loop condition assigns "0" to profileId and the lookup repeats against the default
        // profile.
        do {
            networkType = "any";
            // Only the two unlock keys depend on the network: "psms" when the current profile
            // passes isUsableProfile, else "http"; every other key uses "any".
            if (keyProfile.equalsIgnoreCase("unlock_tnc") || keyProfile.equalsIgnoreCase("unlock_buy_screen")) {
                if (ProfileStore.isUsableProfile(SmsModel.profileManager.getCurrentProfile())) {
                    networkType = "psms";
                } else {
                    networkType = "http";
                }

            }

            // Same code mapping as the TnC getters, but with no length normalization, so "pt-BR"
            // is looked up here as "pt-br".
            if (languageCode.equalsIgnoreCase("ec")) {
                languageCode = "le";
            }

            if (languageCode.equalsIgnoreCase("in")) {
                // fix for Indonesian language code
                languageCode = "id";
            }

            AppUtils.log("getProfileText: " + profileId + " - " + keyProfile + " - " + networkType + " - " + languageCode);
            message = "null";
            String defaultMex = null;
            // profileTexts must be loaded, and keyProfile and languageCode must be non-null; an id
            // missing from the table skips straight to the next pass.
            String profileIndex = profileTexts.get(profileId);
            languageCode = languageCode.toLowerCase();

            if (profileIndex != null && profileIndex.length() > 0) {
                index = profileIndex.indexOf(";");
                profileIndex = profileIndex.substring(index + 1);
                String indexes[] = profileIndex.split("##");

                // get profile String
                index = 0;
                profileSize = indexes.length;

                for (int j = 0; j < profileSize; j++) {
                    // Only the first segment whose text starts with key and network is read; its
                    // language list is searched and the segment loop ends.
                    if (indexes[j].startsWith(keyProfile + "&" + networkType)) {
                        String textsIndexes[] = indexes[j].substring((keyProfile + "&" + networkType + "!").length()).split("\\*");

                        message = "null";
                        languageCode = languageCode.toLowerCase();
                        int size = textsIndexes.length;
                        for (int i = 0; i < size; i++) {
                            // A text for the requested code wins at once; otherwise the last "en:"
                            // text seen in the segment is kept as the fallback.
                            if (textsIndexes[i].startsWith(languageCode + ":")) {
                                message = textsIndexes[i].substring((languageCode + ":").length());
                                break;
                            } else if (textsIndexes[i].startsWith("en:")) {
                                defaultMex = textsIndexes[i].substring(3);
                            }
                        }

                        if (message.equals("null") && defaultMex != null) {
                            message = defaultMex;
                        }
                        break;
                    }
                }
            }
        } while (message.equals("null") && (profileId.equals("0") == false && ((profileId = "0") != null || true)));

        // Built-in Android string resources apply only after the default profile also failed. For
        // "unlock_buy_screen" a text is built only while SMS.isStarted() is false: the buy text
        // gets the tax suffix when property 5, slot 0 is "1" and is formatted with property 4 by
        // SmsModel.formatPrice, which needs a current profile. "later", "ok" and "tnc_title" map
        // to fixed resources; other keys keep "null".
        if (message.equals("null") && profileId.equals("0")) {
            if (keyProfile.equalsIgnoreCase("unlock_buy_screen") == true) {
                String buyText = Start.currentActivity.getResources().getString(R.string.MAINTEXT_BUY_FULL_VERSION);
                if (SMS.isStarted() == false) {
                    String inTaxInfo = "";
                    if (getCurrentProfile().getPropertyValue(5, 0).equalsIgnoreCase("1")) {
                        inTaxInfo = " " + Start.currentActivity.getResources().getString(R.string.MAINTEXT_BUY_FULL_VERSION_TAXES);
                    }
                    buyText = buyText + inTaxInfo;

                    inTaxInfo = getCurrentProfile().getPropertyValue(10, 0);
                    message = (String) (SmsModel.formatPrice(buyText, getCurrentProfile().getPropertyValue(4, 0)));
                }
            } else if (keyProfile.equalsIgnoreCase("later")) {
                message = Start.currentActivity.getResources().getString(R.string.MAINTEXT_POPUP_CANCEL);
            } else if (keyProfile.equalsIgnoreCase("ok")) {
                message = Start.currentActivity.getResources().getString(R.string.COMMAND_OK);
            } else if (keyProfile.equalsIgnoreCase("tnc_title")) {
                message = Start.currentActivity.getResources().getString(R.string.MENUITEM_LEGAL);
            }
        }
        return message;
    }

    public final ArrayList<SmsProfile> getPromoProfilesInCountry(String MCC, int lster) {
        // Builds the profiles offered for an MCC from its profilesMap line. Type 0 takes id0 of
        // every entry; type 1 takes id1 and falls back to id0 when id1 is not in the profiles map.
        // Example: entry "Op<20801>15|16" with type 1 yields profile 16 if loaded, else profile
        // 15. Ids missing from the map are skipped and duplicates by id kept once. Returns an
        // empty list, never null, when the MCC is unknown or the type is neither 0 nor 1.
        AppUtils.log(" getPromoProfilesListFromCountry MCC = " + MCC + " type= " + lster);
        ArrayList<SmsProfile> promoProfilesListFromCountry = new ArrayList<SmsProfile>();
        String profileMap = getProfileKeyValue(MCC);
        if (profileMap != null) {
            AppUtils.log(" profileMap MCC = " + profileMap);
            String data[] = profileMap.split(";");
            // The line needs a third ';' field; without it data[2] throws, and this method catches
            // nothing.
            String pIndexes[] = data[2].split("~");
            int size = pIndexes.length;
            for (int i = 0; i < size; i++) {

                if (lster == 0) {
                    SmsProfile smsProfile = (SmsProfile) profiles.get(pIndexes[i].substring(pIndexes[i].indexOf(">") + 1).split("\\|")[0]);
                    if (!containsProfile(promoProfilesListFromCountry, smsProfile) && smsProfile != null) {
                        promoProfilesListFromCountry.add(smsProfile);
                    }
                } else if (lster == 1) {
                    SmsProfile smsProfile = null;
                    // Type 1 needs at least two ids per entry; with only one, the index 1 lookup
                    // throws.
                    if (pIndexes[i].indexOf(">") >= 0) {
                        smsProfile = (SmsProfile) profiles.get(pIndexes[i].substring(pIndexes[i].indexOf(">") + 1).split("\\|")[1]);
                    }
                    if (smsProfile == null) {

                        smsProfile = (SmsProfile) profiles.get(pIndexes[i].substring(pIndexes[i].indexOf(">") + 1).split("\\|")[0]);
                    }

                    if (!containsProfile(promoProfilesListFromCountry, smsProfile) && smsProfile != null) {
                        promoProfilesListFromCountry.add(smsProfile);
                    }
                }
            }
        }
        return promoProfilesListFromCountry;
    }

    public final ArrayList<String> getCarriersInCountry(String MCC, int listerType) {
        // Builds "name|profileId" strings for an MCC: the name is the entry text before '<',
        // paired with the id of the profile chosen as in getPromoProfilesInCountry. Example: entry
        // "Op<20801>15|16" with type 0 and profile 15 loaded gives "Op|15". Profiles for which
        // SmsModel.isWapProfile returns true are left out, and duplicates are dropped
        // case-insensitively. Returns null, not an empty list, when the MCC has no profilesMap
        // line.
        AppUtils.log(" getCarriersNameInCountry MCC = " + MCC + " type= " + listerType);
        ArrayList<String> promoCarriersListFromCountry = null;
        String profileMap = getProfileKeyValue(MCC);
        if (profileMap != null) {
            promoCarriersListFromCountry = new ArrayList<String>();
            String data[] = profileMap.split(";");
            String pIndexes[] = data[2].split("~");
            int size = pIndexes.length;
            for (int i = 0; i < size; i++) {

                if (listerType == 0) {
                    SmsProfile smsProfile = (SmsProfile) profiles.get(pIndexes[i].substring(pIndexes[i].indexOf(">") + 1).split("\\|")[0]);
                    if (!SmsModel.isWapProfile(smsProfile)) {
                        String carrierName = pIndexes[i].substring(0, pIndexes[i].indexOf("<")) + "|" + ((SmsProfile) smsProfile).getPropertyValue(0, 0);
                        if (!containsIgnoreCase(promoCarriersListFromCountry, carrierName)) {
                            promoCarriersListFromCountry.add(carrierName);
                        }
                    }
                } else if (listerType == 1) {
                    SmsProfile smsProfile = null;
                    if (pIndexes[i].indexOf(">") >= 0) {
                        smsProfile = (SmsProfile) profiles.get(pIndexes[i].substring(pIndexes[i].indexOf(">") + 1).split("\\|")[1]);
                    }
                    if (smsProfile == null) {

                        smsProfile = (SmsProfile) profiles.get(pIndexes[i].substring(pIndexes[i].indexOf(">") + 1).split("\\|")[0]);
                    }

                    if (!SmsModel.isWapProfile(smsProfile)) {
                        // With type 1 the pair carries the id of the profile actually found, so a
                        // fallback to id0 shows id0.
                        String carrierName = pIndexes[i].substring(0, pIndexes[i].indexOf("<")) + "|" + smsProfile.getPropertyValue(0, 0);
                        if (!containsIgnoreCase(promoCarriersListFromCountry, carrierName)) {
                            promoCarriersListFromCountry.add(carrierName);
                        }
                    }
                }
            }
        }
        return promoCarriersListFromCountry;
    }

    /**
     * reading from profiles map
     *
     * @return true when the profiles map could not be read
     */

    public final boolean loadProfileKeys() {
        // Reads the profilesMap resource; the second ';' field of each line is a '|'-separated MCC
        // list, and each MCC is mapped to the whole line. Tracing the field "208|310": "208" is
        // split off and stored, the rest "310" has no '|', so it is stored too and the loop ends.
        // Returns true when the resource is missing, the opposite sense of loadTnCTexts.
        boolean status = false;

        AppUtils.log("********* SMSProfileManager: loadProfiles map from data *********");
        // The map is reset before reading, so a failed read clears previous keys.
        profileKeys = new HashMap<String, String>();

        // parsed as an array of strings
        String profileIndexes[] = AppUtils.readStringArray("profilesMap", "UTF-8", "\n");

        if (profileIndexes == null) {
            AppUtils.log("profilesMapis null");
            status = true;
        } else {

            for (int i = 0; i < profileIndexes.length; i++) {
                AppUtils.log("profilesMap: " + profileIndexes[i]);
                // Every line needs a second ';' field, or the [1] index throws.
                String line = profileIndexes[i].split(";")[1];
                // put every MCC of the line
                while (true) {
                    int index = line.indexOf("|");
                    String MCC = null;

                    if (index != -1) {
                        MCC = line.substring(0, index);
                        line = line.substring(index + 1, line.length());
                    } else {
                        MCC = line;
                    }
                    profileKeys.put(MCC, profileIndexes[i]);

                    if (index == -1) {
                        break;
                    }
                }
            }
        }

        return status;
    }

    /**
     * reading from profiles TNC map
     *
     * @return true when the TnC texts were read
     */
    public final boolean loadTnCTexts() {
        // Reads the profilesTnC resource. A "profile_id:<id>" line starts a section;
        // "tnc:<code>`<text>" and "buyscreen:<code>`<text>" start an entry; any other non-empty
        // line continues the open entry after "<br/>"; empty lines are skipped. The open entry is
        // stored when the next header arrives and at the end. Tracing "profile_id:0",
        // "tnc:en`Terms", "more", "buyscreen:en`Buy" gives terms {en: "Terms<br/>more"} and buy
        // {en: "Buy"} under "0". Returns true when the resource was read.
        boolean status = false;
        String profileID = "";
        // The table is replaced before reading, so a missing resource leaves it empty, and the
        // text getters then find no "0" entry.
        tncTexts = new HashMap<String, MapPair>();

        // parsed as an array of strings
        String profileSection[] = AppUtils.readStringArray("profilesTnC", "UTF-8", "\n");

        if (profileSection == null) {
            AppUtils.log("profilesTnCis null");
        } else {

            String key = "", value = "";
            HashMap<String, String> tnc = new HashMap<String, String>();
            HashMap<String, String> buyscreen = new HashMap<String, String>();
            // mode says where the open key and value belong: 0 none yet, 1 terms, 2 buy screen.
            int mode = -1;
            String[] line1;

            for (int i = 0; i < profileSection.length; i++) {
                if (profileSection[i].equalsIgnoreCase("")) {
                    continue;
                }
                if (profileSection[i].startsWith("profile_id:")) {
                    // new id section starts

                    if (mode == 1) {
                        if (!key.equalsIgnoreCase("") && !value.equalsIgnoreCase("")) {
                            tnc.put(key, value);
                            value = "";
                            key = "";
                        }
                    } else if (mode == 2) {
                        if (!key.equalsIgnoreCase("") && !value.equalsIgnoreCase("")) {
                            buyscreen.put(key, value);
                            value = "";
                            key = "";
                        }
                    }

                    // insert the previous pair if existing
                    if (!profileID.equalsIgnoreCase("")) {
                        // The finished section's maps are stored before fresh ones are made; at
                        // the first header profileID is still "" and nothing is stored.
                        MapPair p = new MapPair(tnc, buyscreen);
                        tncTexts.put(profileID, p);
                    }

                    // get new ID
                    profileID = profileSection[i].substring(11);
                    tnc = new HashMap<String, String>();
                    buyscreen = new HashMap<String, String>();
                    mode = 0;
                } else if (profileSection[i].startsWith("tnc:")) {
                    if (mode == 1) {
                        if (!key.equalsIgnoreCase("") && !value.equalsIgnoreCase("")) {
                            tnc.put(key, value);
                        }
                    } else if (mode == 2) {
                        if (!key.equalsIgnoreCase("") && !value.equalsIgnoreCase("")) {
                            buyscreen.put(key, value);
                        }
                    }

                    // Text after the backtick must be non-empty: split drops a trailing empty
                    // string, and line1[1] then throws.
                    line1 = profileSection[i].substring(4).split("`");
                    key = line1[0];
                    value = line1[1];

                    // '|' is removed only from the text on the tnc line itself; continuation lines
                    // appended later and buy-screen values keep theirs.
                    value = value.replace("|", "");
                    mode = 1;
                } else if (profileSection[i].startsWith("buyscreen:")) {
                    if (mode == 1) {
                        if (!key.equalsIgnoreCase("") && !value.equalsIgnoreCase("")) {
                            tnc.put(key, value);
                        }
                    } else if (mode == 2) {
                        if (!key.equalsIgnoreCase("") && !value.equalsIgnoreCase("")) {
                            buyscreen.put(key, value);
                        }
                    }

                    line1 = profileSection[i].substring(10).split("`");
                    key = line1[0];
                    value = line1[1];
                    mode = 2;
                } else {
                    // Continuation text joins the open value, so a multi-line entry is stored as
                    // one string.
                    value += "<br/>";
                    value += profileSection[i];
                }
            }

            // save last pair
            if (mode == 1) {
                // The last open entry and section are stored here, since no later header arrives
                // to trigger it.
                if (!key.equalsIgnoreCase("") && !value.equalsIgnoreCase("")) {
                    tnc.put(key, value);
                }
            } else if (mode == 2) {
                if (!key.equalsIgnoreCase("") && !value.equalsIgnoreCase("")) {
                    buyscreen.put(key, value);
                }
            }
            if (!profileID.equalsIgnoreCase("")) {
                MapPair p = new MapPair(tnc, buyscreen);
                tncTexts.put(profileID, p);
            }

            status = true;
        }

        return status;
    }

    /**
     * load the profile texts, removing every '|' character
     *
     * @return true when the profile texts could not be read
     */
    public final boolean loadProfileTexts() {
        // Reads the profileTexts resource, strips every '|' from each line and keys it by its
        // first ';' field; a repeated id keeps the later line. Returns true when the resource is
        // missing, and in that case the earlier table is kept rather than cleared.
        boolean status = false;

        AppUtils.log("********* SMSProfileManager: load Profile Texts from data *********");

        // parsed as an array of strings
        String profileIndexes[] = AppUtils.readStringArray("profileTexts", "UTF-8", "\n");

        if (profileIndexes == null) {
            AppUtils.log("profileTextsis null");
            status = true;
        } else {
            profileTexts = new HashMap<String, String>();
            for (int i = 0; i < profileIndexes.length; i++) {
                AppUtils.log("profileTexts: " + profileIndexes[i]);
                profileIndexes[i] = profileIndexes[i].replace("|", "");
                profileTexts.put(profileIndexes[i].split(";")[0], profileIndexes[i]);
            }
        }

        return status;
    }

    /**
     * Returns the stored profile or null; the id is logged only when one is set.
     */
    public final SmsProfile getStandardProfile() {
        SmsProfile reProfile = null;
        if (standardProfile == null) {
        } else {

            AppUtils.log(" getStandardProfile " + standardProfile.getPropertyValue(0, 0));
            reProfile = standardProfile;
        }
        return reProfile;
    }

    /**
     * Same pattern as getStandardProfile: the stored backup profile or null.
     */
    public final SmsProfile getBackupProfile() {
        SmsProfile reProfile = null;
        if (backupProfile == null) {
        } else {

            AppUtils.log(" getBackupProfile " + backupProfile.getPropertyValue(0, 0));
            reProfile = backupProfile;
        }
        return reProfile;

    }

    /**
     * Returns the stored fallback profile or null.
     */
    public final SmsProfile getFallbackProfile() {
        SmsProfile reProfile = null;
        if (fallbackProfile == null) {
        } else {

            AppUtils.log(" getBackupProfile " + fallbackProfile.getPropertyValue(0, 0));
            reProfile = fallbackProfile;
        }
        return reProfile;

    }

    /**
     * Unlike the other getters it neither logs nor checks for null.
     */
    public final SmsProfile getDigpProfile() {
        return digpProfile;
    }

    // load the DIGP profile from the embedded default profiles
    public final boolean loadDigpFromOfflineFeed() {
        // Scans the bundled "profiles" resource in every mode, filtered by DefaultProfiles as in
        // loadEmbeddedProfile, parsing 17 fields per line and a seven-slot language array. The
        // first profile whose header MCC list contains SmsModel.MCC as a '|' token and whose
        // property 3 passes SmsModel.carrierMatches becomes the DIGP profile, and true is
        // returned. True is also returned when the resource is missing; false when no line
        // matches. Parse and match errors are not caught here.
        boolean status = false;
        AppUtils.log("********* SMSProfileManager: loadDIGPFromOfflineFeed from data *********");

        // parsed as an array of strings
        String[] profiles;
        // Always the standard bundled resource, even in promo mode, unlike loadProfilesFromData.
        profiles = AppUtils.readStringArray("profiles", "UTF-8", "\n");

        if (profiles == null) {
            AppUtils.log("profilesis null");
            return true;
        }

        String[] defaultProfiles = AppUtils.readStringArray("DefaultProfiles", "UTF-8", ";");

        boolean validProfile = false;
        SmsProfile smsProfile = null;
        int last_index = 0;
        int index = 0;
        // The cursors are declared outside the loop, so last_index is reset at the start of each
        // line.
        for (int i = 0; i < profiles.length; i++) {

            last_index = 0;
            index = profiles[i].indexOf(";", last_index);
            String id = profiles[i].substring(last_index, index);

            // filter to see if the profile belongs to the default profiles
            // list
            if (defaultProfiles.length == 1 && defaultProfiles[0].equals("0")) {
                // all profiles are default
                validProfile = true;
            } else {
                validProfile = false;

                for (int j = 0, size = defaultProfiles.length; j < size; j++) {
                    if (defaultProfiles[j].equals(id)) {
                        // profile is a default profile
                        validProfile = true;
                        break;
                    }
                }
            }

            if (!validProfile) {
                continue;
            }

            last_index = 0;
            // The field count is fixed at 17 here rather than SmsProfile.PROFILE_MAX, so each line
            // needs 17 ';'-closed fields.
            for (int x = 0; x < 17; x++) {
                AppUtils.log(" profiles[i]= " + profiles[i] + " cursor " + last_index);
                index = profiles[i].indexOf(";", last_index);
                AppUtils.log(" nextSeparatorIndex= " + index);

                String line = profiles[i].substring(last_index, index);

                if (x == 0) {
                    smsProfile = new SmsProfile(line);
                } else if (x == 2) {
                    int firstpos, secondpos, thirdpos;
                    String[] headerTmp = {null, null, null, null, null};
                    firstpos = line.indexOf('(');
                    if (firstpos != -1) {
                        secondpos = line.indexOf(':', firstpos);
                        thirdpos = secondpos + 1;
                        String desc = line.substring(0, firstpos);
                        String MCC = line.substring(firstpos + 1, secondpos);
                        String cCode = line.substring(thirdpos, thirdpos + 2);
                        String cName = null;
                        String op = null;

                        secondpos = line.indexOf(':', thirdpos) + 1;
                        thirdpos = line.indexOf(':', secondpos);
                        if (thirdpos != -1) {
                            op = line.substring(secondpos, thirdpos);
                            cName = line.substring(thirdpos + 1, line.indexOf(')', thirdpos + 1));
                        }
                        headerTmp[0] = desc;
                        headerTmp[1] = MCC;
                        headerTmp[2] = cCode;
                        headerTmp[3] = op;
                        headerTmp[4] = cName;
                    } else {
                        headerTmp[0] = line;
                    }
                    smsProfile.setProperties(2, headerTmp);
                    if (line.equals("s_isTurkey(90:TR)")) {
                        SmsModel.smsRetries++;
                    }
                    if (line.equals("s_isSFR(33:FR)")) {
                        SMS.smsState++;
                    }
                } else if (x == 6) {

                    if (line.equals("WAP")) {
                        SmsModel.carrierRank++;
                    }
                    smsProfile.setProperty(6, line);
                } else if (x == 14) {

                    line = profiles[i].substring(last_index, index);

                    last_index = 0;

                    // Seven slots: code, text, then up to five more segments; the last branch
                    // writes slot 6.
                    String[] language = {"", "", "", "", "", "", ""};
                    int expired = 0;
                    do {
                        expired = line.indexOf(";", last_index);
                        if (expired != -1 || last_index < line.length()) {
                            expired = line.indexOf("||", last_index);

                            String info = null;
                            if (expired >= 0) {
                                info = line.substring(last_index, expired);
                            } else {
                                info = line.substring(last_index);
                            }

                            int f = info.indexOf('[');

                            if (f != -1) {
                                int l = info.indexOf(']', f);
                                language[0] = info.substring(f + 1, l);

                                language[1] = info.substring(l + 1, info.length());
                            }

                            if (expired == -1) {
                                break;
                            }

                            expired = last_index = expired + 2;
                            last_index = line.indexOf("||", last_index);
                            if (last_index < 0) {
                                language[2] = (String) line.substring(expired);
                            } else {
                                language[2] = (String) line.substring(expired, last_index);
                            }

                            if (last_index < 0) {
                                break;
                            }

                            expired = last_index = last_index + 2;
                            last_index = line.indexOf("||", last_index);
                            if (last_index < 0) {
                                language[3] = (String) line.substring(expired);
                            } else {
                                language[3] = (String) line.substring(expired, last_index);
                            }

                            if (last_index < 0) {
                                break;
                            }

                            expired = last_index = last_index + 2;
                            last_index = line.indexOf("||", last_index);
                            if (last_index < 0) {
                                language[4] = (String) line.substring(expired);
                            } else {
                                language[4] = (String) line.substring(expired, last_index);
                            }

                            if (last_index < 0) {
                                break;
                            }

                            expired = last_index = last_index + 2;
                            last_index = line.indexOf("||", last_index);
                            if (last_index < 0) {
                                language[5] = (String) line.substring(expired);
                            } else {
                                language[5] = (String) line.substring(expired, last_index);
                            }

                            if (last_index < 0) {
                                break;
                            }

                            last_index = last_index + 2;
                            expired = line.indexOf("||", last_index);
                            if (expired < 0) {
                                language[6] = (String) line.substring(last_index);
                            } else {
                                language[6] = (String) line.substring(last_index, expired);
                            }

                            if (expired < 0) {
                                break;
                            }
                        } else {
                            break;
                        }

                    } while (true);

                    smsProfile.setProperties(14, language);
                } else {
                    smsProfile.setProperty(x, line);
                }

                last_index = index + 1;
            }

            // Property 3, slot 0 is checked with carrierMatches, as in loadEmbeddedProfile.
            String productCode = smsProfile.getPropertyValue(3, 0);

            // A line is considered only when its header entry has an MCC list.
            if (smsProfile.getHeaderEntry().countryCodeMcc != null) {
                // containsToken with "\\|" lets one header list several MCCs, e.g. "208|310"
                // matches SmsModel.MCC "310".
                if (containsToken(smsProfile.getHeaderEntry().countryCodeMcc, SmsModel.MCC, "\\|")) {
                    // get profile with MCC,MNC,CONTRYCODE matched
                    if (SmsModel.carrierMatches(productCode)) {
                        // Returns on the first match, so line order in the resource decides
                        // between candidates.
                        setDigpProfile(smsProfile);
                        return true;
                    }
                }
            }
        }
        // False when no line matched both the MCC token and the carrier check.
        return status;
    }

    /**
     * Also turns on SmsModel.showPrivacyLink; the cached DIGP body is parsed as slot 0, and a null
     * parse leaves the previous DIGP profile.
     */
    public final void loadDigpFromCache() {
        AppUtils.log("********* SMSProfileManager: loadDIGPFromCacheProfile from cached *********");
        SmsModel.showPrivacyLink = true;
        SmsProfile digpProfile = AppUtils.parseProfile(SmsModel.getCachedDigpProfileForPromo(), 0);
        setDigpProfile(digpProfile);
    }

    /**
     * Parses every default bundled profile line, in the loadEmbeddedProfile format, into the
     * profiles map keyed by id, without filtering by carrier. In promo mode it then picks the
     * standard, promo and club profiles through getProfileIdForCarrier with SmsModel.MCC and MNC,
     * which needs loadProfileKeys to have run; otherwise those lookups return null and the fields
     * keep their old values. Returns true only when the resource is missing, and the map is then
     * left as it was.
     */
    public final boolean loadProfilesFromData() {
        boolean status = false;
        AppUtils.log("********* SMSProfileManager: loadProfiles from data *********");

        // parsed as an array of strings
        String[] profiles;
        if (SmsModel.digpEnabled) {
            profiles = AppUtils.readStringArray("profilesPromo", "UTF-8", "\n");
        } else {
            profiles = AppUtils.readStringArray("profiles", "UTF-8", "\n");
        }

        if (profiles == null) {
            if (SmsModel.digpEnabled) {
                AppUtils.log("profilesPromois null");
            } else {
                AppUtils.log("profilesis null");
            }
            return true;
        }

        String[] defaultProfiles = AppUtils.readStringArray("DefaultProfiles", "UTF-8", ";");

        boolean validProfile = false;
        SmsProfile smsProfile = null;
        // this.profiles is the field; the local array named profiles shadows it inside this
        // method, so the qualifier is needed.
        this.profiles = new HashMap<String, SmsProfile>();
        for (int i = 0; i < profiles.length; i++) {
            int last_index = 0;
            int index = profiles[i].indexOf(";", last_index);
            String id = profiles[i].substring(last_index, index);

            // filter to see if the profile belongs to the default profiles
            // list
            if (defaultProfiles.length == 1 && defaultProfiles[0].equals("0")) {
                // all profiles are default
                validProfile = true;
            } else {
                validProfile = false;

                int size = defaultProfiles.length;
                for (int j = 0; j < size; j++) {
                    if (defaultProfiles[j].equals(id)) {
                        // profile is a default profile
                        validProfile = true;
                        break;
                    }
                }
            }

            if (!validProfile) {
                continue;
            }

            smsProfile = null;
            last_index = 0;
            // Same field layout as loadEmbeddedProfile, bounded by PROFILE_MAX.
            for (int x = 0; x < SmsProfile.PROFILE_MAX; x++) {
                index = profiles[i].indexOf(";", last_index);
                String line = profiles[i].substring(last_index, index);
                if (x == 0) {
                    smsProfile = new SmsProfile(line);
                } else if (x == 2) {
                    int firstpos, secondpos, thirdpos;
                    String[] headerTmp = {null, null, null, null, null};
                    firstpos = line.indexOf('(');
                    if (firstpos != -1) {
                        secondpos = line.indexOf(':', firstpos);
                        thirdpos = secondpos + 1;
                        String desc = line.substring(0, firstpos);
                        String MCC = line.substring(firstpos + 1, secondpos);
                        String cCode = line.substring(thirdpos, thirdpos + 2);
                        String cName = null;
                        String op = null;

                        secondpos = line.indexOf(':', thirdpos) + 1;
                        thirdpos = line.indexOf(':', secondpos);
                        if (thirdpos != -1) {
                            op = line.substring(secondpos, thirdpos);
                            cName = line.substring(thirdpos + 1, line.indexOf(')', thirdpos + 1));
                        }
                        headerTmp[0] = desc;
                        headerTmp[1] = MCC;
                        headerTmp[2] = cCode;
                        headerTmp[3] = op;
                        headerTmp[4] = cName;
                    } else {
                        headerTmp[0] = line;
                    }
                    smsProfile.setProperties(2, headerTmp);
                    // These checks use contains rather than the exact equals of the other parsers,
                    // so a header that merely holds the literal also counts.
                    if (line.contains("Turkey(90:TR")) {
                        SmsModel.smsRetries++;
                    }
                    if (line.contains("s_isSFR(33:FR)")) {
                        SMS.smsState++;
                    }
                } else if (x == 6) {

                    if (line.equals("WAP")) {
                        SmsModel.carrierRank++;
                    }
                    smsProfile.setProperty(6, line);
                } else if (x == 14) {

                    line = profiles[i].substring(last_index, index);

                    last_index = 0;

                    // Eight slots, as in loadEmbeddedProfile.
                    String[] language = {"", "", "", "", "", "", "", ""};
                    int expired = 0;
                    do {
                        expired = line.indexOf(";", last_index);
                        if (expired != -1 || last_index < line.length()) {
                            expired = line.indexOf("||", last_index);

                            String info = null;
                            if (expired >= 0) {
                                info = line.substring(last_index, expired);
                            } else {
                                info = line.substring(last_index);
                            }

                            int f = info.indexOf('[');

                            if (f != -1) {
                                int l = info.indexOf(']', f);
                                language[0] = (String) info.substring(f + 1, l);

                                language[1] = (String) info.substring(l + 1, info.length());
                            }

                            if (expired == -1) {
                                break;
                            }

                            expired = last_index = expired + 2;
                            last_index = line.indexOf("||", last_index);
                            if (last_index < 0) {
                                language[2] = (String) line.substring(expired);
                            } else {
                                language[2] = (String) line.substring(expired, last_index);
                            }

                            if (last_index < 0) {
                                break;
                            }

                            expired = last_index = last_index + 2;
                            last_index = line.indexOf("||", last_index);
                            if (last_index < 0) {
                                language[3] = (String) line.substring(expired);
                            } else {
                                language[3] = (String) line.substring(expired, last_index);
                            }

                            if (last_index < 0) {
                                break;
                            }

                            expired = last_index = last_index + 2;
                            last_index = line.indexOf("||", last_index);
                            if (last_index < 0) {
                                language[4] = (String) line.substring(expired);
                            } else {
                                language[4] = (String) line.substring(expired, last_index);
                            }

                            if (last_index < 0) {
                                break;
                            }

                            expired = last_index = last_index + 2;
                            last_index = line.indexOf("||", last_index);
                            if (last_index < 0) {
                                language[5] = (String) line.substring(expired);
                            } else {
                                language[5] = (String) line.substring(expired, last_index);
                            }

                            if (last_index < 0) {
                                break;
                            }

                            expired = last_index = last_index + 2;
                            last_index = line.indexOf("||", last_index);
                            if (last_index < 0) {
                                language[6] = (String) line.substring(expired);
                            } else {
                                language[6] = (String) line.substring(expired, last_index);
                            }

                            if (last_index < 0) {
                                break;
                            }

                            last_index = last_index + 2;
                            expired = line.indexOf("||", last_index);
                            if (expired < 0) {
                                language[7] = (String) line.substring(last_index);
                            } else {
                                language[7] = (String) line.substring(last_index, expired);
                            }

                            if (expired < 0) {
                                break;
                            }
                        } else {
                            break;
                        }

                    } while (true);

                    smsProfile.setProperties(14, language);
                } else if (x == 17) {
                    // Field 17 is reached only when PROFILE_MAX exceeds 17, and is stored as
                    // property 15.
                    smsProfile.setProperty(15, line);
                } else {
                    smsProfile.setProperty(x, line);
                }
                last_index = index + 1;
            }

            try {
                // store in HashMap too
                this.profiles.put(smsProfile.getPropertyValue(0, 0), smsProfile);
            } catch (Exception e) {
                // A failure while storing, such as a null profile, is logged and the line skipped;
                // a repeated id replaces the earlier profile.
                AppUtils.log(e);
            }

        }
        if (SmsModel.digpEnabled) {
            String MCC = SmsModel.MCC;
            String MNC = SmsModel.MNC;
            AppUtils.log("initTempProfiles - MCC: " + MCC + " MNC: " + MNC);
            // Each type is looked up twice with the same inputs, giving the same id; a null answer
            // leaves the field unchanged, while an id missing from the map stores null.
            if (getProfileIdForCarrier(MCC, MNC, 0) != null) {
                standardProfile = this.profiles.get(getProfileIdForCarrier(MCC, MNC, 0));
            }
            if (getProfileIdForCarrier(MCC, MNC, 1) != null) {
                promoProfile = this.profiles.get(getProfileIdForCarrier(MCC, MNC, 1));
            }
            if (getProfileIdForCarrier(MCC, MNC, 2) != null) {
                glclubProfile = this.profiles.get(getProfileIdForCarrier(MCC, MNC, 2));
            }
            AppUtils.log("currentProfileStandard == null? " + String.valueOf((standardProfile == null)));
            AppUtils.log("currentProfilePromo == null? " + String.valueOf((promoProfile == null)));
        }
        // Always false once the resource was read, whether or not the promo lookups found
        // anything.
        return status;
    }

    // get the current profile, restoring the saved selection when none is set
    public final SmsProfile getCurrentProfile() {
        AppUtils.log(" getCurrentProfile currentProfile == null? " + (currentProfile == null));
        // With no current profile, promo mode with the wrapper active returns the DIGP profile
        // without storing it. Null is returned when the SIM is absent or unknown, or when
        // simOperator is empty. Otherwise the saved id is restored from the loaded map.
        if (currentProfile == null) {
            if (SmsModel.digpEnabled && SMS.wrapperActive == true && digpProfile != null) {
                return digpProfile;
            }
            // check if have sim config
            DeviceInfo deviceInfo = new DeviceInfo();
            // A fresh DeviceInfo is built on each call while no profile is current.
            if (deviceInfo.telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT ||
                    deviceInfo.telephonyManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN ||
                    (SmsModel.simOperator == null || SmsModel.simOperator.equalsIgnoreCase(""))) {

                AppUtils.log(" getCurrentProfile No sim card insert ");
                return null;
            }
            AppUtils.log(" setCurrentProfile getCurrentProfile ");

            // The saved id comes from setCurrentProfile. When it is absent from the map,
            // setCurrentProfile gets null, currentProfile stays null, and the next call tries the
            // restore again.
            String cProfileId = AppUtils.getString("PREFERENCES_SELECTED_PROFILE");

            if (profiles == null) {
                AppUtils.log("setCurrentProfile(): mapProfiles is null, are you calling ProfilesManager.loadProfiles() first?");
            } else {
                setCurrentProfile(profiles.get(cProfileId));
            }
        }
        // Still null when no profiles map exists or the saved id is not in it.
        return currentProfile;
    }

    // get retain profiles lists
    public final ArrayList<SmsProfile> getProfileList() {
        // Copies the map's values in reverse order of its key array; HashMap order is unspecified,
        // so get(0) names a definite profile only when the map holds one entry, as after the
        // server and cache loaders. Callers that call get(0) need a non-empty list.
        ArrayList<SmsProfile> retainList = null;
        if (profiles == null) {
            AppUtils.log("getProfilesList(): mapProfiles is null, are you calling ProfilesManager.loadProfiles() first?");
        } else {
            retainList = new ArrayList<SmsProfile>();
            Set<String> keys = profiles.keySet();
            String key;
            try {
                for (int i = keys.size() - 1; i >= 0; i--) {
                    AppUtils.log("getProfilesList i " + i);
                    key = (String) (keys.toArray())[i];
                    SmsProfile p = profiles.get(key);
                    retainList.add(p);
                }
            } catch (Exception exception) {
            }
        }
        // Null when no profiles map exists; otherwise a new list the caller may change without
        // touching the map.
        return retainList;
    }
}
