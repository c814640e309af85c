/*
 * Callback for Database queries: consume runs once per result row, with the cursor on that row,
 * and the cursor is closed once the loop ends.
 */
package com.ralbevio.photogallery.database;

import android.database.Cursor;

public interface Consumer {
    void consume(Cursor cursor);
}
