package com.solsatra.android.GloftSMIF;

/**
 * A profile's header entry: the country it sells in. Profiles of one country share it, so two
 * entries are equal when they name the same country.
 */
public final class CountryInfo {
    String profileId;
    /** The country's MCCs separated by '|'; null only for an entry with no header data. */
    String countryCodeMcc;
    String countryCodeIso2;
    String countryName;

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof CountryInfo)) {
            return false;
        }
        String name = ((CountryInfo) other).countryName;
        return countryName == null ? name == null : countryName.equals(name);
    }

    @Override
    public final int hashCode() {
        return countryName == null ? 0 : countryName.hashCode();
    }
}
