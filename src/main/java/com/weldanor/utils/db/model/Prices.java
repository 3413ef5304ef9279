/*
 * A list of Price objects that can fill itself from a database cursor: parseSpecial keeps the raw
 * column string and appends the prices DB.parsePrices builds from it using the stored Context.
 * getCheapest then picks the first price after ranking "100%" labels ahead of all others.
 */
package com.weldanor.utils.db.model;

import android.content.Context;
import android.database.Cursor;

import com.weldanor.utils.db.embeded.DB;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Prices extends ArrayList<Price> implements Entity.Special {
    /**
     * Only passed on to DB.parsePrices; every constructor sets it.
     */
    private Context context;
    private String pricesString;

    public Prices(Context context, int capacity) {
        super(capacity);
        this.context = context;
    }

    public Prices(Context context) {
        this.context = context;
    }

    public Prices(Context context, List<Price> collection) {
        super(collection);
        this.context = context;
    }

    public Prices(Context context, Collection<Price> collection) {
        super(collection);
        this.context = context;
    }

    @Override
    public void parseSpecial(Cursor cursor, int columnIndex) {
        this.pricesString = cursor.getString(columnIndex);
        // addAll appends, so calling parseSpecial twice leaves both sets of prices in the list.
        this.addAll(DB.parsePrices(context, pricesString));
    }

    public Price getCheapest() {
        // Sorts a copy so this list keeps its own order: "100%" prices first, by value, then the
        // others in their order. Returns null when the list is empty.
        ArrayList<Price> l = (ArrayList<Price>) clone();
        // Labels must be non-null because each is compared with equals. Example: [B 5.0, 100% 9.0,
        // 100% 7.0] sorts to [100% 7.0, 100% 9.0, B 5.0], so 7.0 is returned although the B price
        // is lower.
        Collections.sort(l, (lhs, rhs) -> {
            boolean cert = lhs.getPriceLabel().equals("100%");
            if (cert == rhs.getPriceLabel().equals("100%")) {
                return cert ? Double.compare(lhs.getValue(), rhs.getValue()) : 0;
            } else {
                return cert ? -1 : 1;
            }
        });
        return l.isEmpty() ? null : l.get(0);
    }

    public String getPricesString() {
        return pricesString;
    }
}
