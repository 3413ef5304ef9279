package com.weldanor.utils.db.embeded;

import java.util.List;

/**
 * A company whose drugs are positioned first. DB.getSpecialGids matches it against g.company with
 * LIKE, so the name may hold % wildcards.
 */
public class PrivilegedCompaniesObject {

    private final String name;

    /**
     * A company known only by name, e.g. one entry of the cfg value positioning_company. It has no
     * gid list.
     */
    public PrivilegedCompaniesObject(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Null when the company is matched by name only.
     */
    public List<Integer> getPrivilegedGids() {
        return null;
    }
}
