package com.mivitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reads and writes product_details. Variants and colours are each one '#'-joined string, as the
 * product screens build them (e.g. "S#M#"). Open it, use the cursors it returns, then close it.
 */
public class ProductsDetailsDbAdapter {

    public static final String TABLE = DatabaseHelper.TABLE_PRODUCTS;
    public static final String KEY_ID = "product_id";

    private final Context context;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;

    public ProductsDetailsDbAdapter(Context context) {
        this.context = context;
    }

    public ProductsDetailsDbAdapter open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Inserts one product. product_status defaults to ACTIVE in the table. Returns the new
     * product_id, or -1 on failure.
     */
    public long insertData(ContentValues values) {
        return db.insert(TABLE, null, values);
    }

    /** Updates the given columns of one product. Returns the rows changed (0 or 1). */
    public int updateDetails(String productId, ContentValues values) {
        return db.update(TABLE, values, KEY_ID + "=?", new String[]{String.valueOf(productId)});
    }

    /** Deletes one product; its inquiries are kept. Returns the rows deleted. */
    public int deleteData(String productId) {
        return db.delete(TABLE, KEY_ID + "=?", new String[]{String.valueOf(productId)});
    }

    /** All columns of the product with that id: one row, or none. */
    public Cursor fetchProductDetails(String productId) {
        return db.query(TABLE, null, KEY_ID + "=?", new String[]{String.valueOf(productId)},
                null, null, null);
    }

    /** Every product, all columns, in the order they were added (product_id ascending). */
    public Cursor fetchAllDetails() {
        return db.query(TABLE, null, null, null, null, null, KEY_ID + " ASC");
    }
}
