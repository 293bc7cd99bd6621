package br.tv.watch.watchbrasil.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reads and writes key/value string pairs in the params table through one database handle opened
 * at construction.
 */
public class ParamsDAO {

    private ParamsReaderDbHelper mDbHelper;
    private SQLiteDatabase db;
    private String key;
    private String value;
    private ContentValues values;

    String[] projection = {
            ParamsReaderContract.ParamsEntry._ID,
            ParamsReaderContract.ParamsEntry.COLUMN_NAME_KEY,
            ParamsReaderContract.ParamsEntry.COLUMN_NAME_VALUE
    };

    /**
     * getValue matches keys with =, as update does.
     */
    String selection = ParamsReaderContract.ParamsEntry.COLUMN_NAME_KEY + " = ?";

    String sortOrder = ParamsReaderContract.ParamsEntry.COLUMN_NAME_KEY + " ASC";

    public ParamsDAO(Context context){
        mDbHelper = new ParamsReaderDbHelper(context);
        // Opened once here and reused by every method for the life of this object.
        db = mDbHelper.getWritableDatabase();
        values = new ContentValues();
    }

    /**
     * Goes through the shared values field. A key whose stored value is non-empty is updated
     * instead of inserted again.
     */
    public void insert(String key, String value){

        // Set values in database object
        setValues(key, value);

        // Select entry, to don't have same KEY
        String oldValue = getValue(this.key);

        // Update or insert value
        if(!oldValue.isEmpty()){
            update(key, value);
        } else {
            // Insert the new row
            db.insert(ParamsReaderContract.ParamsEntry.TABLE_NAME, null, values);
        }
    }

    public void update(String key, String value){

        // New value for one column
        ContentValues values = new ContentValues();
        // Only the value column is set, so the key and _ID of matched rows stay unchanged.
        values.put(ParamsReaderContract.ParamsEntry.COLUMN_NAME_VALUE, value);

        // Which row to update, based on the key
        String selection = ParamsReaderContract.ParamsEntry.COLUMN_NAME_KEY + " = ?";
        String[] selectionArgs = { key };

        db.update(
                ParamsReaderContract.ParamsEntry.TABLE_NAME,
                values,
                selection,
                selectionArgs);
    }

    public String getValue(String key) {
        String[] selectionArgs = { key };

        Cursor cursor = db.query(
                ParamsReaderContract.ParamsEntry.TABLE_NAME,           // The table to query
                projection,         // The array of columns to return (pass null to get all)
                selection,          // The columns for the WHERE clause
                selectionArgs,      // The values for the WHERE clause
                null,          // don't group the rows
                null,           // don't filter by row groups
                sortOrder       // The sort order
        );

        // Stays "" when no row matches; if several match, the last in ascending key order wins.
        String valueDb = "";
        while(cursor.moveToNext()) {
            valueDb = cursor.getString(cursor.getColumnIndexOrThrow(ParamsReaderContract.ParamsEntry.COLUMN_NAME_VALUE));
        }
        cursor.close();

        return valueDb;
    }

    /**
     * Overwrites the key and value fields and the shared ContentValues that insert passes to
     * db.insert.
     */
    public void setValues(String key, String value) {
        this.key = key;
        this.value = value;

        setParams();
    }

    private void setParams() {
        values.put(ParamsReaderContract.ParamsEntry.COLUMN_NAME_KEY, key);
        values.put(ParamsReaderContract.ParamsEntry.COLUMN_NAME_VALUE, value);
    }
}
