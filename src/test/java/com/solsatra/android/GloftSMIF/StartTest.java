/*
 * Runs the launcher end to end under Robolectric in a landscape 800x480 configuration, through a
 * Play that each test drives with taps, typing, back, home, launches and incoming SMS. Each test
 * checks the layout id left in SmsModel.currentLayoutId, the rendered screen text, stored
 * preferences, the intents opened and the SMS sent. The private helpers build on one another:
 * launch adds a country tag to some SIMs, toMainMenu passes the disclaimer, language choice and
 * age gate, toBuyMenu goes on to the buy menu, and buyNow confirms a purchase. Paid and
 * StandInServer are static, so they outlive a test and are reset after each one.
 */
package com.solsatra.android.GloftSMIF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import com.solsatra.standin.Paid;
import com.solsatra.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSmsManager;

import java.time.Duration;

/**
 * The launcher's jobs, each from a new start of the program as Play starts it.
 */
@RunWith(Play.Runner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartTest {
    /**
     * JUnit makes a new test instance for each test method, so every test gets its own Play.
     */
    private final Play play = new Play();

    @After
    public void tearDown() {
        // Paid is static and one test sets it to true; left that way, it would change what later
        // tests see from the server, whatever order they run in.
        Paid.set(false);
        StandInServer.stop();
    }

    private void launch(String sim) throws Exception {
        // SIMs beginning with "310" get ":us" appended, so "310260" is launched as "310260:us",
        // while "000000" is passed on unchanged.
        play.launch(sim + (sim.startsWith("310") ? ":us" : ""));
    }

    /** Launch, agree to the disclaimer, pick English where there is a choice, and give an age: the main menu. */
    private void toMainMenu(String sim) throws Exception {
        launch(sim);
        play.step("tap:Agree");
        // Only these two SIMs get the language screen; every other SIM goes from the disclaimer
        // straight to the age gate.
        if (sim.equals("310999") || sim.equals("000000")) {
            // the profile server knows no profile of the SIM: the embedded ones offer two languages
            assertTrue(play.screen(), play.waitFor("[Español]", 15000));
            play.step("tap:English");
        }
        // The 15000 ms wait covers the splash screens that come before the age gate.
        assertTrue(play.screen(), play.waitFor("[Accept]", 15000));
        play.step("type:editText_Age:30");
        play.step("tap:Male");
        play.step("tap:Accept");
        // An age of 30 with a sex chosen passes the gate, so the main menu is the next layout.
        assertEquals(R.layout.layout_main_menu, SmsModel.currentLayoutId);
    }

    private void toBuyMenu() throws Exception {
        // This SIM's operator leads straight to the buy menu, unlike "310999", which gets a
        // carrier list, and "000000", which gets a country list.
        toMainMenu("310260");
        play.step("tap:button_get_the_game");
        assertEquals(R.layout.layout_sms_buy_menu, SmsModel.currentLayoutId);
    }

    /** The buy menu's buy button, then Buy now in its confirmation, which shows its whole message. */
    private void buyNow() throws Exception {
        play.step("tap:button_get_the_game_confirmed");
        assertTrue(play.dialog().getWindow().getDecorView().getWidth() > 400);
        play.step("tap:Buy now");
        // Gives the send result time to come back before the caller asserts on it.
        play.pump(500);
    }

    private Intent startedGame() {
        // Scans Play's stack for the first MIDlet activity and returns the intent that started it,
        // or null once no game activity is left, which the demo-ended test relies on.
        for (Play.Entry entry : play.stack) {
            if (entry.activity() instanceof javax.microedition.midlet.MIDlet) {
                return entry.activity().getIntent();
            }
        }
        return null;
    }

    @Test
    public void launchShowsTheSplashesThenTheMainMenuWithDemoTimeAndTrialsLeftAndExitEndsTheApp() throws Exception {
        launch("310260");
        play.step("tap:Agree");
        // Agreeing shows the operator splash first; after 3500 ms the logo splash follows, and
        // then the age gate.
        assertEquals(R.layout.layout_operator, SmsModel.currentLayoutId);
        play.pump(3500);
        assertEquals(R.layout.layout_gameloftlogo, SmsModel.currentLayoutId);
        assertTrue(play.waitFor("[Accept]", 10000));
        play.step("type:editText_Age:30");
        play.step("tap:Female");
        play.step("tap:Accept");
        // A fresh install offers 120 seconds of demo time and three trials.
        assertTrue(play.screen(), play.screen().contains("[Demo time: 120 seconds. Trials left: 3.]"));
        assertNotNull(play.find("Buy the full game"));
        assertNotNull(play.find("Play the demo"));

        // Back asks before exiting; No stays, Yes exits, and so does Exit, after a new launch asked again
        play.step("back");
        assertTrue(play.screen(), play.screen().contains("dialog: [GloftSMIF] [Do you want to exit?]"));
        play.step("tap:No");
        assertNull(play.dialog());
        play.step("back");
        play.step("tap:Yes");
        assertNull(play.top());
        // The second launch reaches the main menu with no disclaimer or age gate, because both
        // were already answered.
        play.step("launch");
        assertTrue(play.screen(), play.waitFor("[Play the demo]", 15000));
        play.step("back");
        assertTrue(play.screen(), play.screen().contains("dialog: [GloftSMIF] [Do you want to exit?]"));
        play.step("tap:No");
        // Unlike Back, the Exit button ends the app without asking again.
        play.step("tap:Exit");
        assertNull(play.top());
    }

    @Test
    public void disclaimerShowsItsWholeMessageItsLinkOpensTheTermsAndDisagreeEndsTheApp() throws Exception {
        launch("310260");
        // The disclaimer dialog must be wider than 400 px so its whole message shows.
        assertTrue(play.dialog().getWindow().getDecorView().getWidth() > 400);
        View link = play.find("here");
        int[] at = new int[2];
        link.getLocationInWindow(at);
        // Touches one pixel inside the top-left corner of the "here" link, in window coordinates,
        // so the touch lands on the link itself.
        play.step("touch:" + (at[0] + 1) + "," + (at[1] + 1));
        assertEquals("https://legal.example/terms?lang=en", play.opened.get(play.opened.size() - 1).getDataString());
        play.step("tap:Disagree");
        assertNull(play.top());
    }

    @Test
    public void aSecondLauncherWhileOneRunsExits() throws Exception {
        launch("310260");
        Activity first = play.top();
        // A second launcher starts while the first still runs; afterwards only the first is on the
        // stack, still showing the disclaimer, so the new one exited.
        play.relaunch();
        play.pump(500);
        assertEquals(1, play.stack.size());
        assertTrue(play.top() == first);
        assertTrue(play.screen(), play.screen().contains("[Agree] [Disagree]"));
    }

    @Test
    public void ageGateRefusesAnEmptyOrZeroAgeTakesAValidOneAndOpensItsLinks() throws Exception {
        launch("310260");
        play.step("tap:Agree");
        assertTrue(play.waitFor("[Accept]", 15000));
        play.step("tap:Privacy policy");
        Intent link = play.opened.get(play.opened.size() - 1);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://legal.example/privacy?lang=en", link.getDataString());

        // No age has been typed here, so this Accept tests the empty age.
        play.step("tap:Male");
        play.step("tap:Accept");
        assertEquals(R.layout.layout_wrong_age, SmsModel.currentLayoutId);
        assertTrue(play.screen().contains("Please enter a valid age."));
        play.step("tap:button_wrong_age");
        // "000" tests a zero age, which is refused just like the empty one.
        play.step("type:editText_Age:000");
        play.step("tap:Male");
        play.step("tap:Accept");
        assertEquals(R.layout.layout_wrong_age, SmsModel.currentLayoutId);
        play.step("tap:button_wrong_age");
        // the field takes the two digits the check is written for
        play.step("type:editText_Age:12345678901");
        // Of the eleven digits typed, the field keeps only the first two, and "12" passes the
        // gate.
        assertEquals("12", ((TextView) play.find("editText_Age")).getText().toString());
        play.step("tap:Male");
        play.step("tap:Accept");
        assertEquals(R.layout.layout_main_menu, SmsModel.currentLayoutId);
        // Accepting a valid age stores a flag that the age event was sent.
        assertTrue(AppUtils.getBoolean("PREFERENCES_USER_SENT_EVENT_AGE"));

        play.step("tap:Support");
        assertEquals(R.layout.layout_help, SmsModel.currentLayoutId);
        assertTrue(play.screen(), play.screen().contains("Need help? Contact customer support."));
    }

    @Test
    public void playDemoUsesOneTrialAndStartsTheGameAsADemoAndWithNoTrialsLeftItIsGone() throws Exception {
        toMainMenu("310260");
        play.step("tap:Play the demo");
        // Starting the demo puts a MIDlet activity on the stack; its screen800x480 class matches
        // the configured screen size.
        Intent game = startedGame();
        assertNotNull(game);
        assertEquals("com.solsatra.android.GloftSMIF.screen800x480.GloftSMIF", game.getComponent().getClassName());
        assertEquals("demo", game.getStringExtra("IS_DEMO"));
        // The game is started with IS_DEMO set to "demo", and the static MIDlet.bvg flag is true.
        assertTrue(javax.microedition.midlet.MIDlet.bvg);

        // The player leaves the game (the app ends, and the demo clock with it) and starts the program again
        play.step("back");
        assertNull(play.top());
        // 121 seconds is just over the 120-second demo time; with the app ended no demo-ended
        // screen comes, and the next launch shows two trials left, so one trial was used up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        play.step("launch");
        assertTrue(play.screen(), play.waitFor("[Demo time: 120 seconds. Trials left: 2.]", 15000));
        // nor does the clock come back with the launcher's own pause and resume
        play.step("home");
        play.step("launch");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        // After home and a new launch, another 121 seconds pass with no demo-ended screen.
        assertFalse(play.waitFor("The demo has ended.", 2000));
        // the trials are used up
        AppUtils.savePreference("PREFERENCES_DEMO_ATTEMPTS", AppUtils.encodeAttempts(0));
        play.step("tap:Support");
        play.step("tap:Back");
        assertEquals(R.layout.layout_main_menu, SmsModel.currentLayoutId);
        assertNull(play.find("Play the demo"));
        assertTrue(play.screen().contains("You have no demo trials left."));
    }

    @Test
    public void theDemoClockEndingOpensTheDemoEndedScreen() throws Exception {
        toMainMenu("310260");
        play.step("tap:Play the demo");
        // the clock stops while the game is in the background
        play.step("home");
        // The game goes to the background, 121 seconds pass, and it is still on the stack, so the
        // clock has not run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        play.pump(300);
        assertNotNull(startedGame());
        play.step("launch");
        // Once the program is launched again, another 121 seconds run the clock out and Start
        // comes back on top with the demo-ended layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertTrue(play.screen(), play.waitFor("The demo has ended.", 5000));
        assertTrue(play.top() instanceof Start);
        assertEquals(R.layout.layout_demo_ended, SmsModel.currentLayoutId);
        // the demo game has ended: Exit ends the app
        assertNull(startedGame());
        play.step("tap:Exit");
        assertNull(play.top());
    }

    @Test
    public void aSimTheProfileServerDoesNotKnowPicksALanguageFirstAndTheLauncherFollowsIt() throws Exception {
        launch("310999");
        play.step("tap:Agree");
        assertTrue(play.screen(), play.waitFor("[English] [Español]", 15000));
        assertEquals(R.layout.layout_language_selection, SmsModel.currentLayoutId);
        // Choosing Spanish stores "es" as the selected language, and the age gate that follows is
        // in Spanish.
        play.step("tap:Español");
        assertEquals(R.layout.layout_age_gate, SmsModel.currentLayoutId);
        assertTrue(play.screen(), play.screen().contains("[Escribe tu edad y elige tu sexo para jugar a este juego.]"));
        assertEquals("es", AppUtils.getString("PREFERENCES_SELECTED_LANGUAGE"));
        // and so do the buy screens' words, the profiles' texts among them
        play.step("type:editText_Age:30");
        play.step("tap:Hombre");
        play.step("tap:Aceptar");
        play.step("tap:button_get_the_game");
        // Picking an operator from the carrier list opens that operator's buy menu.
        play.step("tap:Stand-in Mobile");
        play.step("tap:button_get_the_game_confirmed");
        assertTrue(play.screen(), play.screen().contains("[Buy the full game for 0.99 USD.]"));
        // Más tarde closes the confirmation, and back returns to the carrier list.
        play.step("tap:Más tarde");
        play.step("back");
        // another operator's confirmation is its own
        play.step("tap:Stand-in Wireless");
        assertTrue(play.screen(), play.screen().contains("[Términos y condiciones] [Salir] [Atrás]"));
        play.step("tap:button_get_the_game_confirmed");
        // This operator's confirmation has its own price, 1.49 USD against 0.99 USD for the first
        // operator.
        assertTrue(play.screen(), play.screen().contains("1.49 USD, charged to your phone bill.] [Comprar ahora] [Más tarde]"));
        play.step("tap:Comprar ahora");
        play.pump(1000);
        // The purchase through this operator fails, and the failed screen is in Spanish with a
        // retry button.
        assertTrue(play.screen(), play.screen().contains("[No se pudo completar tu compra.] [Reintentar] [Salir]"));
    }

    @Test
    public void theClubOperatorsBuyMenuOffersTheClubWithItsTermsAndJoiningSendsTheSms() throws Exception {
        // This SIM's operator adds a club offer to the buy menu.
        toMainMenu("310030");
        play.step("tap:button_get_the_game");
        play.step("tap:Join the club");
        assertEquals(R.layout.layout_join_glclub, SmsModel.currentLayoutId);
        assertTrue(play.screen(), play.screen().contains("a new game every week"));
        play.step("tap:Club terms");
        assertEquals(R.layout.layout_glclub_tyc, SmsModel.currentLayoutId);
        play.step("tap:Full terms");
        assertEquals(R.layout.layout_glclub_more_tyc, SmsModel.currentLayoutId);
        assertTrue(play.screen(), play.screen().contains("Send STOP to 12347"));
        // The two backs leave the full terms and then the club terms.
        play.step("back");
        play.step("back");
        play.step("tap:Terms and conditions");
        assertEquals(R.layout.layout_legal_glclub, SmsModel.currentLayoutId);
        play.step("tap:Join the club");
        // Two taps on Join the club and 500 ms later, the club SMS has gone out to 12347 and the
        // welcome shows.
        play.step("tap:Join the club");
        play.pump(500);
        assertEquals("12347", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(play.screen(), play.screen().contains("Welcome to the club"));
    }

    @Test
    public void buyWithTheSimsOperatorShowsTheBuyMenuWithThePrice() throws Exception {
        toBuyMenu();
        // The SIM's profile holds "12345" in field 12, the same number the buy test later asserts
        // as the SMS destination.
        assertEquals("12345", SmsModel.getProfileField(12));
        assertTrue(play.screen(), play.screen().contains("0.99 USD"));
    }

    @Test
    public void buyWithAnotherOperatorOfTheCountryShowsTheCarrierList() throws Exception {
        toMainMenu("310999");
        play.step("tap:button_get_the_game");
        assertEquals(R.layout.layout_carrier_selection, SmsModel.currentLayoutId);
        assertTrue(play.screen(), play.screen().contains("Stand-in Mobile"));
        assertTrue(play.screen(), play.screen().contains("Stand-in Wireless"));
        play.step("tap:Other operators");
        // Other operators opens the store on the local server, with from=SMIF and the current
        // language as parameters.
        assertEquals("http://127.0.0.1:18080/store?from=SMIF&lang=en", play.opened.get(play.opened.size() - 1).getDataString());
    }

    @Test
    public void buyWithASimOfNoOperatorShowsTheCountryList() throws Exception {
        toMainMenu("000000");
        play.step("tap:button_get_the_game");
        assertEquals(R.layout.layout_country_selection, SmsModel.currentLayoutId);
        assertTrue(play.screen(), play.screen().contains("United States"));
    }

    @Test
    public void aFailedSendShowsTheFailedScreenWithTryAgain() throws Exception {
        toBuyMenu();
        // Setting a generic failure before buying makes Play report the SMS send as failed.
        play.smsSentResult = SmsManager.RESULT_ERROR_GENERIC_FAILURE;
        buyNow();
        assertTrue(play.screen(), play.screen().contains("The SMS could not be sent."));
        play.step("tap:OK");
        assertEquals(R.layout.layout_sms_sent_failed, SmsModel.currentLayoutId);
        assertTrue(play.screen(), play.screen().contains("[Your purchase could not be completed.]"));
        assertNotNull(play.find("Try again"));
        // A failed send leaves the sent flag false, so the buy button is not locked out.
        assertFalse(AppUtils.getBoolean("PREFERENCES_SMS_WAS_SENT"));
    }

    @Test
    public void buyingSendsTheSmsToTheShortCodeThenOnlyTheInstallsTypedCodeUnlocks() throws Exception {
        toBuyMenu();
        buyNow();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("12345", sms.getDestinationAddress());
        // The SMS text is "SMIF " followed by the unique code exactly as it is stored, while the
        // player types the decoded form of that same code.
        assertEquals("SMIF " + AppUtils.getString("PREFERENCES_UNIQUE_CODE"), sms.getText());
        assertTrue(play.top() instanceof Start);
        assertEquals(R.layout.layout_sms_sent_sucess, SmsModel.currentLayoutId);
        assertTrue(AppUtils.getBoolean("PREFERENCES_SMS_WAS_SENT"));
        assertFalse(AppUtils.getBoolean("PREFERENCES_GAME_UNLOCKED"));

        play.step("tap:Main menu");
        // Once the SMS is sent, the main menu disables the buy button and drops the second buy
        // button.
        assertFalse(play.find("button_get_the_game").isEnabled());
        assertNull(play.find("button_get_the_game_2"));
        play.step("tap:Enter unlock code");
        // only the typed-code screen's live buttons show
        assertNull(play.find("Help"));
        assertNull(play.find("Get a new unlock code"));
        assertNull(play.find("Exit"));
        // A wrong code keeps the input-code layout, shows an error and leaves the game locked.
        play.step("type:editText_input_code:00000");
        play.step("tap:Confirm");
        assertEquals(R.layout.layout_input_code, SmsModel.currentLayoutId);
        assertTrue(play.screen().contains("Wrong unlock code."));
        assertFalse(AppUtils.getBoolean("PREFERENCES_GAME_UNLOCKED"));

        play.step("type:editText_input_code:" + AppUtils.decode(AppUtils.getString("PREFERENCES_UNIQUE_CODE")));
        // With the decoded code typed, Try again submits it and unlocks the game.
        play.step("tap:Try again");
        assertEquals(R.layout.layout_unlocked, SmsModel.currentLayoutId);
        assertTrue(AppUtils.getBoolean("PREFERENCES_GAME_UNLOCKED"));
        play.step("tap:Play the full game");
        assertEquals("full", startedGame().getStringExtra("IS_FULL"));
    }

    @Test
    public void onlyTheUnlockSmsUnlocksAndTheNextLaunchStartsTheFullGame() throws Exception {
        toMainMenu("310260");
        // An SMS from another number without the code is ignored and the main menu stays.
        play.step("sms:5550100:Hello from a friend");
        assertFalse(AppUtils.getBoolean("PREFERENCES_GAME_UNLOCKED"));
        assertEquals(R.layout.layout_main_menu, SmsModel.currentLayoutId);

        // The unlock SMS the server sends: it holds the install's unlock code.
        play.step("sms:12345:Your code " + AppUtils.decode(AppUtils.getString("PREFERENCES_UNIQUE_CODE")));
        assertTrue(AppUtils.getBoolean("PREFERENCES_GAME_UNLOCKED"));
        // An unlock that arrives by SMS shows the silent unlocked layout.
        assertEquals(R.layout.layout_unlocked_silent, SmsModel.currentLayoutId);

        play.step("tap:Play the full game");
        assertEquals("full", startedGame().getStringExtra("IS_FULL"));
        // Finishing the game empties the stack, so the relaunch that follows begins from nothing.
        play.top().finish();
        play.pump(300);
        assertNull(play.top());
        play.relaunch();
        play.pump(500);
        // With the game unlocked, the launch goes straight to the full game, and the start intent
        // carries no IS_DEMO extra.
        assertEquals("full", startedGame().getStringExtra("IS_FULL"));
        assertFalse(startedGame().hasExtra("IS_DEMO"));
    }

    @Test
    public void carrierBillingOfItsOperatorFailsAgainstTheUnpaidServerAndUnlocksWhenPaid() throws Exception {
        // This SIM's operator bills through the server, not by SMS, so the failure comes from the
        // server and no SMS is ever sent.
        toMainMenu("310120");
        play.step("tap:button_get_the_game");
        buyNow();
        play.pump(1000);
        assertEquals(R.layout.layout_sms_sent_failed, SmsModel.currentLayoutId);
        assertTrue(play.screen(), play.screen().contains("[Your purchase could not be completed.]"));
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertFalse(AppUtils.getBoolean("PREFERENCES_GAME_UNLOCKED"));

        // With the server now reporting a payment, retrying the purchase unlocks the game
        // silently.
        Paid.set(true);
        play.step("tap:Try again");
        play.step("tap:Buy now");
        play.pump(1000);
        assertEquals(R.layout.layout_unlocked_silent, SmsModel.currentLayoutId);
        assertTrue(AppUtils.getBoolean("PREFERENCES_GAME_UNLOCKED"));
    }
}
