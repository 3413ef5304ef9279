/*
 * Marks Serializable model types; Special ones fill themselves from one Cursor column.
 */
package com.weldanor.utils.db.model;

import android.database.Cursor;

import java.io.Serializable;

public interface Entity extends Serializable {

	public static interface Special extends Entity {
        public void parseSpecial(Cursor cursor, int columnIndex);
    }
}
