package com.solsatra.android.GloftSMIF;

/**
 * One language's texts of a profile (property 14): field0 is the language code, field1 the legal
 * text, field2 the buy text, and so on up to field13.
 */
final class ProfileDetailEntry {
    String field0;
    String field1;
    String field2;
    String field3;
    String field4;
    String field5;
    String field6;
    String field7;
    String field8;
    String field9;
    String field10;
    String field11;
    String field12;
    String field13;
}
