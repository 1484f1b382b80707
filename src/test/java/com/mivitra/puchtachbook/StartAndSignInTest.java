/*
 * Checks the path a user takes into the app: the splash screen chooses where to go from the stored
 * session flag, the welcome screen leads to login, and login sends the full number to code
 * verification. Sign-in tests then check what a correct code stores and that a missing or wrong
 * code is refused. Stored values are read through prefs().
 */
package com.mivitra.puchtachbook;

import android.content.Intent;
import android.widget.EditText;

import com.hbb20.CountryCodePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static com.mivitra.puchtachbook.TestSupport.*;
import static org.junit.Assert.*;

/** Start, welcome and login, and sign-in through the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartAndSignInTest {

    private static String startedFrom(MainActivity splash) {
        // The splash moves on later, so the test waits for a started activity. It only peeks, then
        // takes the intent.
        waitUntil("the splash to move on", () -> Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        return Shadows.shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashOpensWelcomeWithoutSessionAndMainMenuWithOne() {
        assertEquals(WelcomeSliderActivity.class.getName(), startedFrom(start(MainActivity.class)));
        // commit writes synchronously, so the second splash sees the session.
        prefs().edit().putBoolean("my_account_session", true).commit();
        assertEquals(MainMenu.class.getName(), startedFrom(start(MainActivity.class)));
    }

    @Test
    public void welcomeLeadsToLoginWhichSendsTheNumberWithItsCountryCode() {
        WelcomeSliderActivity welcome = start(WelcomeSliderActivity.class);
        welcome.findViewById(R.id.skipButton).performClick();
        assertEquals(LoginActivity.class.getName(),
                Shadows.shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        LoginActivity login = start(LoginActivity.class);
        // Login asks for permissions first, and that request is the first started intent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                Shadows.shadowOf(login).getNextStartedActivity().getAction());
        login.findViewById(R.id.sendOTPButton).performClick();
        assertNotNull(((EditText) login.findViewById(R.id.mobileNumberET)).getError());
        // With an empty number, login shows an error and starts nothing.
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());

        ((CountryCodePicker) login.findViewById(R.id.ccp)).setCountryForPhoneCode(1);
        ((EditText) login.findViewById(R.id.mobileNumberET)).setText("5550100");
        login.findViewById(R.id.sendOTPButton).performClick();
        Intent next = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(OTPVerification.class.getName(), next.getComponent().getClassName());
        // Country code 1 and "5550100" are joined as "+15550100". The "+1" is also stored on its
        // own.
        assertEquals("+15550100", next.getStringExtra("MOBILE_NUMBER"));
        assertEquals("+1", prefs().getString("country_code", ""));
    }

    @Test
    public void theBackendsCodeSignsInAndOpensMainMenu() {
        Intent next = signIn("+15550101");
        assertEquals(MainMenu.class.getName(), next.getComponent().getClassName());
        assertEquals("+15550101", prefs().getString("user_mobile", ""));
        assertFalse(prefs().getString("user_code", "").isEmpty());
        // The login counter and its check copy must be equal after sign-in.
        assertEquals(prefs().getString("user_login_counter", "a"), prefs().getString("user_login_counter_check", "b"));
        // The plan end date is stored as an empty string, which the "none" default tells apart
        // from a missing key.
        assertEquals("", prefs().getString("user_plan_end_date", "none"));
    }

    @Test
    public void anEmptyOrWrongCodeIsRefused() {
        // The log size is taken first so that codeSince looks for a code sent after this point.
        int from = backendLog().size();
        OTPVerification otp = Robolectric.buildActivity(OTPVerification.class,
                new Intent().putExtra("MOBILE_NUMBER", "+15550102")).setup().get();
        waitUntil("the code", () -> codeSince(from, "+15550102") != null);
        EditText field = otp.findViewById(R.id.otpET);
        otp.findViewById(R.id.verifyButton).performClick();
        assertNotNull(field.getError());

        // Picks whichever of "000000" and "111111" differs from the sent code, so the entered code
        // is surely wrong.
        field.setText(codeSince(from, "+15550102").equals("000000") ? "111111" : "000000");
        // The error is cleared first, so the wait below only passes when the refusal comes back.
        field.setError(null);
        otp.findViewById(R.id.verifyButton).performClick();
        waitUntil("the refusal", () -> field.getError() != null);
        assertFalse(prefs().getBoolean("my_account_session", false));
        assertNull(Shadows.shadowOf(otp).getNextStartedActivity());
    }
}
