package com.mivitra.puchtachbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;

/**
 * Shared steps of the tests: waiting for the app's background work, and signing in through the
 * backend stand-in (which BackendListener runs for the whole test run; its users live on across
 * tests, so each test signs in with a number of its own).
 */
public final class TestSupport {
    private TestSupport() { }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds (threads and AsyncTasks finish), or fails after 15 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The last one-time code the backend "sent" to the number (its log stands for the SMS). */
    public static String otpFor(String mobile) {
        try {
            List<String> lines = Files.readAllLines(Paths.get("target/backend.log"));
            for (int i = lines.size() - 1; i >= 0; i--) {
                String[] parts = lines.get(i).split(" ");
                if (parts.length == 3 && parts[0].equals("OTP") && parts[1].equals(mobile)) return parts[2];
            }
        } catch (Exception ignored) { }
        return null;
    }

    /** Signs the number in as a user would on OTPVerification; returns the screen it opens. */
    public static Intent signIn(String mobile) {
        OTPVerification otp = Robolectric.buildActivity(OTPVerification.class,
                new Intent().putExtra("MOBILE_NUMBER", mobile)).setup().get();
        waitUntil("the code for " + mobile, () -> otpFor(mobile) != null);
        ((EditText) otp.findViewById(R.id.otpET)).setText(otpFor(mobile));
        otp.findViewById(R.id.verifyButton).performClick();
        waitUntil("sign-in", () -> prefs().getBoolean("my_account_session", false));
        waitUntil("MainMenu", () -> Shadows.shadowOf(otp).peekNextStartedActivity() != null);
        return Shadows.shadowOf(otp).getNextStartedActivity();
    }

    /** Buys the Chotu plan: the billing stand-in answers unpaid, so the test answers paid itself. */
    public static void buyPlan() {
        PlansActivity plans = Robolectric.buildActivity(PlansActivity.class).setup().get();
        plans.findViewById(R.id.chotuPlanButton).performClick();
        plans.onPaymentSuccess("pay_test");
        waitUntil("the plan", () -> !prefs().getString("user_plan_end_date", "").isEmpty());
    }

    public static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }
}
