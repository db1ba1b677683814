/*
 * Holds one profile as PROFILE_MAX string slots plus two maps. A single value goes straight into
 * its slot; several values for slot 14 cache a detail entry and make it current, and for slot 2
 * cache a country entry that becomes current only if none is yet. Reads of slots 14 and 2 go
 * through the current key into the matching map; other slots are read directly.
 */
package com.solsatra.android.GloftSMIF;

import java.util.HashMap;

public final class SmsProfile {

  private static final int PROFILE_PARAM_0                    = 0;
  /**
   * Slot holding the current country key for headerEntries.
   */
  private static final int PROFILE_DETAILS                     = 2;

  /**
   * Slot holding the current detail key for detailEntries.
   */
  private static final int PROFILE_DETAIL_ENTRY               = 14;

  /**
   * Read at construction and on every bounds check, so changing it later no longer matches
   * existing arrays.
   */
  public static int PROFILE_MAX = 20;    //size for String array.

  private String[] values;
  private HashMap<String, ProfileDetailEntry> detailEntries;
  private HashMap<String, CountryInfo> headerEntries;

  public SmsProfile(final String _defaultDetail) {
    values = new String[PROFILE_MAX];
    detailEntries = new HashMap<String, ProfileDetailEntry>();
    headerEntries = new HashMap<String, CountryInfo>();
    values[PROFILE_PARAM_0] = _defaultDetail;
  }

  /**
   * Wraps the value in a one-element array, so a valid id takes the direct-store branch.
   */
  public final void setProperty(final int propertyID, final String value) {
    setProperties(propertyID, new String[] { value });
  }

  public final void setProperties(final int propertyID, final String[] values) {
    // Ids at or above PROFILE_MAX are only logged and nothing is stored.
    if (propertyID >= PROFILE_MAX) {
      AppUtils.log("SMSProfile: property " + propertyID + " exceeds PROFILE_MAX");
    } else if (values.length > 1) {
      if (propertyID == PROFILE_DETAIL_ENTRY) {
        // we're adding a carrier details entry
        final String detailKey = values[0];
        // We're caching the details.
        final ProfileDetailEntry profileDetailEntry = new ProfileDetailEntry();
        // Values past the array's end leave fields unset; e.g. three values fill field0 to field2
        // only.
        profileDetailEntry.field0 = values[0];
        profileDetailEntry.field1 = values[1];
        if (values.length > 2) {
          profileDetailEntry.field2 = values[2];
        }
        if (values.length > 3) {
          profileDetailEntry.field3 = values[3];
        }
        if (values.length > 4) {
          profileDetailEntry.field4 = values[4];
        }
        if (values.length > 5) {
          profileDetailEntry.field5 = values[5];
        }
        if (values.length > 6) {
          profileDetailEntry.field6 = values[6];
        }
        if (values.length > 8) {
          profileDetailEntry.field8 = values[8];
        }
        if (values.length > 9) {
          profileDetailEntry.field9 = values[9];
        }
        if (values.length > 10) {
          profileDetailEntry.field10 = values[10];
        }
        if (values.length > 11) {
          profileDetailEntry.field11 = values[11];
        }
        if (values.length > 12) {
          profileDetailEntry.field12 = values[12];
        }
        if (values.length > 13) {
          profileDetailEntry.field13 = values[13];
        }
        if (values.length > 7) {
          profileDetailEntry.field7 = values[7];
        }

        // Then we're caching it.
        detailEntries.put(detailKey, profileDetailEntry);
        // We're also remembering it as the current entry.
        this.values[PROFILE_DETAIL_ENTRY] = detailKey;
      } else if (propertyID == PROFILE_DETAILS) {
        // we're adding a country entry
        final String profileID = values[0];

        // Needs at least five values since index 4 is read and index 3 is skipped; e.g.
        // {"7","310","US","x","Name"} maps key 7 to 310, US and Name.
        final String profileName = values[1];
        final String profileCode = values[2];

        final String profileValue = values[4];
        final CountryInfo profileHeaderEntry = new CountryInfo();
        profileHeaderEntry.profileId = profileID;
        profileHeaderEntry.countryCodeMcc = profileName;
        profileHeaderEntry.countryCodeIso2 = profileCode;
        profileHeaderEntry.countryName = profileValue;
        // A repeated id replaces the stored entry, but the current-country slot keeps the first id
        // added.
        headerEntries.put(profileID, profileHeaderEntry);
        // in case we don't have a country, we'll get the first one
        if (this.values[PROFILE_DETAILS] == null) {
          this.values[PROFILE_DETAILS] = profileID;
        }
      }
    } else {
      // A single value overwrites any slot, including 14 and 2, whose content the getters then use
      // as a map key.
      this.values[propertyID] = values[0];
    }
  }

