/*
 * Robolectric tests that seed products and an inquiry in the database, open
 * InquiryDetailsActivity, and reach each edit screen through its edit link. Each step checks that
 * the edit screen shows the stored values, changes some fields, presses save, and then checks both
 * the reloaded details views and the raw database columns. The open and save helpers chain these
 * steps; the seeding, details, returnTo and column-reading helpers come from InquiryDetailsTest,
 * and text from TestSupport.
 */
package com.mivitra.edit_inquiry;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.mivitra.db.InquiryDetailsDbAdapter;
import com.mivitra.db.ProductsDetailsDbAdapter;
import com.mivitra.inquiry.InquiryDetailsActivity;
import com.mivitra.puchtachbook.R;
import com.mivitra.util.MyFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import static com.mivitra.inquiry.InquiryDetailsTest.*;
import static com.mivitra.puchtachbook.TestSupport.text;
import static org.junit.Assert.*;

/** The four edit screens load the stored values, save them, and the details reload. */
@RunWith(RobolectricTestRunner.class)
public class EditScreensTest {

    /**
     * Clicks the edit link, checks that it started the expected activity, then builds that
     * activity from the captured intent itself, so the extras the details screen added reach it;
     * idling the main looper lets posted work finish before the caller asserts.
     */
    private static <T extends Activity> T open(InquiryDetailsActivity details, int editLink, Class<T> type) {
        details.findViewById(editLink).performClick();
        Intent intent = Shadows.shadowOf(details).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /**
     * Save must finish the edit screen; returnTo then brings the details screen back so its views
     * reload before the caller checks them.
     */
    private static void save(InquiryDetailsActivity details, Activity screen) {
        screen.findViewById(R.id.saveButton).performClick();
        assertTrue(screen.isFinishing());
        returnTo(details, screen);
    }

    /**
     * Spinners are compared by the text of the selected item, not by position.
     */
    private static String selected(Activity a, int spinner) {
        return ((Spinner) a.findViewById(spinner)).getSelectedItem().toString();
    }

    @Test
    public void editScreensLoadAndSaveTheirFieldsAndTheDetailsReload() {
        // Two products go in so the product spinner has more than one choice; Zeta's row id is
        // kept as text to compare with the stored product id later.
        ContentValues product = new ContentValues();
        product.put("product_name", "Zeta");
        // Variants and colours are stored as '#'-terminated lists, e.g. "LX#VX#" holds LX and VX.
        product.put("product_varients", "LX#VX#");
        product.put("product_colors", "White#Blue#");
        ProductsDetailsDbAdapter products = new ProductsDetailsDbAdapter(RuntimeEnvironment.getApplication()).open();
        String zeta = "" + products.insertData(product);
        product.put("product_name", "Yara");
        product.put("product_varients", "S#M#");
        product.put("product_colors", "Red#Grey#");
        products.insertData(product);
        products.close();
        // Values asserted below but never set in this test, such as profession, mode, amount,
        // exchange and loan fields, are expected from what this helper stores.
        String id = seedInquiry("Asha Rao", "+15550410");
        // A follow-up dated today, so the test can check that editing the person also rewrites the
        // name and mobile copied into this row.
        String follow = seedFollowUp(id, MyFunctions.getDate(), "10:00", "Meeting", "call back");
        InquiryDetailsActivity details = details(id);

        EditPersonalInfoActivity personal = open(details, R.id.personEditTextView, EditPersonalInfoActivity.class);
        assertEquals("Asha Rao", text(personal, R.id.name_text_input));
        assertEquals("+15550410", text(personal, R.id.mobile_text_input));
        assertEquals("Service", selected(personal, R.id.professionSpinner));
        // The second age button is expected for the seeded age; ageRadioButton4 is checked next
        // and must show as ">60" on the details screen.
        assertEquals(R.id.ageRadioButton2, ((RadioGroup) personal.findViewById(R.id.ageRadioGroup)).getCheckedRadioButtonId());
        ((EditText) personal.findViewById(R.id.name_text_input)).setText("Asha Menon");
        ((EditText) personal.findViewById(R.id.mobile_text_input)).setText("+15550411");
        ((RadioGroup) personal.findViewById(R.id.ageRadioGroup)).check(R.id.ageRadioButton4);
        save(details, personal);
        assertEquals("Asha Menon", text(details, R.id.nameTextView));
        assertEquals("+15550411", text(details, R.id.mobileNumberTextView));
        assertEquals(">60", text(details, R.id.ageTextView));
        // The follow-up row holds its own copy of name and mobile, so saving personal info must
        // update that row as well.
        assertEquals("Asha Menon", followColumn(follow, "inquiry_name"));
        assertEquals("+15550411", followColumn(follow, "inquiry_mobile"));

        EditInquiryActivity inquiry = open(details, R.id.inquiryEditTextView, EditInquiryActivity.class);
        assertEquals("Phone Call", selected(inquiry, R.id.modeSpinner));
        assertEquals("Zeta", selected(inquiry, R.id.productSpinner));
        // The variant and colour spinners must show the stored choice rather than their first
        // entry: VX and Blue are each the second item of Zeta's lists.
        assertEquals("VX", selected(inquiry, R.id.varientSpinner));
        assertEquals("Blue", selected(inquiry, R.id.colorSpinner));
        assertEquals(R.id.warmRadioButton, ((RadioGroup) inquiry.findViewById(R.id.whenBuyRadioGroup)).getCheckedRadioButtonId());
        assertEquals("500000", text(inquiry, R.id.amount_edit_text));
        ((EditText) inquiry.findViewById(R.id.amount_edit_text)).setText("480000");
        save(details, inquiry);
        assertEquals("480000", text(details, R.id.quotationTextView));
        assertEquals("Zeta (VX) - Blue", text(details, R.id.inquiryModelTextView));
        // After the save, the inquiry's product id column must still point at Zeta's row.
        assertEquals(zeta, inquiryColumn(id, "inquiry_product_id"));

        EditExchangeActivity exchange = open(details, R.id.exchangeEditTextView, EditExchangeActivity.class);
        assertEquals("Alto", text(exchange, R.id.model_name_text_input));
        // The year spinner is expected on the seeded year, the current year minus 3.
        assertEquals("" + (MyFunctions.getCurrentYear() - 3), selected(exchange, R.id.yearSpinner));
        assertEquals("90000", text(exchange, R.id.exchange_price_edit_text));
        ((EditText) exchange.findViewById(R.id.exchange_price_edit_text)).setText("85000");
        save(details, exchange);
        assertEquals("85000", text(details, R.id.expectedPriceTextView));

        EditLoanActivity loan = open(details, R.id.loanEditTextView, EditLoanActivity.class);
        assertEquals("300000", text(loan, R.id.loan_text_input));
        assertEquals("36 Months", selected(loan, R.id.tenureSpinner));
        assertEquals("City Bank", text(loan, R.id.bank_name_edit_text));
        ((Spinner) loan.findViewById(R.id.tenureSpinner)).setSelection(4);
        ((EditText) loan.findViewById(R.id.bank_name_edit_text)).setText("Town Bank");
        save(details, loan);
        assertEquals("60 Months", text(details, R.id.tenureTextView));
        assertEquals("Town Bank", text(details, R.id.bankNameTextView));
    }

    @Test
    public void aBlankAgeOrBuyingTimeStaysBlankAndARenamedProductStays() {
        // Blank age and buying-time columns must survive a save unchanged rather than being
        // replaced by a default radio choice.
        String id = seedInquiry("Asha Rao", "+15550412");
        ContentValues blank = new ContentValues();
        blank.put("inquiry_age", "");
        blank.put("inquiry_when_buy", "");
        InquiryDetailsDbAdapter inquiries = new InquiryDetailsDbAdapter(RuntimeEnvironment.getApplication()).open();
        inquiries.updateDetails(id, blank);
        inquiries.close();
        InquiryDetailsActivity details = details(id);
        // Saving without touching any field must write the blank age back as blank.
        save(details, open(details, R.id.personEditTextView, EditPersonalInfoActivity.class));
        assertEquals("", inquiryColumn(id, "inquiry_age"));

        ContentValues product = new ContentValues();
        product.put("product_name", "Zeta");
        product.put("product_varients", "LX#VX#");
        product.put("product_colors", "White#Blue#");
        ProductsDetailsDbAdapter products = new ProductsDetailsDbAdapter(RuntimeEnvironment.getApplication()).open();
        // The first product in this test's database is expected to get id 1, which updateDetails
        // then renames to Zeta Plus.
        products.insertData(product);
        product.put("product_name", "Zeta Plus");
        products.updateDetails("1", product);
        products.close();
        // After this save the stored product text must read the renamed product, while variant and
        // colour stay VX and Blue.
        save(details, open(details, R.id.inquiryEditTextView, EditInquiryActivity.class));
        assertEquals("", inquiryColumn(id, "inquiry_when_buy"));
        assertEquals("Zeta Plus|VX|Blue", inquiryColumn(id, "inquiry_product") + "|" + inquiryColumn(id, "inquiry_varient") + "|" + inquiryColumn(id, "inquiry_color"));
    }
}
