/*
 * Exercises the account flows end to end under Robolectric, with backend requests checked through
 * backendLog. Each test starts from freshProcess and usually signs a number in, then checks what
 * MainMenu does on start (the subscription dialog, the loginCheck that fills prefs, the database
 * backup). It also covers the plans, edit account, profile, about and logout screens. Background
 * work is awaited with waitUntil, and dialogs are found and clicked by their visible text, with
 * the main looper idled after each click. Unreachable swaps the process-wide default HTTPS socket
 * factory, so every test that installs it restores it in a finally block.
 */
package com.mivitra.puchtachbook;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.security.Permission;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import static com.mivitra.puchtachbook.TestSupport.*;
import static org.junit.Assert.*;

/** The account: subscription check, account sync, plans, edit account, profile tab, backup, about, logout and back. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Resolved once against the working directory; the backup test reads the uploaded database
     * from under this folder.
     */
    private static final File STORAGE = new File("target/storage").getAbsoluteFile();

    @BeforeClass
    public static void ownStorageFolder() {
        // Set once before any test runs, so backups the app uploads land under STORAGE, where
        // mainMenuBacksTheDatabaseUpAndBackupInfoShowsIt looks for them.
        System.setProperty("firebase.storage.dir", STORAGE.getPath());
    }

    @Before
    public void setUp() {
        // Every test gets the reset state from freshProcess, so prefs and tables from one test do
        // not leak into the next.
        freshProcess();
    }

    private static MainMenu menu() {
        return start(MainMenu.class);
    }

    /**
     * Selecting the item only posts the fragment change; idling the main looper runs it so the
     * profile views exist before any lookup.
     */
    private static void profileTab(MainMenu menu) {
        menu.bottomNavigation.setSelectedItemId(R.id.navigation_profile);
        ShadowLooper.idleMainLooper();
    }

    /** The first view (depth first) under root whose text contains text, or null. */
    private static TextView find(View root, String text) {
        // Checks root before its children and returns on the first hit, so an outer or earlier
        // view wins over later ones. The match is contains, so "About" also matches a longer label
        // holding it.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The showing dialog with a view whose text contains text, or null. */
    private static Dialog dialog(String text) {
        // The shown-dialog list also keeps dismissed dialogs, so isShowing skips them and a new
        // dialog can be found after an older one with the same text was closed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && find(d.getWindow().getDecorView(), text) != null) return d;
        }
        return null;
    }

    /**
     * Fails the test with a NullPointerException when no view holds the button text. Idling
     * afterwards runs whatever the click posted to the main thread.
     */
    private static void click(Dialog d, String button) {
        find(d.getWindow().getDecorView(), button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static boolean logHas(String line) {
        return backendLog().contains(line);
    }

    /** EditAccountActivity with its four required fields filled in. */
    private static EditAccountActivity editAccount(String name, String business, String brand, String email) {
        // Fills only the four fields the save checks; the address stays as the screen loaded it.
        EditAccountActivity edit = start(EditAccountActivity.class);
        edit.usernameEditText.setText(name);
        edit.businessEditText.setText(business);
        edit.brandEditText.setText(brand);
        edit.emailEditText.setText(email);
        return edit;
    }

    /** Stands for a backend out of reach: every HTTPS connection fails, and is counted. */
    private static final class Unreachable extends SSLSocketFactory {
        /**
         * Raised on whatever thread opens the connection and read by the test thread inside
         * waitUntil, hence an atomic counter.
         */
        final AtomicInteger tries = new AtomicInteger();
        final SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();

        Unreachable() {
            HttpsURLConnection.setDefaultSSLSocketFactory(this);
        }

        void end() {
            HttpsURLConnection.setDefaultSSLSocketFactory(before);
        }

        /**
         * Every createSocket overload ends here, so each connection attempt is counted once and
         * fails with ConnectException.
         */
        private Socket fail() throws IOException {
            tries.incrementAndGet();
            throw new ConnectException("backend unreachable");
        }

        @Override public Socket createSocket() throws IOException { return fail(); }
        @Override public Socket createSocket(Socket s, String h, int p, boolean a) throws IOException { return fail(); }
        @Override public Socket createSocket(String h, int p) throws IOException { return fail(); }
        @Override public Socket createSocket(String h, int p, InetAddress l, int lp) throws IOException { return fail(); }
        @Override public Socket createSocket(InetAddress h, int p) throws IOException { return fail(); }
        @Override public Socket createSocket(InetAddress h, int p, InetAddress l, int lp) throws IOException { return fail(); }
        @Override public String[] getDefaultCipherSuites() { return new String[0]; }
        @Override public String[] getSupportedCipherSuites() { return new String[0]; }
    }

    // ---------------------------------------------------------------- subscription check

    @Test
    public void withoutAPlanMainMenuAsksToUpgrade() {
        // With no plan recorded, MainMenu shows the expiry dialog: Yes opens PlansActivity and
        // finishes the menu, while No finishes it without starting anything.
        signIn("+15550200");
        MainMenu menu = menu();
        Dialog expired = dialog("Subscription Expired");
        assertNotNull(expired);
        click(expired, "Yes");
        assertEquals(PlansActivity.class.getName(), Shadows.shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());

        MainMenu again = menu();
        click(dialog("Subscription Expired"), "No");
        assertNull(Shadows.shadowOf(again).getNextStartedActivity());
        assertTrue(again.isFinishing());
    }

    // ---------------------------------------------------------------- account sync

    @SuppressWarnings("removal")
    @Test
    public void loginCheckRefreshesTheAccountAndASecondSignInEndsThisOne() {
        signIn("+15550210");
        // Snapshots this device's prefs before the same number signs in again, since both sign-ins
        // share one prefs file in this process. Writing the snapshot back makes these prefs stand
        // for the first device, with its older session data.
        Map<String, ?> thisDevice = new HashMap<>(prefs().getAll());
        signIn("+15550210"); // the same number on another device
        // The restore writes back only Boolean and String values, the types these prefs hold after
        // signIn.
        SharedPreferences.Editor restore = prefs().edit().clear();
        thisDevice.forEach((k, v) -> {
            if (v instanceof Boolean) restore.putBoolean(k, (Boolean) v);
            else restore.putString(k, (String) v);
        });
        restore.commit();

        menu();
        // loginCheck runs in the background. A counter of "2" means it fetched the account after
        // the second sign-in, and the same reply brings the version and the two plan prices.
        waitUntil("loginCheck", () -> "2".equals(prefs().getString("user_login_counter_check", "")));
        assertEquals("1.0", prefs().getString("version_name", ""));
        assertEquals("1", prefs().getString("version_code", ""));
        assertEquals("499", prefs().getString("chotu_plan", ""));
        assertEquals("999", prefs().getString("motu_plan", ""));
        assertEquals("+15550210", prefs().getString("user_mobile", ""));

        // With the refreshed counter now stored, the next MainMenu raises the duplicate-login
        // alert.
        menu();
        Dialog alert = dialog("Login Duplicate Alert");
        assertNotNull(alert);
        assertNotNull(find(alert.getWindow().getDecorView(), "login with another android device"));
        SecurityManager previous = System.getSecurityManager();
        // OK ends the process. This manager turns System.exit into a SecurityException carrying
        // the status, so "exit 0" proves a normal exit. checkPermission is emptied so that
        // installing and later restoring the manager is allowed.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            click(alert, "OK");
            fail("OK should end the process");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // The session flag was cleared before the exit call.
        assertFalse(prefs().getBoolean("my_account_session", true));
    }

    @Test
    public void anUnreachableBackendLeavesTheAccountAsItWas() {
        signIn("+15550211");
        Map<String, ?> before = new HashMap<>(prefs().getAll());
        // Installed after signIn, so the sign-in itself still reaches the backend and only
        // MainMenu's loginCheck is cut off.
        Unreachable backend = new Unreachable();
        try {
            MainMenu menu = menu();
            // A counted attempt proves loginCheck tried to connect. Idling then runs its failure
            // handling on the main thread before the test checks that the menu stayed open.
            waitUntil("loginCheck to fail", () -> backend.tries.get() > 0);
            ShadowLooper.idleMainLooper();
            assertFalse(menu.isFinishing());
        } finally {
            backend.end();
        }
        // No version_name means nothing from a reply was stored, and the session keys still hold
        // their values from before the test.
        assertFalse(prefs().contains("version_name"));
        for (String key : new String[]{"my_account_session", "user_code", "user_mobile", "user_login_counter_check"}) {
            assertEquals(key, before.get(key), prefs().getAll().get(key));
        }
    }

    // ---------------------------------------------------------------- plans

    @Test
    public void aPaidPlanIsRecordedSavedAndPassesTheCheck() {
        signIn("+15550220");
        // The account is saved before buying, so the business name can be checked to survive the
        // plan update.
        EditAccountActivity edit = editAccount("Asha", "Asha Motors", "Hero", "asha@example.com");
        edit.findViewById(R.id.saveButton).performClick();
        waitUntil("the account saved", edit::isFinishing);

        PlansActivity plans = start(PlansActivity.class);
        assertEquals("Current Plan : ", text(plans, R.id.currentPlanTextView));
        plans.findViewById(R.id.chotuPlanButton).performClick();
        // The test plays the billing callback itself; the button click has already chosen the plan
        // this success applies to.
        plans.onPaymentSuccess("pay_test"); // the billing answers paid
        waitUntil("the plan", () -> !prefs().getString("user_plan_end_date", "").isEmpty());
        // The request carries the plan name, one month, and the same start and end dates the app
        // wrote to prefs, so both records agree.
        assertTrue(logHas("update_plan +15550220 plan=\"Chotu Plan\" months=1 start=" + prefs().getString("user_plan_start_date", "")
                + " end=" + prefs().getString("user_plan_end_date", "")));
        assertEquals("Chotu Plan", prefs().getString("user_plan_name", ""));
        assertEquals("Asha Motors", prefs().getString("user_business_name", ""));
        waitUntil("MainMenu", plans::isFinishing);
        assertEquals(MainMenu.class.getName(), Shadows.shadowOf(plans).getNextStartedActivity().getComponent().getClassName());

        menu();
        // After a paid plan, MainMenu no longer shows the expiry dialog and PlansActivity names
        // the current plan.
        assertNull(dialog("Subscription Expired"));
        assertEquals("Current Plan : Chotu Plan", text(start(PlansActivity.class), R.id.currentPlanTextView));
    }

    @Test
    public void unpaidBillingChangesNothingAndTheFreePlanIsAvailed() {
        signIn("+15550221");
        menu();
        // The prices come in with loginCheck and PlansActivity labels its buttons from prefs, so
        // it is started only once motu_plan exists.
        waitUntil("the prices", () -> prefs().contains("motu_plan"));
        PlansActivity plans = start(PlansActivity.class);
        assertEquals("₹499", text(plans, R.id.chotuPlanButton));
        assertEquals("₹999", text(plans, R.id.motuPlanButton));
        for (int button : new int[]{R.id.chotuPlanButton, R.id.motuPlanButton}) {
            // The toast record is reset for each button, so each assertion sees that button's own
            // toast.
            ShadowToast.reset();
            plans.findViewById(button).performClick();
            assertEquals("Payment error please try again", ShadowToast.getTextOfLatestToast());
        }
        ShadowLooper.idleMainLooper();
        // The "none" default separates a stored empty end date from a missing key: the key exists
        // and stays empty, so no plan was recorded.
        assertEquals("", prefs().getString("user_plan_end_date", "none"));
        assertNull(Shadows.shadowOf(plans).getNextStartedActivity());
        plans.findViewById(R.id.freePlanButton).performClick();
        // The free plan is refused with a toast for this signed-in account.
        assertEquals("It's Already Availed", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- edit account

    @Test
    public void anEditedAccountIsSentKeptAndReturned() {
        signIn("+15550230");
        // The screen prefills from user_name and use_mail, keys used here exactly as the activity
        // reads them.
        prefs().edit().putString("user_name", "Old Name").putString("use_mail", "old@example.com").commit();
        EditAccountActivity edit = start(EditAccountActivity.class);
        assertEquals("Old Name", edit.usernameEditText.getText().toString());
        assertEquals("old@example.com", edit.emailEditText.getText().toString());

        edit.businessEditText.setText("Ravi Autos");
        edit.brandEditText.setText("Bajaj");
        edit.addressEditText.setText("Pune");
        edit.findViewById(R.id.saveButton).performClick();
        waitUntil("the save", edit::isFinishing);
        // Name and email pass through unchanged from prefs. The device info and device id go out
        // empty, and the last id field goes out as the literal Null.
        assertTrue(logHas("update_user +15550230 user_name=\"Old Name\" user_email=\"old@example.com\" user_brand_name=\"Bajaj\""
                + " user_business_name=\"Ravi Autos\" user_location=\"Pune\" user_device_info=\"\" user_device_id=\"\" user_firebase_id=\"Null\""));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(edit).getResultCode());
        assertEquals("Ravi Autos", prefs().getString("user_business_name", ""));
        assertEquals("Bajaj", prefs().getString("user_brand_name", ""));
        // The address is sent as user_location but kept locally under user_business_address.
        assertEquals("Pune", prefs().getString("user_business_address", ""));
    }

    @Test
    public void emptyFieldsAreRefusedAndAnUnreachableOrRefusingBackendIsReported() {
        signIn("+15550231");
        // Messages line up by index with the fields, and business and brand share one message.
        // Blanking a single field on a fresh screen shows each check on its own.
        String[] errors = {"Please Enter Name", "Please Enter Here", "Please Enter Here", "Please Enter Email ID"};
        for (int i = 0; i < 4; i++) {
            EditAccountActivity edit = editAccount("N", "B", "R", "e@example.com");
            EditText[] fields = {edit.usernameEditText, edit.businessEditText, edit.brandEditText, edit.emailEditText};
            fields[i].setText("");
            edit.findViewById(R.id.saveButton).performClick();
            assertEquals(errors[i], String.valueOf(fields[i].getError()));
        }
        // None of the refused saves sent anything to the backend.
        assertFalse(logHas("update_user +15550231"));

        EditAccountActivity edit = editAccount("N", "B", "R", "e@example.com");
        Unreachable backend = new Unreachable();
        try {
            edit.findViewById(R.id.saveButton).performClick();
            waitUntil("the error", () -> RuntimeEnvironment.getApplication().getString(R.string.connection_error_message)
                    .equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            backend.end();
        }
        assertFalse(edit.isFinishing());
        // The connection failure is shown as a toast, the screen stays open, and the business name
        // stays the empty value signIn left.
        assertEquals("", prefs().getString("user_business_name", "none"));

        // A number the backend has no account for makes it answer "User not found", which is shown
        // without closing the screen.
        prefs().edit().putString("user_mobile", "+15550239").commit();
        EditAccountActivity refused = editAccount("N", "B", "R", "e@example.com");
        refused.findViewById(R.id.saveButton).performClick();
        waitUntil("the refusal", () -> "User not found".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refused.isFinishing());
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void thePictureGoesThroughTheCropperAndIsSavedCompressed() throws Exception {
        // Granted so the screen can write the cropped picture to external storage.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 2000x1500 source is wider than 1024, so the saved file shows the scaling: width
            // 2000 goes to 1024, and height 1500 × 1024 / 2000 = 768, keeping 4:3.
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EditAccountActivity edit = start(EditAccountActivity.class);
        edit.findViewById(R.id.takePictureButton).performClick();
        ShadowActivity.IntentForResult toCropper = Shadows.shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), toCropper.intent.getComponent().getClassName());

        // The cropper runs as its own activity: it starts a picker, gets the photo URI back by
        // hand, and its result is then handed on to the edit screen by hand.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, toCropper.intent).setup().get();
        Intent picker = Shadows.shadowOf(cropper).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(cropper).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Shadows.shadowOf(edit).receiveResult(toCropper.intent, Shadows.shadowOf(cropper).getResultCode(),
                Shadows.shadowOf(cropper).getResultIntent());

        File saved = new File(Environment.getExternalStorageDirectory(), "PuchtachBook/Profile Pics/profile.jpg");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Decoding bounds only reads the header for type and size without loading pixels.
        BitmapFactory.decodeFile(saved.getPath(), bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        assertEquals(1024, bounds.outWidth);
        assertEquals(768, bounds.outHeight);
    }

    // ---------------------------------------------------------------- profile tab

    @Test
    public void theProfileTabShowsTheAccountAndSharesTheVisitingCard() {
        signIn("+15550240");
        // The account is saved first, so the profile tab has values to show.
        EditAccountActivity edit = editAccount("Meera", "Meera Wheels", "TVS", "meera@example.com");
        edit.findViewById(R.id.saveButton).performClick();
        waitUntil("the account saved", edit::isFinishing);
        MainMenu menu = menu();
        profileTab(menu);
        assertEquals("Meera", text(menu, R.id.userNameTextView));
        assertEquals("Meera Wheels", text(menu, R.id.businessNameTextView));
        assertEquals("TVS", text(menu, R.id.brandNameTextView));
        assertEquals("meera@example.com", text(menu, R.id.emailIDTextView));
        assertEquals("+15550240", text(menu, R.id.mobileNumberTextView));

        menu.findViewById(R.id.shareButton).performClick();
        Intent chooser = Shadows.shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent, whose stream is the visiting card.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri card = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The card is written to the app's files folder and shared as a provider content URI
        // rather than a file path; its length check proves it was written.
        assertEquals("content://com.mivitra.puchtachbook.provider/files/VisitingCard.jpg", card.toString());
        assertTrue(new File(menu.getFilesDir(), "VisitingCard.jpg").length() > 0);
    }

    // ---------------------------------------------------------------- backup

    @Test
    public void mainMenuBacksTheDatabaseUpAndBackupInfoShowsIt() throws Exception {
        signIn("+15550250");
        // Before MainMenu has run, no backup path is stored and the info screen says so.
        assertEquals("No backup found yet", text(start(BackupInfoActivity.class), R.id.backupPathTextView));
        menu();
        // MainMenu uploads the database in the background. The stored path is the file URI of the
        // upload under STORAGE, in a folder named by user_code.
        waitUntil("the backup", () -> prefs().contains("user_backup_path"));
        File uploaded = new File(STORAGE, "firebase-storage/MAIN/" + prefs().getString("user_code", "") + "/BACKUP/puchtachbook.db");
        assertEquals(Uri.fromFile(uploaded).toString(), prefs().getString("user_backup_path", ""));
        // ISO-8859-1 maps each byte to one char, so the SQLite header is compared on the raw
        // bytes.
        assertTrue(new String(Files.readAllBytes(uploaded.toPath()), "ISO-8859-1").startsWith("SQLite format 3"));

        BackupInfoActivity info = start(BackupInfoActivity.class);
        assertEquals("Backup : " + Uri.fromFile(uploaded), text(info, R.id.backupPathTextView));
        assertEquals("Last Backup : " + prefs().getString("backup_date_time", "?"), text(info, R.id.backupDateTimeTextView));
    }

    // ---------------------------------------------------------------- about

    @Test
    public void aboutShowsTheAppVersionAndTheLatestOne() {
        signIn("+15550260");
        MainMenu menu = menu();
        // The latest version comes from loginCheck, so the About screen is opened only after it is
        // stored.
        waitUntil("loginCheck", () -> prefs().contains("version_name"));
        profileTab(menu);
        // The entry is found by its label anywhere in the fragment container, then its click
        // starts AboutAppActivity.
        find(menu.findViewById(R.id.fragment_container), "About").performClick();
        Intent next = Shadows.shadowOf(menu).getNextStartedActivity();
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class, next).setup().get();
        // The installed version and the version from loginCheck both read 1.0 (1).
        assertEquals("Version 1.0 (1)", text(about, R.id.appVersionTextView));
        assertEquals("Latest Version : 1.0 (1)", text(about, R.id.latestVersionTextView));
    }

    // ---------------------------------------------------------------- logout and back

    @Test
    public void logoutEndsTheSessionAndTheNextStartWelcomes() {
        signIn("+15550270");
        MainMenu menu = menu();
        profileTab(menu);
        find(menu.findViewById(R.id.fragment_container), "Logout").performClick();
        click(dialog("Are you sure you want to logout?"), "Yes");
        assertFalse(prefs().getBoolean("my_account_session", true));
        Intent next = Shadows.shadowOf(menu).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The flags must be exactly these two, so the old task is cleared and MainActivity starts
        // a new one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(menu.isFinishing());

        MainActivity splash = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The splash starts its next screen later, so the test polls with peek, which leaves the
        // intent in place for the get that follows.
        waitUntil("the splash", () -> Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        // With the session ended, the splash sends the user to the welcome slider.
        assertEquals(WelcomeSliderActivity.class.getName(), Shadows.shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksToExitRateOrCancel() {
        signIn("+15550271");
        MainMenu menu = menu();
        // Back does not leave at once; it shows a dialog offering exit, rate and cancel.
        menu.onBackPressed();
        Dialog exit = dialog("Please Rate us");
        assertNotNull(find(exit.getWindow().getDecorView(), "EXIT"));
        // CANCEL only closes the dialog, and the menu stays open.
        click(exit, "CANCEL");
        assertFalse(exit.isShowing());
        assertFalse(menu.isFinishing());

        menu.onBackPressed();
        // RATE US starts a view intent for the app's store page and finishes the menu.
        click(dialog("Please Rate us"), "RATE US");
        Intent rate = Shadows.shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.mivitra.puchtachbook", rate.getDataString());
        assertTrue(menu.isFinishing());
    }
}
