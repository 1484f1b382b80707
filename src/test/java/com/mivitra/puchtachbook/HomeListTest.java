/*
 * Drives MainMenu's Home tab under Robolectric against a signed-in account. It covers the open,
 * closed and all inquiry lists with their record count and search, the greeting dialog that sends
 * a new inquiry's details to WhatsApp, the summary PDF of the listed inquiries, and the bulk
 * WhatsApp screen. Inquiries are written straight into the app's database, so tests pause and
 * resume the activity to make the list load them. They then wait on names, which reads the list
 * after idling the main looper. Account details come from an update_user request posted between
 * two sign-ins.
 */
package com.mivitra.puchtachbook;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.db.InquiryDetailsDbAdapter;
import com.mivitra.inquiry.InquiryDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;

import static com.mivitra.puchtachbook.TestSupport.*;
import static org.junit.Assert.*;

/** The WhatsApp greeting, the Home list, the summary PDF, and WhatsApp to the listed inquiries. */
@RunWith(RobolectricTestRunner.class)
public class HomeListTest {

    @Before
    public void setUp() {
        freshProcess();
    }

    /** Signs in as a dealer whose account holds these details, as the edit-account screen sends them. */
    private static void signInAsDealer(String mobile) throws Exception {
        // The update goes to the same users URL the app uses, sent as a multipart form. Signing in
        // again afterwards lets the app read the account with the business name, brand and email
        // that the greeting and the report are checked against.
        signIn(mobile);
        MultipartUtility form = new MultipartUtility(OTPVerification.USERS_URL, "UTF-8");
        form.addFormField("action", "update_user");
        form.addFormField("user_mobile", mobile);
        form.addFormField("user_name", "Ravi");
        form.addFormField("user_business_name", "Ravi Motors");
        form.addFormField("user_brand_name", "Comet Cars");
        form.addFormField("user_email", "ravi@example.com");
        form.finish();
        signIn(mobile);
    }

    /** Inquiries 1 Asha (open), 2 Bala (closed), 3 Chen (open), through the app's adapter. */
    private static void addInquiries() {
        // Ids 1, 2 and 3 hold only while the table starts empty; the tests rely on that when they
        // close row "2" and expect inquiry 1 to be Asha.
        InquiryDetailsDbAdapter db = new InquiryDetailsDbAdapter(RuntimeEnvironment.getApplication()).open();
        String[][] rows = {{"Asha", "+15550381", "Comet", "Base"}, {"Bala", "+15550382", "Dart", "Top"}, {"Chen", "+15550383", "Comet", "Top"}};
        for (String[] r : rows) {
            ContentValues v = new ContentValues();
            v.put("inquiry_name", r[0]);
            v.put("inquiry_number", r[1]);
            v.put("inquiry_product", r[2]);
            v.put("inquiry_varient", r[3]);
            v.put("inquiry_add_date_time", "2026-01-02 10:00:00");
            db.insertData(v);
        }
        ContentValues closed = new ContentValues();
        closed.put("inquiry_status", "CLOSED");
        db.updateDetails("2", closed);
        db.close();
    }