  /**
   * field picks a member of the current detail or country entry and is ignored for other slots.
   */
  public final String getPropertyValue(final int propertyID, final int field) {
    String val = null;
    if (propertyID >= PROFILE_MAX) {
      AppUtils.log("SMSProfile: property " + propertyID + " exceeds PROFILE_MAX");
    } else {
      if (propertyID == PROFILE_DETAIL_ENTRY) {
        // Precondition: an entry must exist under the stored key, else the field reads below
        // throw.
        final String key = values[PROFILE_DETAIL_ENTRY];
        final ProfileDetailEntry detailEntry = detailEntries.get(key);
        // Field numbers outside 0 to 13 give an empty string, not null.
        if (field == 0)
          val = detailEntry.field0;
        else if (field == 1)
          val = detailEntry.field1;
        else if (field == 2)
          val = detailEntry.field2;
        else if (field == 3)
          val = detailEntry.field3;
        else if (field == 4)
          val = detailEntry.field4;
        else if (field == 5)
          val = detailEntry.field5;
        else if (field == 6)
          val = detailEntry.field6;
        else if (field == 8)
          val = detailEntry.field8;
        else if (field == 9)
          val = detailEntry.field9;
        else if (field == 10)
          val = detailEntry.field10;
        else if (field == 11)
          val = detailEntry.field11;
        else if (field == 12)
          val = detailEntry.field12;
        else if (field == 13)
          val = detailEntry.field13;
        else if (field == 7)
          val = detailEntry.field7;
        else
          val = "";
      } else if (propertyID == PROFILE_DETAILS) {
        final String key = values[PROFILE_DETAILS];
        final CountryInfo headerEntry = headerEntries.get(key);
        // Only fields 0 and 1 are mapped; any other field, including the ISO code and name, gives
        // an empty string.
        if (field == 0)
          val = headerEntry.profileId;
        else if (field == 1)
          val = headerEntry.countryCodeMcc;
        else
          val = "";
      } else {
        val = values[propertyID];
      }
      AppUtils.log("property = " + propertyID + " value " + val);
      if (val != null) {
        // Char 0x80 becomes code point 8364 and 0x92 becomes 96 in the returned string; stored
        // values stay unchanged.
        val = val.replace((char) 0x80, (char) 8364);
        val = val.replace((char) 0x92, (char) 96);
      }
    }

    return val;
  }

  public final String getProperty(final int propertyID) {
    return getPropertyValue(propertyID, 0);
  }

  /**
   * Keys of every cached detail entry in HashMap iteration order, which is unspecified; null if
   * the conversion throws.
   */
  public final String[] getEntryKeys(final int defaultCode) {
    Object[] res = null;
    String[] resStr = null;
    try {
      res = detailEntries.keySet().toArray();
      resStr = AppUtils.toStringArray(res);
    } catch (final Exception res2) {
      AppUtils.log(res2);
    }
    return resStr;
  }

  public final CountryInfo getHeaderEntry() {
    final String detailKey = values[PROFILE_DETAILS];
    return headerEntries.get(detailKey);
  }

}
