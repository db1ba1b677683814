/*
 * Routes each click on the menu and purchase screens, by the clicked view's id, to a screen
 * change, a purchase step, a store or URL opening, or a profile or language selection. Decisions
 * read and write static state on SmsModel, SmsFlags and Start. The SmsModel instance given to the
 * constructor does the layout switches and purchase calls. Ids that match no named case reach the
 * default branch, which compares them against ids generated from the profile list and then tries a
 * language selection.
 */
package com.solsatra.android.GloftSMIF;

import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.solsatra.android.wrapper.ActivityWrapper;

/**
 * Keeps no state of its own beyond the owner, so the same behaviour applies whichever view it is
 * attached to.
 */
final class MainMenuClickListener implements View.OnClickListener {
    private SmsModel owner;

    MainMenuClickListener(final SmsModel owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(final View view) {
        AppUtils.log(" btnOnClickListener + onClick ");
        // Returning here skips recording the id, so SmsModel.currentCarrierIndex keeps its value
        // from the previous click while either flag is set.
        if (SmsModel.demoActive || SmsModel.isDirectPurchase) {
            return;
        }
        // The Button cast is tried first and a failed cast falls back to ImageButton. The id lands
        // in the shared static that the switch and the default branch's generated-id loop both
        // compare against.
        try {
            SmsModel.currentCarrierIndex = ((Button) view).getId();
        } catch (Exception ex) {
            SmsModel.currentCarrierIndex = ((ImageButton) view).getId();
        }
        switch (SmsModel.currentCarrierIndex) {
            case -2:
            case R.id.button_get_the_game:
            case R.id.button_get_the_game_ads: {
                // Only this path continues the purchase without the SIM and network checks of the
                // next group.
                if (SmsModel.airtelSupport && !SmsModel.isGlclubUnlocked()) {
                    owner.continueSmsPurchase();
                    break;
                }
                // otherwise run the purchase action below
            }
            case R.id.button_recover_IGP:
            case R.id.button_get_the_game_2: {
                // In demo mode with sound enabled, the action runs only when the SIM state is
                // neither absent nor unknown and, if analytics is on, the current profile is not a
                // WAP profile. Every other outcome shows the network message. Outside that mode
                // the action runs with no checks.
                if (Start.isDemoMode && SmsFlags.soundEnabled) {
                    if (SmsModel.deviceInfo.telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT && SmsModel.deviceInfo.telephonyManager.getSimState() != TelephonyManager.SIM_STATE_UNKNOWN) {
                        if (!SmsFlags.analyticsEnabled || !SmsModel.isWapProfile(SmsModel.profileManager.getCurrentProfile())) {
                            owner.runAction(SmsModel.getAction());
                            break;
                        }
                    }
                    AppUtils.showMessage(Start.currentActivity.getString(R.string.NETWORK_NOT_AVAILABLE));
                    break;
                } else {
                    owner.runAction(SmsModel.getAction());
                    break;
                }
            }
            case R.id.button_recover_IGP_MO: {
                SmsModel.openWapStore();
                break;
            }
            // Cases traced: forceDemoStart with the demo not ended, or with customEndDemo, returns
            // to the full game. Without forceDemoStart, a running demo goes to the main menu.
            // Every remaining combination shows the demo-ended layout.
            case -3: {
                if (SmsModel.forceDemoStart) {
                    if (!SmsModel.demoEnded || SmsModel.customEndDemo) {
                        SmsModel.comeBackFullGame2();
                        break;
                    }
                } else if (!SmsModel.demoEnded) {
                    owner.setLayout(R.layout.layout_main_menu);
                    break;
                }
                owner.setLayout(R.layout.layout_demo_ended);
                break;
            }
            case -1: {
                owner.setLayout(R.layout.layout_main_menu);
                break;
            }
            case R.id.button_note_recovery: {
                owner.setLayout(R.layout.layout_country_selection);
                break;
            }
            case R.id.button_get_the_game_confirmed:
            case R.id.button_get_the_game_confirmed_2: {
                // Profile field 2 holds a country name compared case-insensitively. For the three
                // listed countries with digpEnabled off, an extra confirmation screen comes before
                // the purchase. Any other value continues straight away.
                if (!SmsModel.digpEnabled && (SmsModel.getProfileField(2).equalsIgnoreCase("United Kingdom") || SmsModel.getProfileField(2).equalsIgnoreCase("Germany") || SmsModel.getProfileField(2).equalsIgnoreCase("Austria"))) {
                    owner.setLayout(R.layout.layout_sms_confirm);
                    break;
                }
                owner.continueSmsPurchase();
                break;
            }
            case R.id.button_glclub_buy:
            case R.id.button_glclub_buy_new_blue_design: {
                owner.setLayout(R.layout.layout_join_glclub);
                break;
            }
            case R.id.button_buy_now_confirm: {
                owner.continueSmsPurchase();
                break;
            }
            case R.id.button_sms_try_again: {
                // A retry shows the buy menu again instead of continuing when SMS is started and
                // either the country is one of the four listed or buyConfirmNeeded is set.
                // Otherwise the purchase continues immediately.
                if (SMS.isStarted() && (SmsModel.getProfileField(2).equalsIgnoreCase("Germany") || SmsModel.getProfileField(2).equalsIgnoreCase("Austria") || SmsModel.getProfileField(2).equalsIgnoreCase("Denmark") || SmsModel.getProfileField(2).equalsIgnoreCase("Turkey") || SmsModel.buyConfirmNeeded)) {
                    owner.setLayout(R.layout.layout_sms_buy_menu);
                    break;
                }
                owner.continueSmsPurchase();
                break;
            }
            case R.id.button_sms_change_sim: {
                owner.setLayout(R.layout.layout_sms_change_sim);
                break;
            }
            case R.id.button_main_menu: {
                if (SmsModel.forceDemoStart) {
                    owner.setLayout(R.layout.layout_input_code);
                    break;
                }
                // Purchase is re-enabled only while the demo-end preference is unset or false; a
                // missing preference counts as false.
                if (!AppUtils.getBoolean("PREFERENCES_DEMO_APPLICATION_END", false)) {
                    SmsModel.allowPurchase = true;
                }
                owner.setLayout(R.layout.layout_main_menu);
                break;
            }
            case R.id.button_insert_code: {
                owner.setLayout(R.layout.layout_input_code);
                break;
            }
            case R.id.button_main_menu_IGP: {
                owner.setLayout(R.layout.layout_main_menu);
                break;
            }
            case R.id.button_play_full_game: {
                // The flag is set before choosing between the acceptance-link screen and the
                // full-game start, so it holds for both.
                SmsModel.skipFullGameLaunch = true;
                if (SmsModel.acceptanceLinkPending) {
                    owner.setLayout(R.layout.layout_acceptance_link);
                } else {
                    SmsModel.startFullGame2();
                }
                // Unregistering throws if the receiver is not registered. The exception is only
                // logged, and the registered flag is then left as it was.
                try {
                    Start.currentActivity.unregisterReceiver(Start.smsReceiver);
                    Start.smsReceiverRegistered = false;
                } catch (Exception ex2) {
                    AppUtils.log("********* button_play_full_game: Cannot unregisterReceiver: Exception: " + ex2);
                }
                break;
            }
            case R.id.button_confirm_code: {
                // On the wrong-code screen during a forced demo, the confirm button returns to
                // code entry rather than checking a code again.
                if (SmsModel.forceDemoStart && SmsModel.currentLayoutId == R.layout.layout_input_wrong_code) {
                    owner.setLayout(R.layout.layout_input_code);
                    break;
                }
                owner.checkUnlockCode();
                break;
            }
            case R.id.button_policy: {
                // The language comes from SmsModel.languageCode, falling back to the original
                // locale's language when that is empty. The value "ec" is rewritten to "es" before
                // the policy URL is built.
                String s = SmsModel.languageCode;
                if (TextUtils.isEmpty(SmsModel.languageCode)) {
                    s = SmsModel.billingHelper.getOriginalLocale().getLanguage();
                }
                if (s.equalsIgnoreCase("ec")) {
                    s = "es";
                }
                String s2;
                // Age and gender are pushed only for a positive shared age. Gender 1 maps to male,
                // 2 to female, and none stays none.
                if (GameHelper.getShareAgeValue() > 0) {
                    s2 = "" + GameHelper.getShareAgeValue();
                    String s3 = ActivityWrapper.getGender() == 1 ? "male" : ActivityWrapper.getGender() == 2 ? "female" : "";
                    ActivityWrapper.setAge(s2);
                    ActivityWrapper.setGender(s3);
                }
                SmsModel.openUrl(ActivityWrapper.getPolicyUrl(Start.currentActivity, s));
                break;
            }
            case R.id.button_legal: {
                if (SmsModel.autoSelect && SmsModel.isGlclubUnlocked()) {
                    owner.setLayout(R.layout.layout_legal_glclub);
                    break;
                }
                owner.setLayout(R.layout.layout_legal);
                break;
            }
            case R.id.button_accept: {
                // When the SIM country is not allowed, the age event is marked sent and an age of
                // 20 is applied. The full game then starts if the age gate is required or the game
                // is already unlocked; otherwise the main menu is shown.
                if (SmsModel.isSimCountryAllowed()) {
                    SmsModel.submitAgeForm(owner);
                    break;
                }
                AppUtils.savePreference("PREFERENCES_USER_SENT_EVENT_AGE", true);
                GameHelper.applyShareAge(20);
                if (SmsModel.ageGateRequired || AppUtils.getBoolean("PREFERENCES_GAME_UNLOCKED")) {
                    SmsModel.startFullGame2();
                    break;
                }
                owner.setLayout(R.layout.layout_main_menu);
                break;
            }
            case R.id.button_play_demo:
            case R.id.button_play_demo_now: {
                if (SmsModel.adsEnabled && SmsModel.hasDiscount) {
                    SmsModel.startDemo2();
                    break;
                }
                SmsModel.startDemo2();
                break;
            }
            case R.id.button_get_new_unlock_code: {
                if (SmsModel.autoSelect && SmsModel.isGlclubUnlocked()) {
                    owner.setLayout(R.layout.layout_sms_buy_menu);
                    break;
                }
                owner.setLayout(R.layout.layout_note_recovery);
                break;
            }
            case R.id.button_reset_age:
            case R.id.button_wrong_age: {
                owner.setLayout(R.layout.layout_age_gate);
                break;
            }
            case R.id.button_support:
            case R.id.button_help: {
                owner.setLayout(R.layout.layout_help);
                break;
            }
            case R.id.button_popup_confirm_buy: {
                SmsModel.confirmPopupShown = true;
                owner.setLayout(R.layout.layout_sms_buy_menu);
                break;
            }
            case R.id.button_popup_confirm_later: {
                owner.updateBackLayout();
                break;
            }
            case R.id.sk_back_button: {
                owner.handleBackKey();
                break;
            }
            case R.id.button_acceptance_link: {
                SmsModel.skipFullGameLaunch = true;
                AppUtils.savePreference("PREFERENCES_USER_SENT_EVENT_AGE", true);
                SmsModel.startFullGame2();
                break;
            }
            case 333:
            case R.id.button_other_countries: {
                SmsModel.openWapStore();
                break;
            }
            case R.id.button_exit: {
                // The flag is set before exitApp so that it is already true during the exit.
                SmsModel.isSecondaryOffer = true;
                Start.currentActivity.exitApp();
                break;
            }
            case R.id.button_full_tyc: {
                owner.setLayout(R.layout.layout_glclub_more_tyc);
                break;
            }
            case R.id.button_join_glclub: {
                SmsModel.joinGlclub(owner);
                break;
            }
            case R.id.button_legal_join_glclub: {
                owner.setLayout(R.layout.layout_glclub_tyc);
                break;
            }
            case R.id.button_legal_glclub_direct_buy: {
                owner.setLayout(R.layout.layout_legal);
                break;
            }
            case R.id.button_legal_glclub_free_game: {
                owner.setLayout(R.layout.layout_glclub_tyc);
                break;
            }
            case 222: {
                // After switching to country selection, execution falls into the default branch,
                // which still runs the profile loop and the language check with id 222.
                SmsModel.carrierMenuShown = true;
                owner.setLayout(R.layout.layout_country_selection);
                // continues with the default handling
            }
            default: {
                // The count comes from profileManager.getProfileIds(2, 2). Index i matches id i +
                // 5445 for a button tagged with a CountryInfo and i + 2245 for a button tagged
                // with an SmsProfile; for example, with three ids, 2246 is matched at i = 1. Both
                // checks run on every pass and the loop does not stop after a match.
                for (int count = SmsModel.profileManager.getProfileIds(2, 2).length, i = 0; i < count; ++i) {
                    if (SmsModel.currentCarrierIndex == i + 5445) {
                        // The current profile is saved as fallback only while billing is pending
                        // and no fallback exists, so a later selection never overwrites the first
                        // one saved. With digpEnabled, the DIGP profile is stored as backup at the
                        // same time.
                        if (SmsModel.hasPendingBilling && SmsModel.profileManager.getFallbackProfile() == null) {
                            if (SmsModel.digpEnabled) {
                                SmsModel.profileManager.setBackupProfile(SmsModel.profileManager.getDigpProfile());
                            }
                            SmsModel.profileManager.setFallbackProfile(SmsModel.profileManager.getCurrentProfile());
                        }
                        SmsModel.carrierHandler = (CountryInfo) view.getTag();
                        owner.selectOperator((CountryInfo) view.getTag());
                    }
                    if (SmsModel.currentCarrierIndex == i + 2245) {
                        SmsProfile currentProfile = (SmsProfile) view.getTag();
                        if (SmsModel.hasPendingBilling && SmsModel.profileManager.getFallbackProfile() == null) {
                            if (SmsModel.digpEnabled) {
                                SmsModel.profileManager.setBackupProfile(SmsModel.profileManager.getDigpProfile());
                            }
                            SmsModel.profileManager.setFallbackProfile(SmsModel.profileManager.getCurrentProfile());
                        }
                        AppUtils.log(" setCurrentProfile 4444444444444444444444444444444444444444444444444444444 ");
                        SmsModel.profileManager.setCurrentProfile(currentProfile);
                        // When no SIM operator is known, SMS is started and digpEnabled is on, the
                        // carrier is applied from the profile's property and the button's label.
                        // This relies on the clicked view being a Button.
                        if ((SmsModel.simOperator == null || SmsModel.simOperator.equalsIgnoreCase("")) && SMS.isStarted() && SmsModel.digpEnabled) {
                            SmsModel.applyCarrierProfile(currentProfile.getPropertyValue(3, 0), ((Button) view).getText().toString());
                        }
                        // The standard profile is taken from countryProfiles at the position the
                        // chosen profile holds in carrierList, and only when both lists have the
                        // same size.
                        if (SmsModel.countryProfiles != null && SmsModel.countryProfiles.size() == SmsModel.carrierList.size()) {
                            final SmsProfile profileAtIndex = (SmsProfile) SmsModel.countryProfiles.get(SmsModel.carrierList.indexOf(currentProfile));
                            SmsModel.profileManager.setStandardProfile(profileAtIndex);
                        }
                        SmsModel.billingCode = SmsModel.getOperatorText(14, 0);
                        owner.setLayout(R.layout.layout_sms_buy_menu);
                    }
                }
                // Every id that reaches this branch, including ids already matched above, is also
                // offered to the language selection. A true result clears the legal acceptance and
                // shows the start layout.
                if (SmsModel.billingHelper.selectLanguageById(SmsModel.currentCarrierIndex)) {
                    SmsModel.legalAccepted = false;
                    owner.setLayout(SmsModel.getStartLayout());
                    break;
                }
                break;
            }
        }

    }
}
