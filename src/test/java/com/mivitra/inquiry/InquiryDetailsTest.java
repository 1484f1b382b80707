/*
 * Tests the inquiry details screen and also holds static helpers that the other inquiry tests
 * import: seeding inquiries and follow-ups through the database adapters, reading one column back,
 * building the details activity, clicking a view to capture what it started, and returning a
 * finished screen's result. Each test here starts with TestSupport.freshProcess, then builds
 * screens with Robolectric. A screen started by another is built from the captured intent, and its
 * result is handed back with returnTo. Covered are the shown fields and collapsible sections, the
 * contact intents, closing as success or lost, deleting from the home list, and the generated PDF,
 * which is read back with iText.
 */
package com.mivitra.inquiry;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.core.content.FileProvider;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.mivitra.db.FollowUpDetailsDbAdapter;
import com.mivitra.db.InquiryDetailsDbAdapter;
import com.mivitra.puchtachbook.MainMenu;
import com.mivitra.puchtachbook.R;
import com.mivitra.puchtachbook.TestSupport;
import com.mivitra.util.MyFunctions;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.mivitra.puchtachbook.TestSupport.signIn;
import static com.mivitra.puchtachbook.TestSupport.text;
import static org.junit.Assert.*;

/** Inquiry details, closing, deleting, and the inquiry PDF. */
@RunWith(RobolectricTestRunner.class)
public class InquiryDetailsTest {

    @Before
    public void setUp() {
        TestSupport.freshProcess();
    }

    /** Stores an inquiry with the keys TestDriveActivity's save uses; returns its id. */
    public static String seedInquiry(String name, String number) {
        // Keys and values alternate in kv, so the loop steps by two, putting kv[i] as key and kv[i
        // + 1] as value; an odd-length array would index past its end.
        ContentValues v = new ContentValues();
        String[] kv = {"inquiry_name", name, "inquiry_number", number, "inquiry_address", "12 Park Road",
                "inquiry_profession", "Service", "inquiry_age", "31-40", "inquiry_any_reference", "Ravi",
                "inquiry_mode", "Phone Call", "inquiry_product_id", "1", "inquiry_product", "Zeta",
                "inquiry_varient", "VX", "inquiry_color", "Blue", "inquiry_price", "500000",
                "inquiry_when_buy", "Warm(16-30 Days)", "inquiry_current_vehicle", "Alto",
                "inquiry_model_year", "" + (MyFunctions.getCurrentYear() - 3), "inquiry_expected_price", "90000",
                "inquiry_loan_amount", "300000", "inquiry_tenure", "36 Months", "inquiry_roi", "9.5",
                "inquiry_emi", "9600", "inquiry_banker_name", "City Bank",
                "inquiry_add_date_time", MyFunctions.getDateTime(), "inquiry_remarks", "first visit"};
        // The model year is the current year minus 3, so the seeded value stays relative to the
        // day the tests run.
        for (int i = 0; i < kv.length; i += 2) v.put(kv[i], kv[i + 1]);
        InquiryDetailsDbAdapter db = new InquiryDetailsDbAdapter(RuntimeEnvironment.getApplication()).open();
        long id = db.insertData(v);
        db.close();
        // The row id from insertData is returned as a string because the screens receive
        // INQUIRY_ID as a string extra.
        return "" + id;
    }

    /** Stores a follow-up as TestDriveActivity / AddFollowUpActivity do; returns its id. */
    public static String seedFollowUp(String inquiryId, String date, String time, String mode, String remarks) {
        // Only inquiry_id ties a follow-up to its inquiry; name and mobile are the same for every
        // seeded follow-up. The date argument is the next follow-up date, while the contact date
        // is always today.
        ContentValues v = new ContentValues();
        v.put("inquiry_id", inquiryId);
        v.put("inquiry_name", "Asha Rao");
        v.put("inquiry_mobile", "+15550400");
        v.put("follow_contact_mode", "Telephonic");
        v.put("follow_contact_date", MyFunctions.getDate());
        v.put("follow_remarks", remarks);
        v.put("next_follow_mode", mode);
        v.put("next_follow_date", date);
        v.put("next_follow_time", time);
        v.put("follow_add_datetime", MyFunctions.getDateTime());
        FollowUpDetailsDbAdapter db = new FollowUpDetailsDbAdapter(RuntimeEnvironment.getApplication()).open();
        long id = db.insertData(v);
        db.close();
        return "" + id;
    }