    /** The names the Home list shows, after its load or search has finished. */
    private static String names(MainMenu menu) {
        // The main looper is idled so a finished background load or search has posted its rows
        // before they are read. An empty list reads " / 0 Records".
        ListView list = menu.findViewById(R.id.inquiryListview);
        ShadowLooper.idleMainLooper();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(i == 0 ? "" : ",").append(((TextView) list.getChildAt(i).findViewById(R.id.groupNameTextView)).getText());
        }
        return names + " / " + text(menu, R.id.recordsTextView);
    }

    /**
     * A click only starts a reload, so the check waits until the list reads as expected; the
     * expected text also names the wait.
     */
    private static void showsAfter(MainMenu menu, int link, String expected) {
        menu.findViewById(link).performClick();
        waitUntil(expected, () -> names(menu).equals(expected));
    }

    /**
     * No button is pressed: setting the field's text is expected to start the search, and the wait
     * covers its finish.
     */
    private static void search(MainMenu menu, String what, String expected) {
        ((EditText) menu.findViewById(R.id.searchEditText)).setText(what);
        waitUntil(expected, () -> names(menu).equals(expected));
    }

    /**
     * The list shows the highest id first: open gives Chen then Asha, closed gives Bala, and all
     * gives all three. The closed choice is saved as inquiry_type_index 1 and still applies after
     * a trip to the Products tab. Search matches the name in any case, part of a number, and the
     * product, so comet finds Chen and Asha but not Bala's Dart.
     */
    @Test
    public void homeListsOpenClosedOrAllKeepsTheChoiceAndSearches() throws Exception {
        signInAsDealer("+15550320");
        ActivityController<MainMenu> controller = Robolectric.buildActivity(MainMenu.class).setup();
        MainMenu menu = controller.get();
        waitUntil("the empty list", () -> names(menu).equals(" / 0 Records"));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.placeHolderLayout).getVisibility());
        assertEquals("Ravi Motors|Comet Cars", text(menu, R.id.businessNameTextView) + "|" + text(menu, R.id.brandNameTextView));

        addInquiries();
        // The rows were written behind the activity's back, so pausing and resuming is what makes
        // Home load them.
        controller.pause().resume();
        waitUntil("the open inquiries", () -> names(menu).equals("Chen,Asha / 2 Records"));
        assertEquals(View.GONE, menu.findViewById(R.id.placeHolderLayout).getVisibility());
        showsAfter(menu, R.id.closedInquiryLink, "Bala / 1 Records");
        assertEquals(1, prefs().getInt("inquiry_type_index", 0));
        menu.findViewById(R.id.navigation_products).performClick();
        menu.findViewById(R.id.navigation_home).performClick();
        waitUntil("the kept choice", () -> names(menu).equals("Bala / 1 Records"));
        showsAfter(menu, R.id.allInquiryLink, "Chen,Bala,Asha / 3 Records");

        menu.findViewById(R.id.searchImageView).performClick();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.searchLayout).getVisibility());
        search(menu, "BALA", "Bala / 1 Records");
        search(menu, "5550383", "Chen / 1 Records");
        search(menu, "comet", "Chen,Asha / 2 Records");
        // Position 1 of the comet search is Asha, and the details screen gets her row id as the
        // string "1".
        Shadows.shadowOf((ListView) menu.findViewById(R.id.inquiryListview)).performItemClick(1);
        Intent details = Shadows.shadowOf(menu).getNextStartedActivity();
        assertEquals(InquiryDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1", details.getStringExtra("INQUIRY_ID"));
    }
    /**
     * The greeting is read from the dialog, and its send button must start a chat in the chosen
     * package. The chat link carries the inquiry's number and the URL-encoded message.
     */
    @Test
    public void theGreetingAfterANewInquiryGoesToItsNumberThroughTheChosenWhatsApp() throws Exception {
        signInAsDealer("+15550323");
        // The new inquiry as the form's steps leave it, and WhatsApp Business chosen in the settings.
        prefs().edit().putString("inquiry_name", "Asha Rao").putString("inquiry_mobile_number", "+15550310")
                .putString("inquiry_product", "Comet").putString("inquiry_varient", "Top")
                .putString("whatsapp", "com.whatsapp.w4b").commit();
        // The package manager gets an activity in that package with a VIEW filter for https links
        // to api.whatsapp.com. This gives the chat intent the app starts below a target to resolve
        // to.
        ComponentName business = new ComponentName("com.whatsapp.w4b", "com.whatsapp.w4b.Chat");
        ShadowPackageManager packages = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(business);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("https");
        links.addDataAuthority("api.whatsapp.com", null);
        packages.addIntentFilterForActivity(business, links);

        // SHOW_DIALOG asks MainMenu for the greeting. Other dialogs may also be shown, so the
        // greeting is picked as the dialog holding the message field.
        MainMenu menu = Robolectric.buildActivity(MainMenu.class, new Intent().putExtra("SHOW_DIALOG", true)).setup().get();
        Dialog greeting = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.findViewById(R.id.message_edit_text) != null) greeting = shown;
        }
        String message = ((TextView) greeting.findViewById(R.id.message_edit_text)).getText().toString();
        // What follows "on " is not fixed by the test, so only the start and the signature lines
        // are matched. Mob. is the signed-in number, and the email comes from update_user.
        assertTrue(message, message.startsWith("Hello Asha Rao\nThanks for choosing Ravi Motors for inquiry Comet (Top) on "));
        assertTrue(message, message.contains("\nI'm Ravi is always at your service.\nMob. : +15550323\nEmail : ravi@example.com\n"));
        greeting.findViewById(R.id.saveButton).performClick();
        Intent chat = Shadows.shadowOf(menu).getNextStartedActivity();
        assertEquals("com.whatsapp.w4b", chat.getPackage());
        String link = chat.getDataString();
        assertTrue(link, link.startsWith("https://api.whatsapp.com/send?phone=+15550310&text="));
        // The text parameter starts six characters after the index of "&text=". Decoded, it is the
        // dialog's message plus a sign-off line the app appends.
        assertEquals(message + "\nSent via bit.ly/puchtachbook", URLDecoder.decode(link.substring(link.indexOf("&text=") + 6), "UTF-8"));
        assertTrue(Shadows.shadowOf(greeting).hasBeenDismissed());
    }

    /**
     * With no inquiries, the icon only shows a toast and starts nothing. With Chen and Asha listed
     * as open, the report opens in a PDF viewer through the app's content provider. Its first
     * page, read with iText, numbers the rows in list order with phone, product, variant in
     * brackets and status, and leaves out the closed Bala.
     */
    @Test
    public void theSummaryPdfOfTheListedInquiriesOpensInAViewer() throws Exception {
        signInAsDealer("+15550321");
        ActivityController<MainMenu> controller = Robolectric.buildActivity(MainMenu.class).setup();
        MainMenu menu = controller.get();
        waitUntil("the empty list", () -> names(menu).equals(" / 0 Records"));
        menu.findViewById(R.id.generatePDFImageView).performClick();
        assertEquals("No Record Found", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(menu).getNextStartedActivity());

        addInquiries();
        controller.pause().resume();
        waitUntil("the open inquiries", () -> names(menu).equals("Chen,Asha / 2 Records"));
        unreadableProfilePicture();
        menu.findViewById(R.id.generatePDFImageView).performClick();
        // GeneratePDF does its work in a doInBackground step, so the test waits until a started
        // activity appears before taking it.
        waitUntil("the viewer", () -> Shadows.shadowOf(menu).peekNextStartedActivity() != null);
        Intent viewer = Shadows.shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals("com.mivitra.puchtachbook.provider", viewer.getData().getAuthority());
        // Opening the URI through the content resolver shows that the link handed to the viewer
        // can really be read.
        PdfReader pdf = new PdfReader(menu.getContentResolver().openInputStream(viewer.getData()));
        String text = PdfTextExtractor.getTextFromPage(pdf, 1);
        assertTrue(text, text.contains("Ravi Motors") && text.contains("Summery Report"));
        assertTrue(text, text.matches("(?s).*1 Chen \\+15550383 Comet\\(Top\\) OPEN.*2 Asha \\+15550381 Comet\\(Base\\) OPEN.*"));
        assertFalse(text, text.contains("Bala"));

        // The user goes to another tab while the report is made and the list loads: both end.
        HomeFragment home = (HomeFragment) menu.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Both tasks are made while Home is showing. Profile is then selected and the looper idled
        // so the fragment has left. Their steps are then called by hand on the test thread: two
        // open rows load, and the viewer still starts.
        HomeFragment.GeneratePDF report = home.new GeneratePDF();
        HomeFragment.LoadData load = home.new LoadData();
        menu.bottomNavigation.setSelectedItemId(R.id.navigation_profile);
        ShadowLooper.idleMainLooper();
        load.onPostExecute(load.doInBackground());
        assertEquals(2, load.loaded.size());
        report.onPostExecute(report.doInBackground());
        assertEquals("application/pdf", Shadows.shadowOf(menu).getNextStartedActivity().getType());
    }

    /**
     * With no inquiries, the icon gives a toast and starts nothing. With all three listed, it
     * opens SendContactsActivity with every contact checked. Unchecking the first row must drop
     * Chen, whose id 3 is not that row's position. The typed message reaches each chat
     * form-encoded, with a space becoming +.
     */
    @Test
    public void whatsAppGoesToEachCheckedListedInquiry() throws Exception {
        signIn("+15550322");
        prefs().edit().putString("whatsapp", "com.whatsapp.w4b").commit();
        ActivityController<MainMenu> controller = Robolectric.buildActivity(MainMenu.class).setup();
        MainMenu menu = controller.get();
        waitUntil("the empty list", () -> names(menu).equals(" / 0 Records"));
        menu.findViewById(R.id.whatsAppImageView).performClick();
        assertEquals("No Contact Found", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(menu).getNextStartedActivity());

        addInquiries();
        controller.pause().resume();
        showsAfter(menu, R.id.allInquiryLink, "Chen,Bala,Asha / 3 Records");
        menu.findViewById(R.id.whatsAppImageView).performClick();
        // Robolectric records started activities without launching them, so the intent MainMenu
        // started is replayed into a new SendContactsActivity.
        SendContactsActivity send = Robolectric.buildActivity(SendContactsActivity.class,
                Shadows.shadowOf(menu).getNextStartedActivity()).setup().get();
        ListView rows = send.findViewById(R.id.contactsListView);
        ShadowLooper.idleMainLooper();
        assertEquals("3 of 3 Selected", ((TextView) send.findViewById(R.id.selectedCountTextView)).getText().toString());
        // The first row is inquiry 3: its id is no position in the list of three.
        assertEquals("Chen", ((TextView) rows.getChildAt(0).findViewById(R.id.groupNameTextView)).getText().toString());
        find(rows.getChildAt(0), CheckBox.class).performClick();
        assertEquals("2 of 3 Selected", ((TextView) send.findViewById(R.id.selectedCountTextView)).getText().toString());
        ((EditText) send.findViewById(R.id.messageEditText)).setText("Festival offer");
        send.findViewById(R.id.sendButton).performClick();
        // Bala's chat opens first, then Asha's: Robolectric hands back the last started first.
        for (String phone : new String[]{"+15550381", "+15550382"}) {
            Intent chat = Shadows.shadowOf(send).getNextStartedActivity();
            assertEquals("https://api.whatsapp.com/send?phone=" + phone + "&text=Festival+offer", chat.getDataString());
            assertEquals("com.whatsapp.w4b", chat.getPackage());
        }
        // There is no third chat: the unchecked Chen gets none.
        assertNull(Shadows.shadowOf(send).getNextStartedActivity());
    }
}
