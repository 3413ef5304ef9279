package com.weldanor.utils.db;

import android.database.Cursor;
import android.database.MatrixCursor;

/**
 * A cursor without columns and rows, returned instead of null when there is nothing to query.
 */
public final class EmptyCursor extends MatrixCursor {

    private EmptyCursor() {
        super(new String[0], 0);
    }

    /**
     * There is no row: a caller that reads the first row unchecked gets an empty value instead of
     * an exception.
     */
    @Override
    public String getString(int column) {
        return "";
    }

    /**
     * Callers close the cursors they get, so every call returns a new, open instance.
     */
    public static Cursor instance() {
        return new EmptyCursor();
    }
}