    /** One column of the inquiry row (null when the row is gone). */
    public static String inquiryColumn(String id, String column) {
        InquiryDetailsDbAdapter db = new InquiryDetailsDbAdapter(RuntimeEnvironment.getApplication()).open();
        Cursor c = db.fetchInquiryDetails(id);
        // On an empty cursor moveToFirst is false and the value is null, which the delete test
        // uses to show a row is gone. Cursor and adapter are closed before returning, so each call
        // opens its own connection.
        String value = c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
        c.close();
        db.close();
        return value;
    }

    /**
     * Same as inquiryColumn but for a follow-up row by its id; null when that row no longer
     * exists.
     */
    public static String followColumn(String followId, String column) {
        FollowUpDetailsDbAdapter db = new FollowUpDetailsDbAdapter(RuntimeEnvironment.getApplication()).open();
        Cursor c = db.fetchDetails(followId);
        String value = c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
        c.close();
        db.close();
        return value;
    }

    public static InquiryDetailsActivity details(String id) {
        // Builds the details screen for this inquiry id and runs it through Robolectric's setup
        // lifecycle.
        return Robolectric.buildActivity(InquiryDetailsActivity.class,
                new Intent().putExtra("INQUIRY_ID", id)).setup().get();
    }

    static Intent clicked(Activity a, int id) {
        // getNextStartedActivity consumes the captured intent; it is null when the click started
        // nothing, and a later call yields only intents started after this one.
        a.findViewById(id).performClick();
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void detailsShowTheInquiryToggleSectionsAndReachTheNumber() {
        // The name is given with a lower-case first letter, and the icon is expected to show it
        // upper-cased as A.
        String id = seedInquiry("asha Rao", "+15550400");
        InquiryDetailsActivity a = details(id);
        assertEquals("asha Rao", a.getTitle().toString());
        assertEquals("A", text(a, R.id.iconTextView));
        assertEquals("Zeta (VX) - Blue", text(a, R.id.inquiryModelTextView));
        assertEquals("OPEN", text(a, R.id.statusTextView));
        assertEquals("City Bank", text(a, R.id.bankNameTextView));
        assertEquals(View.VISIBLE, a.findViewById(R.id.closeInquiryButton).getVisibility());
        // An open inquiry shows the close button and hides the close card.
        assertEquals(View.GONE, a.findViewById(R.id.closeCardView).getVisibility());

        // Each pair is a header and its body. A body starts hidden, and two clicks on its header
        // show it and then hide it again.
        int[][] sections = {{R.id.personHeaderLayout, R.id.personLayout}, {R.id.inquiryHeaderLayout, R.id.inquiryLayout},
                {R.id.exchangeHeaderLayout, R.id.exchangeLayout}, {R.id.loanHeaderLayout, R.id.loanLayout},
                {R.id.closeHeaderLayout, R.id.closeLayout}};
        for (int[] s : sections) {
            assertEquals(View.GONE, a.findViewById(s[1]).getVisibility());
            a.findViewById(s[0]).performClick();
            assertEquals(View.VISIBLE, a.findViewById(s[1]).getVisibility());
            a.findViewById(s[0]).performClick();
            assertEquals(View.GONE, a.findViewById(s[1]).getVisibility());
        }

        Intent dial = clicked(a, R.id.callButton);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Dial and SMS use the stored number with its plus sign; the chat intent's jid drops the
        // plus and adds a domain suffix.
        assertEquals("+15550400", dial.getData().getSchemeSpecificPart());
        Intent sms = clicked(a, R.id.messageButton);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+15550400", sms.getData().toString());
        Intent chat = clicked(a, R.id.whatsAppButton);
        assertEquals("com.whatsapp", chat.getComponent().getPackageName());
        assertEquals("15550400@s.whatsapp.net", chat.getStringExtra("jid"));
    }

    /** Hands the finished screen's result back to the details screen that started it. */
    public static void returnTo(Activity caller, Activity done) {
        // The finished screen's own starting intent is used as the request, with the result code
        // and intent it set, so the caller's onActivityResult runs as on a real return.
        Shadows.shadowOf(caller).receiveResult(done.getIntent(), Shadows.shadowOf(done).getResultCode(),
                Shadows.shadowOf(done).getResultIntent());
    }

    static CloseInquiryActivity closeScreen(InquiryDetailsActivity a) {
        // Fails at once if the close button starts anything but CloseInquiryActivity, then builds
        // that screen from the same intent.
        Intent intent = clicked(a, R.id.closeInquiryButton);
        assertEquals(CloseInquiryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CloseInquiryActivity.class, intent).setup().get();
    }

    @Test
    public void closingWithTheFirstReasonIsSuccessMarksFollowUpsDoneAndShowsTheCloseCard() {
        String id = seedInquiry("Asha Rao", "+15550401");
        String f1 = seedFollowUp(id, MyFunctions.getDate(), "10:00", "Meeting", "call back");
        InquiryDetailsActivity a = details(id);
        CloseInquiryActivity close = closeScreen(a);
        ((EditText) close.findViewById(R.id.remarks_text_input)).setText("bought it");
        // The reason spinner is left untouched, so the first reason is saved; it is shown later as
        // Vehicle Purchased.
        close.findViewById(R.id.saveButton).performClick();

        assertEquals("Inquiry Closed", ShadowToast.getTextOfLatestToast());
        assertTrue(close.isFinishing());
        // Closing updates the inquiry row to CLOSED and SUCCESS and also sets the inquiry's
        // follow-up to Done.
        assertEquals("CLOSED", inquiryColumn(id, "inquiry_status"));
        assertEquals("SUCCESS", inquiryColumn(id, "inquiry_success"));
        assertEquals("Done", followColumn(f1, "follow_status"));

        // The details screen only refreshes once it receives the close screen's result.
        returnTo(a, close);
        assertEquals("CLOSED", text(a, R.id.statusTextView));
        assertEquals(View.VISIBLE, a.findViewById(R.id.closeCardView).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.closeInquiryButton).getVisibility());
        assertEquals("Vehicle Purchased", text(a, R.id.closeReasonTextView));
        assertEquals("bought it", text(a, R.id.closeRemarksTextView));
    }

