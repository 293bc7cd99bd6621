package br.tv.watch.watchbrasil.db;

import android.provider.BaseColumns;

public class ParamsReaderContract {

    // To prevent someone from accidentally instantiating the contract class,
    // make the constructor private.
    private ParamsReaderContract() {
    }

    /* Inner class that defines the table contents */
    public static class ParamsEntry implements BaseColumns {
        public static final String TABLE_NAME = "params";
        /**
         * Keys live in a column called "name"; refer to it through this constant, not by "key".
         */
        public static final String COLUMN_NAME_KEY = "name";
        public static final String COLUMN_NAME_VALUE = "value";

    }
}
