/*
 * Builds language-choice buttons from the languages listed in the loaded SMS profiles and changes
 * the app's locale when one is picked or restored. State is entirely static: the button list, the
 * original, applied and selected locales, and the Start activity passed to getInstance.
 * getInstance must run before buttons are built or a locale is applied, because both use the
 * stored activity. buildLanguageButtons must run before selectLanguageById, which reads the button
 * list. Every change passes through setLocaleToSystem, which sets the JVM default locale and
 * updates the activity's resource configuration.
 */
package com.solsatra.android.GloftSMIF;

import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Locale;

public final class SMSLocaleManager {
	/**
	 * Holds the buttons from the last build, sorted by label. Their ids are the only ones
	 * selectLanguageById accepts.
	 */
	private static ArrayList<Button> languageButtons;
	private static SMSLocaleManager instance = null;
	
	/**
	 * Set on first construction and reset by setLanguage when null and by
	 * restoreWrapperLocalization. restoreDefaultLocalization returns to it.
	 */
	private static Locale defaultLocale = null;
	/**
	 * Null until the first change, which forces that first call to apply even if the configuration
	 * already matches.
	 */
	private static Locale appliedLocale = null;
	private static Locale selectedLocale = null;
	
	/**
	 * Replaced on every getInstance call, even when the instance already exists.
	 */
	private static Start startActivity = null;

	// ================================================================================

	private SMSLocaleManager() {
		AppUtils.log("****************** SMSLocaleManager() ******************");
		defaultLocale = Locale.getDefault();
		AppUtils.log("****************** mOriginalLocale.getLanguage() : " + defaultLocale.getLanguage());
		AppUtils.log("****************** mOriginalLocale.getCountry() : " + defaultLocale.getCountry());
	}

	// ================================================================================

	public static SMSLocaleManager getInstance(Start SMSStart) {
		startActivity = SMSStart;
		if (instance == null)
			instance = new SMSLocaleManager();
		return instance;
	}

	// ================================================================================

	public static ArrayList<Button> buildLanguageButtons(ViewGroup viewGroup) {
		// get all supported languages for the game
		ArrayList<SmsProfile> ProfileList = SmsModel.profileManager.getProfileList();
		// Languages are kept lowercase in first-seen order, and a code already present in another
		// case is not added again. Each profile's entry keys under 14 supply the codes.
		String list = "";
		ArrayList<String> languageList = new ArrayList<String>();
		String[] langNames = null;
		for (SmsProfile currentProfile : ProfileList) {
			langNames = currentProfile.getEntryKeys(14);
			// A profile whose property 0 is "12" gets a fixed list. The VS/VI, ID/IN and BR/BP
			// pairs are expanded so that either code in first position brings in both.
			if (currentProfile.getPropertyValue(0, 0).equalsIgnoreCase("12")) {
				langNames = new String[] { "EN", "ZH", "ZT" };
			}
			if ((langNames[0].equalsIgnoreCase("VS") || langNames[0].equalsIgnoreCase("VI"))) {
				langNames = new String[] { "VI", "VS" };
			}
			if ((langNames[0].equalsIgnoreCase("ID") || langNames[0].equalsIgnoreCase("IN"))) {
				langNames = new String[] { "ID", "IN" };
			}
			if ((langNames[0].equalsIgnoreCase("BR") || langNames[0].equalsIgnoreCase("BP"))) {
				langNames = new String[] { "BR", "BP" };
			}
			for (int i = 0; i < langNames.length; i++) {
				if (!languageList.contains(langNames[i].toLowerCase())) {
					list += " " + langNames[i];
					languageList.add(langNames[i].toLowerCase());
				}
			}
		}
		AppUtils.log("SMSLanguage list " + list);
		// for every language build a button
		languageButtons = new ArrayList<Button>();
		int i = 0;
		for (String languageName : languageList) {
			Button button = null;
			if (languageName == null) {
				continue;
			}
			button = (Button) Start.currentActivity.getLayoutInflater().inflate(R.layout.button_styled, viewGroup, false);
			// The counter advances only when a button is added, so the kept buttons get
			// consecutive ids. For example, en, a code with no string resource, then fr give
			// 912873 and 912874.
			button.setId(912873 + i);
			// The lowercase code is looked up as a string resource name, and the resolved text
			// becomes the label.
			int id = startActivity.getResources().getIdentifier(languageName, "string", startActivity.getPackageName());
			if (id == 0) {
				AppUtils.log("Start: Language name not found: " + languageName);
				continue;
			}
			button.setText(startActivity.getString(id));
			button.setTag(languageName);
			languageButtons.add(button);
			i++;
		}
		// order alphabetic
		int s = languageButtons.size();
		// Swaps pairs until the labels are in case-insensitive order. Ids move with their buttons,
		// so after sorting they no longer follow list position.
		for (int j = 0; j < s - 1; j++) {
			for (int k = j + 1; k < s; k++) {
				Button oj = languageButtons.get(j);
				Button ok = languageButtons.get(k);
				if ((((String) oj.getText()).compareToIgnoreCase((String) ok.getText()) > 0)) {
					Button tmp = languageButtons.get(j);
					languageButtons.set(j, languageButtons.get(k));
					languageButtons.set(k, tmp);
				}
			}
		}
		return languageButtons;
	}

	// ================================================================================