    @Test
    public void closingNeedsRemarksAndAnyOtherReasonIsLost() {
        String id = seedInquiry("Asha Rao", "+15550402");
        CloseInquiryActivity close = closeScreen(details(id));
        // Saving with empty remarks sets an error, keeps the screen open and leaves the stored
        // status OPEN.
        close.findViewById(R.id.saveButton).performClick();
        assertNotNull(((EditText) close.findViewById(R.id.remarks_text_input)).getError());
        assertFalse(close.isFinishing());
        assertEquals("OPEN", inquiryColumn(id, "inquiry_status"));

        ((Spinner) close.findViewById(R.id.closeReasonSpinner)).setSelection(2);
        ((EditText) close.findViewById(R.id.remarks_text_input)).setText("no budget");
        // With spinner position 2 and remarks given, the save stores that reason as Not Interested
        // and the outcome as LOST.
        close.findViewById(R.id.saveButton).performClick();
        assertEquals("LOST", inquiryColumn(id, "inquiry_success"));
        assertEquals("Not Interested", inquiryColumn(id, "inquiry_close_reason"));
    }

    @Test
    public void fromTheHomeListATapOpensDetailsWhoseDeleteHintsOnTapAndLongPressRemovesInquiryAndFollowUps() {
        // Signs in with the same number as one seeded inquiry; two inquiries exist, each with a
        // follow-up, and the one seeded last is expected at position 0.
        signIn("+15550403");
        String other = seedInquiry("Bina Shah", "+15550404");
        String f2 = seedFollowUp(other, MyFunctions.getDate(), "11:00", "Meeting", "visit");
        String id = seedInquiry("Asha Rao", "+15550403");
        String f1 = seedFollowUp(id, MyFunctions.getDate(), "10:00", "Meeting", "call back");
        ActivityController<MainMenu> menu = Robolectric.buildActivity(MainMenu.class).setup();
        // The home list loads asynchronously, so the test waits for its records counter to read 2
        // Records.
        TestSupport.waitUntil("the Home list", () -> text(menu.get(), R.id.recordsTextView).equals("2 Records"));
        ListView list = menu.get().homeFragment.inquiryListView;
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = Shadows.shadowOf(menu.get()).getNextStartedActivity();
        assertEquals(id, open.getStringExtra("INQUIRY_ID"));

        InquiryDetailsActivity a = Robolectric.buildActivity(InquiryDetailsActivity.class, open).setup().get();
        View delete = a.findViewById(R.id.deleteButton);
        // A plain click only shows a hint toast; the inquiry row must still exist.
        delete.performClick();
        assertEquals("Long Press to Delete", ShadowToast.getTextOfLatestToast());
        assertNotNull(inquiryColumn(id, "inquiry_name"));

        // The long press deletes the inquiry and its follow-up, finishes the screen, and leaves
        // the other inquiry and its follow-up in place.
        delete.performLongClick();
        assertEquals("Deleted Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertNull(inquiryColumn(id, "inquiry_name"));
        assertNull(followColumn(f1, "follow_status"));
        assertEquals("Bina Shah", inquiryColumn(other, "inquiry_name"));
        assertNotNull(followColumn(f2, "follow_status"));
        // Pausing and resuming the home screen is expected to reload the list, which now counts 1
        // Records.
        menu.pause().resume();
        TestSupport.waitUntil("the Home list", () -> text(menu.get(), R.id.recordsTextView).equals("1 Records"));
    }

    static String pdfText(Intent viewer) throws Exception {
        // The PDF is written to a fixed path under external storage; the viewer intent must reach
        // it through the app's FileProvider authority.
        File file = new File(Environment.getExternalStorageDirectory(), "PuchtachBook/Reports/InquiryDetails.pdf");
        assertEquals("application/pdf", viewer.getType());
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.mivitra.puchtachbook.provider", file), viewer.getData());
        PdfReader reader = new PdfReader(file.getPath());
        StringBuilder text = new StringBuilder();
        // iText numbers pages from 1, so the loop runs to getNumberOfPages inclusive, with a
        // newline after each page's text.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        reader.close();
        return text.toString();
    }

    static Intent pdfOf(String id) {
        InquiryDetailsActivity a = details(id);
        a.findViewById(R.id.pdfButton).performClick();
        // The PDF is built in the background. peekNextStartedActivity looks without consuming, and
        // getNextStartedActivity then takes the viewer intent.
        TestSupport.waitUntil("the PDF viewer", () -> Shadows.shadowOf(a).peekNextStartedActivity() != null);
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void pdfHoldsTheDetailsTheFollowUpSheetAndTheClosedBlockOnlyWhenClosed() throws Exception {
        String id = seedInquiry("Asha Rao", "+15550405");
        seedFollowUp(id, "2030-01-02", "10:00", "Meeting", "bring papers");
        // For an open inquiry, the PDF holds the details and the follow-up action sheet but no
        // Closed Details block.
        String open = pdfText(pdfOf(id));
        assertTrue(open, open.contains("Asha Rao") && open.contains("City Bank") && open.contains("OPEN"));
        assertTrue(open, open.contains("Follow-Up Action Sheet") && open.contains("bring papers") && open.contains("2030-01-02"));
        assertFalse(open, open.contains("Closed Details"));

        // The closing fields are written straight to the row, without the close screen.
        ContentValues closed = new ContentValues();
        closed.put("inquiry_status", "CLOSED");
        closed.put("inquiry_close_reason", "Budget Issue");
        closed.put("inquiry_success", "LOST");
        closed.put("inquiry_close_remarks", "too costly");
        InquiryDetailsDbAdapter db = new InquiryDetailsDbAdapter(RuntimeEnvironment.getApplication()).open();
        db.updateDetails(id, closed);
        db.close();
        // The second PDF is generated after TestSupport.unreadableProfilePicture, and must still
        // appear with the closed block and its reason, outcome and remarks.
        TestSupport.unreadableProfilePicture();
        String done = pdfText(pdfOf(id));
        assertTrue(done, done.contains("Closed Details") && done.contains("Budget Issue") && done.contains("LOST") && done.contains("too costly"));
    }
}
