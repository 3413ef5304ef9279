package com.weldanor.utils.db.embeded;

/**
 * Built-in positioned companies for the variants that do not read positioning_company from the
 * database. Each constant is matched by company name.
 */
public enum PrivilegedCompanies {
    POLPHARMA("%Polpharma%"),
    POLFA_WARSZAWA("%Polfa Warszawa%"),
    MEDANA("%Medana%"),
    POLFARMEX_FIRST_GROUP("%Polfarmex%"),
    POLFARMEX_SECOND_GROUP("%Polfarmex%"),
    POLFARMEX_THIRD_GROUP("%Polfarmex%");

    private final String companyName;

    PrivilegedCompanies(String companyName) {
        this.companyName = companyName;
    }

    /**
     * Returns a new object on every call.
     */
    public PrivilegedCompaniesObject getCompany() {
        return new PrivilegedCompaniesObject(companyName);
    }
}
