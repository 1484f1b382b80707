/*
 * Walks the new-inquiry flow from the home screen through five chained screens and checks the
 * saved inquiry row and its first follow-up; a second test covers picking a number from the call
 * log. Each screen is built from the intent its predecessor started, through next, which also
 * checks the target class. refused checks that a step sets an error on one field and starts
 * nothing. Robolectric has no call-log content, so CallLogProvider, registered under
 * CallLog.AUTHORITY, answers with three fixed calls. The call-log list is read from its laid-out
 * child views after idling the main looper.
 */
package com.mivitra.inquiry;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CallLog;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.hbb20.CountryCodePicker;
import com.mivitra.db.FollowUpDetailsDbAdapter;
import com.mivitra.db.InquiryDetailsDbAdapter;
import com.mivitra.products.AddProduct;
import com.mivitra.puchtachbook.LoginActivity;
import com.mivitra.puchtachbook.MainMenu;
import com.mivitra.puchtachbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static com.mivitra.puchtachbook.TestSupport.*;
import static org.junit.Assert.*;

/** The five-step new inquiry, and the call-log picker. */
@RunWith(RobolectricTestRunner.class)
public class NewInquiryTest {

    /** Robolectric has no call log: this stands in for the platform's provider (oldest row first). */
    public static class CallLogProvider extends ContentProvider {
        /**
         * Fixed once when the class loads, so the call times of 3 days, 2 hours and 5 minutes ago
         * stay consistent across queries.
         */
        static final long NOW = System.currentTimeMillis();
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores projection, selection and sort order and always returns the same three rows
         * oldest first, so any newest-first order must come from the picker.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor rows = new MatrixCursor(new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER,
                    CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION});
            rows.addRow(new Object[]{1, "+15550390", CallLog.Calls.MISSED_TYPE, NOW - 3 * DateUtils.DAY_IN_MILLIS, 0});
            rows.addRow(new Object[]{2, "+15550391", CallLog.Calls.OUTGOING_TYPE, NOW - 2 * DateUtils.HOUR_IN_MILLIS, 60});
            rows.addRow(new Object[]{3, "+15550392", CallLog.Calls.INCOMING_TYPE, NOW - 5 * DateUtils.MINUTE_IN_MILLIS, 30});
            return rows;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Consumes the started intent, fails with the screen's name if there is none, checks the
        // target class and builds that activity.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Clicks the button and checks the step refused to go on, marking the field. */
    private static void refused(Activity step, int button, EditText field) {
        // The error is cleared first, so a stale error from an earlier refusal cannot pass the
        // check; a null started intent shows the step did not move on.
        field.setError(null);
        step.findViewById(button).performClick();
        assertNotNull(field.getError());
        assertNull(Shadows.shadowOf(step).getNextStartedActivity());
    }

    private static void type(Activity step, int field, String text) {
        ((EditText) step.findViewById(field)).setText(text);
    }

    private static String[] items(Spinner spinner) {
        // Each item is rendered with String.valueOf, so whatever the adapter holds is compared by
        // its text.
        String[] items = new String[spinner.getCount()];
        for (int i = 0; i < items.length; i++) items[i] = String.valueOf(spinner.getItemAtPosition(i));
        return items;
    }

