/*
 * Extends SQLiteOpenHelper, which calls onCreate the first time the file is opened and onUpgrade
 * when the stored version is below DATABASE_VERSION. The upgrade path drops the table and builds
 * it again, so every stored key and value is lost on a version change.
 */
package br.tv.watch.watchbrasil.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database that holds the params table of ParamsReaderContract.
 */
public class ParamsReaderDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this sends existing installs through onUpgrade and wipes the table.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "Params.db";

    public ParamsReaderDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The key column has no unique constraint, so the same key can be stored twice; the
        // INTEGER PRIMARY KEY _ID is filled in by SQLite.
        db.execSQL("CREATE TABLE " + ParamsReaderContract.ParamsEntry.TABLE_NAME + " ("
                + ParamsReaderContract.ParamsEntry._ID + " INTEGER PRIMARY KEY,"
                + ParamsReaderContract.ParamsEntry.COLUMN_NAME_KEY + " TEXT,"
                + ParamsReaderContract.ParamsEntry.COLUMN_NAME_VALUE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + ParamsReaderContract.ParamsEntry.TABLE_NAME);
        // Reuses onCreate so the schema is written in one place only.
        onCreate(db);
    }
}
