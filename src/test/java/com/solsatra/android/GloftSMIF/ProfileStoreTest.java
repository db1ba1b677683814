/*
 * Checks how ProfileStore fills SmsModel's profile in two ways: from the data it ships with, and
 * from the server that StandInServer starts, for the SIM's operator. setUp wires SmsModel's static
 * collaborators and keeps a TelephonyManager whose SIM operator each test sets through its shadow.
 * The first test also sets SmsModel.MCC and MNC directly to check carrier matching against the
 * profile's carrier entry.
 */
package com.solsatra.android.GloftSMIF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.solsatra.android.wrapper.ActivityWrapper;
import com.solsatra.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(MicroeditionTestRunner.class)
public class ProfileStoreTest {
    private TelephonyManager telephony;

    @Before
    public void setUp() {
        // ActivityWrapper.init is given a plain activity that has already run create, start and
        // resume, before any model code runs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityWrapper.init(activity);
        telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // SmsModel holds these in static fields, so each test sets them before use; the profile
        // store is a new one for every test.
        SmsModel.digpEnabled = false;
        SmsModel.billingHelper = SMSLocaleManager.getInstance(null);
        SmsModel.profileManager = new ProfileStore();
    }

    @Test
    public void shippedProfileDataGivesTheCountryAndOperatorOfTheSim() {
        // Loading from the data returns false here, yet profile "1" is filled afterwards, as the
        // asserts below read it.
        assertFalse(SmsModel.profileManager.loadProfilesFromData());
        SmsProfile profile = SmsModel.profileManager.getProfile("1");
        assertEquals("United States", profile.getHeaderEntry().countryName);
        assertEquals("US", profile.getHeaderEntry().countryCodeIso2);
        assertEquals("Stand-in Mobile<260|410>", profile.getPropertyValue(3, 0));
        assertEquals("12345", profile.getPropertyValue(12, 0));
        assertEquals("Buy the full game for 0.99 USD.", profile.getPropertyValue(14, 2));

        // With MCC 310, the carrier entry read above matches MNC 260 but not MNC 999.
        SmsModel.MCC = "310";
        SmsModel.MNC = "260";
        assertTrue(SmsModel.carrierMatches(profile.getPropertyValue(3, 0)));
        SmsModel.MNC = "999";
        assertFalse(SmsModel.carrierMatches(profile.getPropertyValue(3, 0)));
    }

    @Test
    public void serverAnswersTheProfileOfTheSimAndNoneForAnotherOperator() throws Exception {
        StandInServer.start();
        ProfileStore.url = StandInServer.BASE + "/android/unlock/android_2d.php";
        // Operator 310260 splits into MCC 310 and MNC 260; the server answers with a profile, and
        // the asserts read it as the current profile.
        shadowOf(telephony).setSimOperator("310260");
        assertTrue(SmsModel.profileManager.loadProfilesFromServer(new BillingClient(new DeviceInfo())));
        assertEquals("1", SmsModel.profileManager.getCurrentProfile().getPropertyValue(0, 0));
        assertEquals("0.99 USD", SmsModel.profileManager.getCurrentProfile().getPropertyValue(4, 0));

        // For operator 20801 a raw request to the same URL comes back with hasError set. The
        // answer arrives later, so the loop sleeps in 10 ms steps until isPending clears.
        shadowOf(telephony).setSimOperator("20801");
        BillingClient other = new BillingClient(new DeviceInfo());
        other.sendRequest(ProfileStore.url, true);
        while (other.isPending()) {
            Thread.sleep(10);
        }
        assertTrue(other.getResponse().hasError);
    }
}
