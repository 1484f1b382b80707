package com.mivitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reads and writes follow_details, the follow-ups of the inquiries. Open it, use the cursors it
 * returns, then close it. follow_status is Pending until a follow-up is marked Done.
 */
public class FollowUpDetailsDbAdapter {

    public static final String TABLE = DatabaseHelper.TABLE_FOLLOW;
    public static final String KEY_ID = "follow_id";

    private final Context context;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;

    public FollowUpDetailsDbAdapter(Context context) {
        this.context = context;
    }

    public FollowUpDetailsDbAdapter open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Inserts one follow-up. follow_status defaults to Pending in the table. Returns the new
     * follow_id, or -1 on failure.
     */
    public long insertData(ContentValues values) {
        return db.insert(TABLE, null, values);
    }

    /** Updates the given columns of one follow-up (by follow_id). Returns the rows changed. */
    public int updateDetails(String followId, ContentValues values) {
        return db.update(TABLE, values, KEY_ID + "=?", new String[]{String.valueOf(followId)});
    }

    /** Updates the given columns of every follow-up of one inquiry. Returns the rows changed. */
    public int updateDetailsByInquiry(String inquiryId, ContentValues values) {
        return db.update(TABLE, values, "inquiry_id=?", new String[]{String.valueOf(inquiryId)});
    }

    /** Deletes every follow-up of the inquiry with that id. Returns the rows deleted. */
    public int deleteData(String inquiryId) {
        return db.delete(TABLE, "inquiry_id=?", new String[]{String.valueOf(inquiryId)});
    }

    /** All columns of the follow-up with that follow_id: one row, or none. */
    public Cursor fetchDetails(String followId) {
        return db.query(TABLE, null, KEY_ID + "=?", new String[]{String.valueOf(followId)},
                null, null, null);
    }

    /**
     * The tasks of one day: follow-ups whose next_follow_date equals date (yyyy-MM-dd) and whose
     * follow_status is not Done, latest time first. Each row has every follow_details column plus
     * the inquiry's inquiry_product and inquiry_varient (null when the inquiry is gone).
     */
    public Cursor fetchDateTask(String date) {
        return db.rawQuery("SELECT f.*, i.inquiry_product AS inquiry_product, i.inquiry_varient AS inquiry_varient"
                        + " FROM " + TABLE + " f LEFT JOIN " + DatabaseHelper.TABLE_INQUIRY + " i"
                        + " ON i.inquiry_id = f.inquiry_id"
                        + " WHERE f.next_follow_date=? AND f.follow_status!=?"
                        + " ORDER BY f.next_follow_time DESC, f.follow_id DESC",
                new String[]{String.valueOf(date), DatabaseHelper.FOLLOW_STATUS_DONE});
    }
}
