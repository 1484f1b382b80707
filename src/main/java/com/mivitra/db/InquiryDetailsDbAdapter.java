package com.mivitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.mivitra.puchtachbook.PreferencesConstants;

/**
 * Reads and writes inquiry_details. Open it, use the cursors it returns, then close it: a cursor
 * is only valid while its adapter is open. Ids are passed as text, as the screens hold them.
 * Lists come newest first (highest inquiry_id first).
 */
public class InquiryDetailsDbAdapter {

    public static final String TABLE = DatabaseHelper.TABLE_INQUIRY;
    public static final String KEY_ID = "inquiry_id";

    private final Context context;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;

    public InquiryDetailsDbAdapter(Context context) {
        this.context = context;
    }

    public InquiryDetailsDbAdapter open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Inserts one inquiry. inquiry_status defaults to OPEN in the table. Returns the new
     * inquiry_id, or -1 on failure.
     */
    public long insertData(ContentValues values) {
        return db.insert(TABLE, null, values);
    }

    /** Updates the given columns of one inquiry. Returns the number of rows changed (0 or 1). */
    public int updateDetails(String inquiryId, ContentValues values) {
        return db.update(TABLE, values, KEY_ID + "=?", new String[]{String.valueOf(inquiryId)});
    }

    /**
     * Deletes one inquiry (its follow-ups are deleted through FollowUpDetailsDbAdapter.deleteData).
     * Returns the number of rows deleted.
     */
    public int deleteData(String inquiryId) {
        return db.delete(TABLE, KEY_ID + "=?", new String[]{String.valueOf(inquiryId)});
    }

    /** All columns of the inquiry with that id: one row, or none. */
    public Cursor fetchInquiryDetails(String inquiryId) {
        return db.query(TABLE, null, KEY_ID + "=?", new String[]{String.valueOf(inquiryId)},
                null, null, null);
    }

    /**
     * Inquiries whose mobile number ends with the given characters (the caller passes the last 9
     * characters of the calling number). Oldest first, so a caller keeping the last row keeps the
     * newest match.
     */
    public Cursor fetchInquiryDetailsMobile(String mobileEnd) {
        return db.query(TABLE, null, "inquiry_number LIKE ?", new String[]{"%" + mobileEnd},
                null, null, KEY_ID + " ASC");
    }

    /** Every inquiry, newest first. */
    public Cursor fetchAllDetails() {
        return db.query(TABLE, null, null, null, null, null, KEY_ID + " DESC");
    }

    /** Inquiries with status OPEN, newest first. */
    public Cursor fetchAllOpen() {
        return db.query(TABLE, null, "inquiry_status=?",
                new String[]{PreferencesConstants.InquiryDetails.OPEN_STAUS}, null, null, KEY_ID + " DESC");
    }

    /** Inquiries with status CLOSED, newest first. */
    public Cursor fetchAllClosed() {
        return db.query(TABLE, null, "inquiry_status=?",
                new String[]{PreferencesConstants.InquiryDetails.CLOSED_STAUS}, null, null, KEY_ID + " DESC");
    }

    /**
     * Inquiry counts per status over all inquiries: rows (inquiry_status, count), e.g.
     * ("OPEN", 3), ("CLOSED", 1). A status with no inquiries has no row.
     */
    public Cursor getInquiryTotal() {
        return db.rawQuery("SELECT inquiry_status, COUNT(inquiry_id) AS total FROM " + TABLE
                + " GROUP BY inquiry_status ORDER BY inquiry_status", null);
    }

    /** Like getInquiryTotal(), counting only the inquiries of that product (inquiry_product_id). */
    public Cursor getInquiryTotal(String productId) {
        return db.rawQuery("SELECT inquiry_status, COUNT(inquiry_id) AS total FROM " + TABLE
                        + " WHERE inquiry_product_id=? GROUP BY inquiry_status ORDER BY inquiry_status",
                new String[]{String.valueOf(productId)});
    }

    /**
     * Closed-inquiry counts per outcome: rows (inquiry_success, count), e.g. ("SUCCESS", 2),
     * ("LOST", 1). Inquiries without an outcome (still open) are not counted.
     */
    public Cursor getInquirySuccess() {
        return db.rawQuery("SELECT inquiry_success, COUNT(inquiry_id) AS total FROM " + TABLE
                + " WHERE inquiry_success IS NOT NULL AND inquiry_success != ''"
                + " GROUP BY inquiry_success ORDER BY inquiry_success", null);
    }
}