    @Test
    public void fiveStepsFromHomeSaveTheInquiryAndItsFirstFollowUp() {
        LoginActivity login = start(LoginActivity.class);
        ((CountryCodePicker) login.findViewById(R.id.ccp)).setCountryForPhoneCode(1);
        type(login, R.id.mobileNumberET, "5550300");
        login.findViewById(R.id.sendOTPButton).performClick();
        // The empty loop takes every intent the login screen started, leaving none queued on it;
        // the test then signs in directly and calls freshProcess before starting home.
        while (Shadows.shadowOf(login).getNextStartedActivity() != null) { }
        signIn("+15550300");
        freshProcess();
        MainMenu menu = start(MainMenu.class);
        menu.findViewById(R.id.add_button).performClick();

        PersonalInfoActivity personal = next(menu, PersonalInfoActivity.class);
        EditText mobile = personal.findViewById(R.id.mobile_text_input);
        // The mobile field is expected to start as +1, matching the country code set on the login
        // screen.
        assertEquals("+1", mobile.getText().toString());
        refused(personal, R.id.nextButton, personal.findViewById(R.id.name_text_input));
        type(personal, R.id.name_text_input, "Asha Rao");
        mobile.setText("5550310");
        // A number without a leading country code is refused even though name and mobile are
        // filled; the next rule then requires the address.
        refused(personal, R.id.nextButton, mobile);
        mobile.setText("+15550310");
        refused(personal, R.id.nextButton, personal.findViewById(R.id.address_text_input));
        type(personal, R.id.address_text_input, "12 Hill Road");
        // The second age button yields the 31-40 age that the saved row later shows.
        personal.findViewById(R.id.ageRadioButton2).performClick();
        personal.findViewById(R.id.nextButton).performClick();

        InquiryActivity inquiry = next(personal, InquiryActivity.class);
        // With no product stored, the product-not-found block shows, and Next with only an amount
        // toasts Please Add Product without moving on.
        assertEquals(View.VISIBLE, inquiry.findViewById(R.id.productNotFoundLL).getVisibility());
        type(inquiry, R.id.amount_edit_text, "650000");
        inquiry.findViewById(R.id.nextButton).performClick();
        assertEquals("Please Add Product", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(inquiry).getNextStartedActivity());
        type(inquiry, R.id.amount_edit_text, "");
        inquiry.findViewById(R.id.addProductButton).performClick();
        Intent toAdd = Shadows.shadowOf(inquiry).getNextStartedActivity();
        AddProduct add = Robolectric.buildActivity(AddProduct.class, toAdd).setup().get();
        type(add, R.id.product_text_input, "Comet");
        type(add, R.id.desc_edit_text, "City car");
        add.findViewById(R.id.addVarientsImageView).performClick();
        // One tap on the add-variants icon comes before two variant rows are filled, so the layout
        // must hold at least two rows by then.
        fillRows(add.findViewById(R.id.varientsLayout), "Base", "Top");
        fillRows(add.findViewById(R.id.colorsLayout), "Red");
        add.findViewById(R.id.saveButton).performClick();
        // AddProduct's result intent is handed back as RESULT_OK; the spinners fill
        // asynchronously, so the test waits until variants appear.
        Shadows.shadowOf(inquiry).receiveResult(toAdd, Activity.RESULT_OK, Shadows.shadowOf(add).getResultIntent());
        waitUntil("the variants", () -> ((Spinner) inquiry.findViewById(R.id.varientSpinner)).getCount() > 0);
        assertEquals(View.GONE, inquiry.findViewById(R.id.productNotFoundLL).getVisibility());
        assertArrayEquals(new String[]{"Comet"}, items(inquiry.findViewById(R.id.productSpinner)));
        assertArrayEquals(new String[]{"Base", "Top"}, items(inquiry.findViewById(R.id.varientSpinner)));
        assertArrayEquals(new String[]{"Red"}, items(inquiry.findViewById(R.id.colorSpinner)));
        ((Spinner) inquiry.findViewById(R.id.varientSpinner)).setSelection(1);
        // The variant spinner is set to position 1, Top, which the saved row shows later; Next
        // with an empty amount is refused.
        refused(inquiry, R.id.nextButton, inquiry.findViewById(R.id.amount_edit_text));
        type(inquiry, R.id.amount_edit_text, "650000");
        inquiry.findViewById(R.id.nextButton).performClick();

        ExchangeActivity exchange = next(inquiry, ExchangeActivity.class);
        type(exchange, R.id.model_name_text_input, "Old Van");
        // A model name without an exchange price is refused; on the loan step, a loan amount alone
        // is enough to go on.
        refused(exchange, R.id.nextButton, exchange.findViewById(R.id.exchange_price_edit_text));
        type(exchange, R.id.exchange_price_edit_text, "90000");
        exchange.findViewById(R.id.nextButton).performClick();

        LoanActivity loan = next(exchange, LoanActivity.class);
        type(loan, R.id.loan_text_input, "400000");
        loan.findViewById(R.id.nextButton).performClick();

        TestDriveActivity drive = next(loan, TestDriveActivity.class);
        EditText date = drive.findViewById(R.id.date_text_input);
        // The date is required first and is shown as year-month-day after picking; remarks are
        // then required.
        refused(drive, R.id.saveButton, date);
        date.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2031, Calendar.MARCH, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2031-03-05", date.getText().toString());
        refused(drive, R.id.saveButton, drive.findViewById(R.id.remarks_text_input));
        type(drive, R.id.remarks_text_input, "Call after pay day");
        drive.findViewById(R.id.saveButton).performClick();

        assertEquals("Added Successfully", ShadowToast.getTextOfLatestToast());
        Intent home = Shadows.shadowOf(drive).getNextStartedActivity();
        assertEquals(MainMenu.class.getName(), home.getComponent().getClassName());
        // A successful save toasts, then starts MainMenu with SHOW_DIALOG set to true.
        assertTrue(home.getBooleanExtra("SHOW_DIALOG", false));
        InquiryDetailsDbAdapter inquiries = new InquiryDetailsDbAdapter(drive).open();
        Cursor row = inquiries.fetchAllDetails();
        // Exactly one inquiry row exists; its fields are joined with | in a fixed order so one
        // assertion shows every field on mismatch, and status starts as OPEN.
        assertEquals(1, row.getCount());
        row.moveToFirst();
        String id = row.getString(row.getColumnIndex("inquiry_id"));
        assertEquals("Asha Rao|+15550310|31-40|Comet|Top|Red|650000|Old Van|90000|400000|OPEN", String.join("|",
                col(row, "inquiry_name"), col(row, "inquiry_number"), col(row, "inquiry_age"), col(row, "inquiry_product"),
                col(row, "inquiry_varient"), col(row, "inquiry_color"), col(row, "inquiry_price"),
                col(row, "inquiry_current_vehicle"), col(row, "inquiry_expected_price"),
                col(row, "inquiry_loan_amount"), col(row, "inquiry_status")));
        inquiries.close();
        FollowUpDetailsDbAdapter followUps = new FollowUpDetailsDbAdapter(drive).open();
        // The follow-up is found by its next follow-up date, and its row carries the inquiry id,
        // the remarks and the chosen product.
        Cursor task = followUps.fetchDateTask("2031-03-05");
        assertEquals(1, task.getCount());
        task.moveToFirst();
        assertEquals(id + "|Call after pay day|Comet", col(task, "inquiry_id") + "|" + col(task, "follow_remarks") + "|" + col(task, "inquiry_product"));
        followUps.close();
    }

