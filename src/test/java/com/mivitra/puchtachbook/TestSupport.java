package com.mivitra.puchtachbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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

    /** The backend stand-in's log, one line per request; its "OTP <mobile> <code>" lines stand for the SMS. */
    public static List<String> backendLog() {
        try {
            return Files.readAllLines(Paths.get("target/backend.log"));
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /** The first one-time code the backend sent to the number after log line from, or null. */
    public static String codeSince(int from, String mobile) {
        List<String> lines = backendLog();
        for (int i = from; i < lines.size(); i++) {
            if (lines.get(i).startsWith("OTP " + mobile + " ")) return lines.get(i).split(" ")[2];
        }
        return null;
    }

    /** Signs the number in as a user would on OTPVerification; returns the screen it opens. */
    public static Intent signIn(String mobile) {
        int from = backendLog().size();
        OTPVerification otp = Robolectric.buildActivity(OTPVerification.class,
                new Intent().putExtra("MOBILE_NUMBER", mobile)).setup().get();
        waitUntil("the code for " + mobile, () -> codeSince(from, mobile) != null);
        ((EditText) otp.findViewById(R.id.otpET)).setText(codeSince(from, mobile));
        otp.findViewById(R.id.verifyButton).performClick();
        waitUntil("sign-in", () -> prefs().getBoolean("my_account_session", false));
        waitUntil("MainMenu", () -> Shadows.shadowOf(otp).peekNextStartedActivity() != null);
        return Shadows.shadowOf(otp).getNextStartedActivity();
    }

    /**
     * What a fresh process has: the manifest's storage init provider started, and no FileProvider
     * roots cached from an earlier test's folders (Robolectric reuses the class between tests).
     */
    public static void freshProcess() {
        Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** A profile picture that exists but can't be read, where the app's screens and reports look for it. */
    public static void unreadableProfilePicture() throws IOException {
        File pictures = new File(Environment.getExternalStorageDirectory(), "PuchtachBook/Profile Pics");
        pictures.mkdirs();
        Files.write(new File(pictures, "profile.jpg").toPath(), "not a picture".getBytes());
    }

    public static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** The text of the TextView with that id. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with that id inside view. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The first view of that type in the tree. */
    public static <V> V find(View view, Class<V> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
