/*
 * Seeds products and inquiries through the app's own database adapters, then opens
 * FullDetailsActivity under Robolectric and checks its counts, its product rows, its pie slices
 * and whether the chart card shows. A second case opens the screen with nothing seeded and expects
 * zeros and a hidden chart. The FAQ case clicks each row's expand icon twice and checks that its
 * answer appears with text and then hides again.
 */
package com.mivitra.puchtachbook;

import android.content.ContentValues;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.data.PieEntry;
import com.mivitra.db.InquiryDetailsDbAdapter;
import com.mivitra.db.ProductsDetailsDbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static com.mivitra.puchtachbook.TestSupport.start;
import static com.mivitra.puchtachbook.TestSupport.text;
import static org.junit.Assert.*;

/** Full details, and the FAQ. */
@RunWith(RobolectricTestRunner.class)
public class FullDetailsAndFaqTest {

    /**
     * Every product gets the same description, two variants and one colour, each entry ending in
     * '#'. Only the name differs, so the screen's product rows and pie labels tell products apart
     * by name alone.
     */
    private static void product(String name) {
        ContentValues v = new ContentValues();
        v.put("product_name", name);
        v.put("product_description", "Bike");
        v.put("product_varients", "Disc#Drum#");
        v.put("product_colors", "Red#");
        ProductsDetailsDbAdapter db = new ProductsDetailsDbAdapter(RuntimeEnvironment.getApplication()).open();
        db.insertData(v);
        db.close();
    }

    /** An inquiry as TestDriveActivity saves it, closed as CloseInquiryActivity does when success is given. */
    private static void inquiry(String product, String varient, String success) {
        ContentValues v = new ContentValues();
        v.put("inquiry_name", "Asha");
        v.put("inquiry_product", product);
        v.put("inquiry_varient", varient);
        InquiryDetailsDbAdapter db = new InquiryDetailsDbAdapter(RuntimeEnvironment.getApplication()).open();
        long id = db.insertData(v);
        // A null success leaves the row with no status, and the screen counts such a row as open.
        // Otherwise the row just inserted is found again by the id insertData returned, and closed
        // with that outcome.
        if (success != null) {
            ContentValues close = new ContentValues();
            close.put("inquiry_status", "CLOSED");
            close.put("inquiry_success", success);
            db.updateDetails("" + id, close);
        }
        db.close();
    }

    /**
     * Worked numbers: of five inquiries, two have no outcome, so 2 are open and 3 closed; of the
     * closed, one is SUCCESS and two are LOST. The pie counts every inquiry of a product whatever
     * its state, so Rider gets 3 and Scoot 2. The product count reads 2 even though each product
     * has two variants.
     */
    @Test
    public void fullDetailsCountsInquiriesListsProductsAndChartsEachProduct() {
        TestSupport.prefs().edit().putString("user_business_name", "Asha Motors").commit();
        product("Rider");
        product("Scoot");
        inquiry("Rider", "Disc", null);
        inquiry("Rider", "Drum", null);
        inquiry("Rider", "Disc", "SUCCESS");
        inquiry("Scoot", "Disc", "LOST");
        inquiry("Scoot", "Std", "LOST");
        FullDetailsActivity full = start(FullDetailsActivity.class);
        assertEquals("Asha Motors", text(full, R.id.businessNameTextView));
        assertEquals("2", text(full, R.id.openInquiryTextView));
        assertEquals("3", text(full, R.id.closedInquiryTextView));
        assertEquals("1", text(full, R.id.successInquiryTextView));
        assertEquals("2", text(full, R.id.lostInquiryTextView));
        assertEquals("2 Products", text(full, R.id.varientsTextView));
        LinearLayout list = full.variantLinearLayout;
        // Rows follow insertion order, so Rider comes first.
        assertEquals("Rider", ((TextView) list.getChildAt(0).findViewById(R.id.rowTextView)).getText().toString());
        assertEquals("Scoot", ((TextView) list.getChildAt(1).findViewById(R.id.rowTextView)).getText().toString());
        // Slices go into a map so the check does not depend on the order of the entries.
        Map<String, Float> slices = new HashMap<>();
        for (PieEntry e : full.pieDataSet.getEntries()) slices.put(e.getLabel(), e.getValue());
        assertEquals(Map.of("Rider", 3f, "Scoot", 2f), slices);
        assertEquals(View.VISIBLE, full.graphCardView.getVisibility());
    }

    @Test
    public void fullDetailsWithoutInquiriesShowsZerosAndHidesTheChart() {
        FullDetailsActivity full = start(FullDetailsActivity.class);
        for (int id : new int[]{R.id.openInquiryTextView, R.id.closedInquiryTextView,
                R.id.successInquiryTextView, R.id.lostInquiryTextView}) {
            assertEquals("0", text(full, id));
        }
        assertEquals("0 Products", text(full, R.id.varientsTextView));
        assertEquals(View.GONE, full.graphCardView.getVisibility());
    }

    /**
     * Nine rows are expected, and each answer starts hidden. The loop checks every row, so a row
     * whose click toggles some other row's answer fails.
     */
    @Test
    public void everyFaqRowExpandsAndCollapses() {
        FAQActivity faq = start(FAQActivity.class);
        assertEquals(9, faq.faqLayout.getChildCount());
        for (int i = 0; i < faq.faqLayout.getChildCount(); i++) {
            View row = faq.faqLayout.getChildAt(i);
            View answer = row.findViewById(R.id.messageTextView);
            assertEquals(View.GONE, answer.getVisibility());
            row.findViewById(R.id.expandImageView).performClick();
            assertEquals(View.VISIBLE, answer.getVisibility());
            assertTrue(((TextView) answer).getText().length() > 0);
            row.findViewById(R.id.expandImageView).performClick();
            assertEquals(View.GONE, answer.getVisibility());
        }
    }
}