    @Test
    public void theCallLogPickerListsNewestFirstSearchesAndFillsTheMobile() {
        PersonalInfoActivity personal = start(PersonalInfoActivity.class);
        EditText mobile = personal.findViewById(R.id.mobile_text_input);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP two pixels inside the field's right edge at height 5 counts as a tap at the
        // end of the field and starts the call-log picker.
        mobile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, mobile.getRight() - 2, 5, 0));
        Intent toPicker = Shadows.shadowOf(personal).getNextStartedActivity();
        assertEquals(SelectContactActivity.class.getName(), toPicker.getComponent().getClassName());

        // Without the permission the picker requests READ_CALL_LOG; a denied result finishes it
        // with a toast.
        SelectContactActivity denied = Robolectric.buildActivity(SelectContactActivity.class, toPicker).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.READ_CALL_LOG},
                Shadows.shadowOf(denied).getLastRequestedPermission().requestedPermissions);
        denied.onRequestPermissionsResult(SelectContactActivity.PERMISSIONS_REQUEST_READ_CALL_LOG,
                new String[]{Manifest.permission.READ_CALL_LOG}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());
        assertEquals("Until you grant the permission, we can't display the names", ShadowToast.getTextOfLatestToast());

        // After the permission is granted and the provider is registered, a second picker is built
        // from the same intent.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG);
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        SelectContactActivity picker = Robolectric.buildActivity(SelectContactActivity.class, toPicker).setup().get();
        ListView list = picker.findViewById(R.id.contactListview);
        waitUntil("the call log", () -> list.getAdapter().getCount() == 3);
        // The picker lists the provider's rows newest first, which is the reverse of the order the
        // provider returns.
        assertEquals("+15550392|+15550391|+15550390", rows(list));

        picker.findViewById(R.id.search_items).performClick();
        SearchView search = find(picker.getWindow().getDecorView(), SearchView.class);
        // The query missed matches only the missed call, so search covers the call type text.
        search.setQuery("missed", false);
        waitUntil("the search by call type", () -> rows(list).equals("+15550390"));
        // The query 2 hours matches only the call made two hours earlier, so search also covers
        // the call's time text; that row shows Outgoing Call.
        search.setQuery("2 hours", false);
        waitUntil("the search by date", () -> rows(list).equals("+15550391"));
        assertEquals("Outgoing Call", ((TextView) list.getChildAt(0).findViewById(R.id.openTextView)).getText().toString());

        // Tapping the only remaining row finishes the picker, and its result fills the mobile
        // field with that row's number.
        Shadows.shadowOf(list).performItemClick(0);
        assertTrue(picker.isFinishing());
        Shadows.shadowOf(personal).receiveResult(toPicker, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        assertEquals("+15550391", mobile.getText().toString());
    }

    private static String rows(ListView list) {
        // Idling first applies pending filter results and layout; only laid-out children are read,
        // and their numbers are joined with | for a one-string comparison.
        ShadowLooper.idleMainLooper();
        StringBuilder numbers = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            numbers.append(i == 0 ? "" : "|").append(((TextView) list.getChildAt(i).findViewById(R.id.groupNameTextView)).getText());
        }
        return numbers.toString();
    }

    private static String col(Cursor cursor, String column) {
        // Reads a column by name; getColumnIndex gives -1 when the cursor lacks that column.
        return cursor.getString(cursor.getColumnIndex(column));
    }

    private static void fillRows(android.view.ViewGroup rows, String... texts) {
        // Text i goes into the row_text of child i, so the layout must already have at least as
        // many rows as texts.
        for (int i = 0; i < texts.length; i++) {
            ((EditText) rows.getChildAt(i).findViewById(R.id.row_text)).setText(texts[i]);
        }
    }
}
