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
     * Callers close the cursors they get, so every call returns a new, open instance.
     */
    public static Cursor instance() {
        return new EmptyCursor();
    }
}
