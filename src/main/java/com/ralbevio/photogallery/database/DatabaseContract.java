/*
 * Holds the SQL text for the four tables, built by joining column-name constants with type
 * fragments. Each fragment has spaces on both sides, so the pieces stay separate tokens. For
 * example TableImages.CREATE_TABLE becomes "CREATE TABLE images(_id INTEGER PRIMARY KEY
 * AUTOINCREMENT ,image_upload_date TEXT ,name TEXT ,file_name TEXT ,local_url TEXT )".
 * DatabaseHelper uses the same constants as ContentValues keys and cursor column names, so
 * renaming one here changes the schema and every read and write of that column together.
 */
package com.ralbevio.photogallery.database;

class DatabaseContract {

    private static final String CREATE_TABLE = "CREATE TABLE ";
    private static final String DROP_TABLE = "DROP TABLE ";

    private static final String STRING = " TEXT ";
    private static final String INTEGER = " INTEGER ";
    private static final String FLOAT = " REAL ";
    private static final String DATE_TIME = " DATETIME ";
    private static final String INTEGER_PRIMARY_KEY = " INTEGER PRIMARY KEY ";
    private static final String AUTOINCREMENT = " AUTOINCREMENT ";
    private static final String COMMA = ",";
    private static final String START_BRACE = "(";
    private static final String END_BRACE = ")";

    /**
     * Gives each table class the _id name, but only tables whose CREATE_TABLE includes _ID have
     * that column.
     */
    class BaseTable {
        static final String _ID = "_id";
    }

    class TableImages extends BaseTable {
        static final String TABLE_NAME = "images";

        static final String IMAGE_UPLOAD_DATE = "image_upload_date";
        static final String NAME = "name";
        static final String FILE_NAME = "file_name";
        static final String LOCAL_URL = "local_url";

        /**
         * The nested CREATE_TABLE hides the outer prefix, so DatabaseContract.CREATE_TABLE is
         * named in full to reach "CREATE TABLE ".
         */
        static final String CREATE_TABLE =
                DatabaseContract.CREATE_TABLE + TABLE_NAME + START_BRACE +
                        _ID + INTEGER_PRIMARY_KEY + AUTOINCREMENT + COMMA +
                        IMAGE_UPLOAD_DATE + STRING + COMMA +
                        NAME + STRING + COMMA +
                        FILE_NAME + STRING + COMMA +
                        LOCAL_URL + STRING +
                        END_BRACE;

        /**
         * Gives "DROP TABLE images"; onUpgrade runs it before recreating the table.
         */
        static final String DROP_TABLE = DatabaseContract.DROP_TABLE + TABLE_NAME;
    }

    class TableSubImages extends BaseTable {
        static final String TABLE_NAME = "sub_images";

        /**
         * Holds the _id of the images row; DatabaseHelper writes it on insert and reads and
         * deletes sub-images by it. No foreign key is declared, so the database itself does not
         * enforce the link.
         */
        static final String PARENT_ID = "parent_id";
        static final String NAME = "name";
        static final String SIZE = "size";
        static final String FILE_NAME = "file_name";
        static final String THUMB_FILE_NAME = "thumb_file_name";
        static final String LOCAL_URL = "local_url";
        static final String LOCAL_THUMB_URL = "local_thumb_url";

        static final String CREATE_TABLE =
                DatabaseContract.CREATE_TABLE + TABLE_NAME + START_BRACE +
                        _ID + INTEGER_PRIMARY_KEY + AUTOINCREMENT + COMMA +
                        PARENT_ID + INTEGER + COMMA +
                        NAME + STRING + COMMA +
                        SIZE + STRING + COMMA +
                        FILE_NAME + STRING + COMMA +
                        THUMB_FILE_NAME + STRING + COMMA +
                        LOCAL_URL + STRING + COMMA +
                        LOCAL_THUMB_URL + STRING +
                        END_BRACE;

        static final String DROP_TABLE = DatabaseContract.DROP_TABLE + TABLE_NAME;
    }

    class TableConfig extends BaseTable {
        static final String TABLE_NAME = "config";

        static final String IS_TUTORIAL = "is_tutorial";
        /**
         * Gives "CREATE TABLE config(is_tutorial INTEGER )"; this table has no _id column.
         */
        static final String CREATE_TABLE =
                DatabaseContract.CREATE_TABLE + TABLE_NAME + START_BRACE +
                        IS_TUTORIAL + INTEGER +
                        END_BRACE;

        static final String DROP_TABLE = DatabaseContract.DROP_TABLE + TABLE_NAME;

    }

    class TableRateReview extends BaseTable {
        static final String TABLE_NAME = "rate_review";
        static final String DAILOG_DATE = "dailog_date";
        static final String REVIEWED = "reviewed";
        static final String DEFAULT = " DEFAULT ";


        /**
         * Gives "CREATE TABLE rate_review(dailog_date DATETIME ,reviewed INTEGER  DEFAULT 0)"; the
         * int 0 is joined as the text "0", so rows inserted without reviewed get 0.
         */
        static final String CREATE_TABLE =
                DatabaseContract.CREATE_TABLE + TABLE_NAME + START_BRACE +
                        DAILOG_DATE + DATE_TIME + COMMA +
                        REVIEWED + INTEGER + DEFAULT + 0 +
                        END_BRACE;

        static final String DROP_TABLE = DatabaseContract.DROP_TABLE + TABLE_NAME;
    }
}
