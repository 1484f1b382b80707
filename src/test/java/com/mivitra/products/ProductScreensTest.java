/*
 * Drives the product screens under Robolectric. AddProduct writes to the products table, and
 * ProductDetailsActivity reads that table and the inquiry table using a PRODUCT_ID string extra.
 * EditProduct is started from the details screen, and its result is fed back to it. The helpers
 * insert rows directly through the two database adapters and read every stored product back as one
 * pipe-joined string, so each assertion compares whole rows. In the details test, the edit result
 * must reach the details screen through receiveResult before the refreshed views are checked.
 * Delete comes last because it finishes the details screen.
 */
package com.mivitra.products;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.data.PieEntry;
import com.mivitra.db.InquiryDetailsDbAdapter;
import com.mivitra.db.ProductsDetailsDbAdapter;
import com.mivitra.puchtachbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.mivitra.puchtachbook.TestSupport.text;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;

/** Adding a product, and the product details with edit and delete. */
@RunWith(RobolectricTestRunner.class)
public class ProductScreensTest {

    /** A product with the keys AddProduct saves. */
    private static long product(String varients, String colors) {
        // Inserts through the adapter rather than the AddProduct screen, so the details tests
        // start from known rows. Variants and colours arrive already joined with a trailing '#',
        // e.g. "Disc#Drum#", the same shape AddProduct stores. The lowercase name "rider" lets the
        // edit test tell an edited row from an untouched one.
        ContentValues v = new ContentValues();
        v.put("product_name", "rider");
        v.put("product_description", "Bike");
        v.put("product_varients", varients);
        v.put("product_colors", colors);
        // Each helper opens its own connection and closes it after a single call, so no adapter
        // stays open between steps of a test.
        ProductsDetailsDbAdapter db = new ProductsDetailsDbAdapter(getApplication()).open();
        long id = db.insertData(v);
        db.close();
        return id;
    }

    /** An inquiry with keys TestDriveActivity (and CloseInquiryActivity for its status) saves. */
    private static void inquiry(long productId, String varient, String status) {
        ContentValues v = new ContentValues();
        // The product id is stored as text, built by concatenating with "", the same form the
        // tests use for the PRODUCT_ID extra.
        v.put("inquiry_product_id", "" + productId);
        v.put("inquiry_varient", varient);
        v.put("inquiry_status", status);
        InquiryDetailsDbAdapter db = new InquiryDetailsDbAdapter(getApplication()).open();
        db.insertData(v);
        db.close();
    }

    /** Each stored product as name|description|variants|colours|status. */
    private static List<String> products() {
        ProductsDetailsDbAdapter db = new ProductsDetailsDbAdapter(getApplication()).open();
        List<String> all = new ArrayList<>();
        // Reads columns 1 to 5 by position and skips column 0. Each string is therefore
        // name|description|variants|colours|status, and the order of fetchAllDetails decides which
        // row is index 0.
        for (Cursor c = db.fetchAllDetails(); c.moveToNext(); ) {
            all.add(String.join("|", c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5)));
        }
        db.close();
        return all;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * The index counts children of the row layout, so 2 is the third row; that row must already
     * exist from clicks on the add button.
     */
    private static void row(LinearLayout rows, int index, String text) {
        ((EditText) rows.getChildAt(index).findViewById(R.id.row_text)).setText(text);
    }