	private static void setLocaleToSystem(Locale desiredLocale) {
		AppUtils.log("SMSLocaleManager.setLocaleToSystem(" + desiredLocale.getLanguage() + ")");
		// A locale is applied only when none has been applied yet or the configuration's language
		// differs. An empty language is skipped, and any exception during the update is only
		// logged.
		if (appliedLocale == null || !Start.currentActivity.getResources().getConfiguration().locale.getLanguage().equals(desiredLocale.getLanguage())) {
			if (desiredLocale != null && (desiredLocale == null || !desiredLocale.getLanguage().equalsIgnoreCase(""))) {
				try {
					appliedLocale = desiredLocale;
					Locale.setDefault(desiredLocale);
					Configuration config = new Configuration();
					config.locale = desiredLocale;
					AppUtils.log("SMSLocaleManager.setLocaleToSystem Update Config");
					startActivity.getBaseContext().getResources().updateConfiguration(config, startActivity.getBaseContext().getResources().getDisplayMetrics());
				} catch (Exception e) {
					AppUtils.log(e);
				}
			}
		}
	}

	// ================================================================================

	public static void setLanguage(String language) {
		if (defaultLocale == null) {
			defaultLocale = Locale.getDefault();
		}
		// "br" becomes language pt with country br. Any other code keeps the original locale's
		// country; for example, "FR" on a device set to en_CA gives fr_CA.
		selectedLocale = new Locale(language.toLowerCase(), defaultLocale.getCountry());
		if (language.equalsIgnoreCase("br"))
			selectedLocale = new Locale("pt", "br");
		else
			selectedLocale = new Locale(language.toLowerCase(), defaultLocale.getCountry());
		setLocaleToSystem(selectedLocale);
	}

	// ================================================================================

	public static boolean selectLanguageById(int id) {
		// Ids outside the generated range return false without scanning. On a match, the locale is
		// built from the button's tag, applied, saved lowercase as a preference and copied into
		// SmsModel.languageCode.
		if (id < 912873 || id > 912873 + languageButtons.size()) {
			return false;
		}
		for (Button button : languageButtons) {
			if (button.getId() == id) {
				selectedLocale = new Locale(button.getTag().toString());
				Locale newLocale = new Locale(button.getTag().toString());
				setLocaleToSystem(selectedLocale);
				AppUtils.log("Save wrapper language in setLocal: " + selectedLocale.getLanguage().toLowerCase());
				AppUtils.savePreference("PREFERENCES_SELECTED_LANGUAGE", selectedLocale.getLanguage().toLowerCase());
				SmsModel.languageCode = selectedLocale.getLanguage();
				return true;
			}
		}
		return false;
	}

	// ================================================================================

	public static Locale getOriginalLocale() {
		return defaultLocale;
	}

	// ================================================================================

	public static void restoreSelectedLocale() {
		if (selectedLocale != null)
			AppUtils.log("mSelectedLocale.getLanguage().toLowerCase() = " + selectedLocale.getLanguage().toLowerCase());
		if (selectedLocale != null) {
			setLocaleToSystem(selectedLocale);
		}
	}

	// ================================================================================

	public static void restoreDefaultLocalization() {
		AppUtils.log(" restoreLocalizationDefault ");
		if (defaultLocale != null) {
			setLocaleToSystem(defaultLocale);
		}
	}

	// ================================================================================

	public static void restoreWrapperLocalization() {
		// Nothing changes during a forced demo. Otherwise the selected locale is reapplied if
		// there is one; if not, the saved preference is used when the club is active and an SMS
		// was sent. Failing both, the current default becomes the selection.
		if (!SmsModel.forceDemoStart) {
			if (selectedLocale != null) {
				setLocaleToSystem(selectedLocale);
			} else if (SmsModel.glclubActive && AppUtils.getBoolean("PREFERENCES_SMS_WAS_SENT", false)) {
				selectedLocale = new Locale(AppUtils.getString("PREFERENCES_SELECTED_LANGUAGE").toUpperCase());
				Locale newLocale = new Locale(selectedLocale.getLanguage().toUpperCase());
				setLocaleToSystem(selectedLocale);
			} else {
				defaultLocale = Locale.getDefault();
				selectedLocale = defaultLocale;
				AppUtils.log(" mSelectedLocale " + selectedLocale.getLanguage());
				AppUtils.log(" SMSWrapperConfig.detectLanguageBySim " + false);
				// Locale lowercases the language, so a device set to zh_TW ends with "zt" saved,
				// and pt_BR ends with "br".
				if (selectedLocale.getLanguage().equalsIgnoreCase("PT") && selectedLocale.getCountry().equalsIgnoreCase("BR")) {
					selectedLocale = new Locale("br");
				}
				if (selectedLocale.getLanguage().equalsIgnoreCase("ZH") && selectedLocale.getCountry().equalsIgnoreCase("TW")) {
					selectedLocale = new Locale("ZT");
				}
				AppUtils.log("SMSModel.getCurrentLanguage() " + SmsModel.getBillingCode());
				Locale newLocale = new Locale(selectedLocale.getLanguage().toUpperCase());
				setLocaleToSystem(selectedLocale);
				AppUtils.log("Save wrapper language in restoreWrapperLocalization: " + selectedLocale.getLanguage().toLowerCase());
				AppUtils.savePreference("PREFERENCES_SELECTED_LANGUAGE", selectedLocale.getLanguage().toLowerCase());
			}
		}

	}
}