    private static String rows(LinearLayout rows) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // A '|' follows each row's text, so two rows read "Disc|Drum|" and a layout with no
            // rows gives an empty string.
            all.append(((TextView) rows.getChildAt(i).findViewById(R.id.rowTextView)).getText()).append('|');
        }
        return all.toString();
    }

    @Test
    public void addProductSavesNameDescriptionAndHashJoinedRowsAsActive() {
        AddProduct add = Robolectric.buildActivity(AddProduct.class).setup().get();
        type(add, R.id.product_text_input, "Rider");
        type(add, R.id.desc_edit_text, "Bike");
        // Two clicks add to the row the screen starts with, giving three variant rows; rows 0 and
        // 2 get text and the middle one stays empty.
        add.findViewById(R.id.addVarientsImageView).performClick();
        add.findViewById(R.id.addVarientsImageView).performClick();
        row(add.varientsLayout, 0, "Disc");
        row(add.varientsLayout, 2, "Drum");
        row(add.colorsLayout, 0, "Red");
        add.findViewById(R.id.saveButton).performClick();

        assertEquals("Product Added Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(add).getResultCode());
        // The empty middle row is dropped and the other two are joined with a trailing '#', giving
        // "Disc#Drum#". The single colour row gives "Red#", and the status is stored as ACTIVE.
        assertEquals(List.of("Rider|Bike|Disc#Drum#|Red#|ACTIVE"), products());
    }

    @Test
    public void addProductRefusesEachMissingFieldAndKeepsTheLastRow() {
        AddProduct add = Robolectric.buildActivity(AddProduct.class).setup().get();
        View save = add.findViewById(R.id.saveButton);
        // Each click stops at the first empty input, in the order name, description, variants,
        // colours. Filling them one by one shows each message in turn, nothing is saved and the
        // screen stays open.
        save.performClick();
        assertEquals("Please Enter Product Name", add.productNameInput.getError().toString());
        type(add, R.id.product_text_input, "Rider");
        save.performClick();
        assertEquals("Please Enter Description", add.descriptionInput.getError().toString());
        type(add, R.id.desc_edit_text, "Bike");
        save.performClick();
        assertEquals("Please enter varients", ShadowToast.getTextOfLatestToast());
        row(add.varientsLayout, 0, "Disc");
        save.performClick();
        assertEquals("Please enter colors", ShadowToast.getTextOfLatestToast());
        assertEquals(0, products().size());
        assertFalse(add.isFinishing());

        // The colours layout holds only its starting row, and removing that last row is refused
        // with a toast.
        add.colorsLayout.getChildAt(0).findViewById(R.id.removeImageView).performClick();
        assertEquals("Not Allowed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, add.colorsLayout.getChildCount());
        // With a second variant row added, one removal brings the count back to 1, and a further
        // removal of that last row is refused.
        add.findViewById(R.id.addVarientsImageView).performClick();
        add.varientsLayout.getChildAt(0).findViewById(R.id.removeImageView).performClick();
        assertEquals(1, add.varientsLayout.getChildCount());
        add.varientsLayout.getChildAt(0).findViewById(R.id.removeImageView).performClick();
        assertEquals("Not Allowed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, add.varientsLayout.getChildCount());
    }

    @Test
    public void detailsShowListsCountsAndChartThenEditAndDeleteTheProduct() {
        // Two OPEN inquiries on Disc and one CLOSED on Drum belong to this product. The inquiry on
        // the second product must not be counted, so the counts are 2 and 1 and the chart has
        // Disc=2 and Drum=1.
        long id = product("Disc#Drum#", "Red#Blue#");
        inquiry(id, "Disc", "OPEN");
        inquiry(id, "Disc", "OPEN");
        inquiry(id, "Drum", "CLOSED");
        inquiry(product("Std#", "Red#"), "Disc", "OPEN");
        Intent open = new Intent().putExtra("PRODUCT_ID", "" + id);
        ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class, open).setup().get();
        assertEquals("rider", text(details, R.id.productTextView));
        assertEquals("2 Varients", text(details, R.id.varientsTextView));
        assertEquals("Disc|Drum|", rows(details.varientLinearLayout));
        assertEquals("2 Colors", text(details, R.id.colorsTextView));
        assertEquals("Red|Blue|", rows(details.colorsLinearLayout));
        assertEquals("2", text(details, R.id.openInquiryTextView));
        assertEquals("1", text(details, R.id.closedInquiryTextView));
        Map<String, Float> slices = new HashMap<>();
        // Collecting slices into a map keeps the check independent of entry order.
        for (PieEntry e : details.pieDataSet.getEntries()) slices.put(e.getLabel(), e.getValue());
        assertEquals(Map.of("Disc", 2f, "Drum", 1f), slices);
        assertEquals(View.VISIBLE, details.graphCardView.getVisibility());

        details.findViewById(R.id.editButton).performClick();
        // The edit screen is built from the intent the details screen sent, so it loads the
        // product from that intent and shows one row per stored variant and colour (2 and 2).
        Intent editIntent = Shadows.shadowOf(details).getNextStartedActivity();
        assertEquals(EditProduct.class.getName(), editIntent.getComponent().getClassName());
        EditProduct edit = Robolectric.buildActivity(EditProduct.class, editIntent).setup().get();
        assertEquals("rider", edit.productNameInput.getText().toString());
        assertEquals(2, edit.varientsLayout.getChildCount());
        assertEquals(2, edit.colorsLayout.getChildCount());
        type(edit, R.id.product_text_input, "Scooter");
        edit.findViewById(R.id.addVarientsImageView).performClick();
        row(edit.varientsLayout, 2, "Alloy");
        edit.findViewById(R.id.saveButton).performClick();
        assertTrue(edit.isFinishing());
        // Saving rewrites the existing row rather than adding one: index 0 is still this product,
        // now with "Alloy#" appended after the two stored variants.
        assertEquals("Scooter|Bike|Disc#Drum#Alloy#|Red#Blue#|ACTIVE", products().get(0));
        // The edit result is delivered to details by hand, and details then reloads the new name
        // and all three variant rows.
        Shadows.shadowOf(details).receiveResult(editIntent, Activity.RESULT_OK, Shadows.shadowOf(edit).getResultIntent());
        assertEquals("Scooter", text(details, R.id.productTextView));
        assertEquals("Disc|Drum|Alloy|", rows(details.varientLinearLayout));

        // A short click only shows a hint and deletes nothing, so both products remain. The long
        // press then deletes this product, finishes the screen and leaves only the second product.
        details.deleteButton.performClick();
        assertEquals("Long Press to Delete", ShadowToast.getTextOfLatestToast());
        assertEquals(2, products().size());
        details.deleteButton.performLongClick();
        assertEquals("Deleted Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(details.isFinishing());
        assertEquals(List.of("rider|Bike|Std#|Red#|ACTIVE"), products());
    }

    @Test
    public void detailsWithoutInquiriesShowZerosAndHideTheChart() {
        long id = product("Disc#", "Red#");
        // With no inquiries for the product, both counts read 0 and the chart card is GONE rather
        // than shown empty.
        ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent().putExtra("PRODUCT_ID", "" + id)).setup().get();
        assertEquals("0", text(details, R.id.openInquiryTextView));
        assertEquals("0", text(details, R.id.closedInquiryTextView));
        assertEquals(View.GONE, details.graphCardView.getVisibility());
    }
}
