/*
 * Holds one drug record keyed by gid, with name, company, inn, atc, ix and iiid values and a
 * senior flag; it is a Serializable Entity and can be copied with clone. Identity rests on gid
 * alone: equals and hashCode ignore every other field, so two records with the same gid but
 * different names are equal.
 */
package com.weldanor.utils.db.model;

public class Drug implements Entity, Cloneable {
    private Integer gid;
    private String name;
    private String company;
    private String inn;
    private String atc;
    private String ix;
    private Integer iiid;
    /**
     * Boxed, but the shown setter only ever stores a non-null value, so isSenior can unbox it; it
     * starts as false.
     */
    private Boolean senior = false;

    public Drug() {
    }

    public Drug(int gid, String name, String company, String inn, String atc, String ix, Integer iiid) {
        this.gid = gid;
        this.name = name;
        this.company = company;
        this.inn = inn;
        this.atc = atc;
        this.ix = ix;
        this.iiid = iiid;
    }

    /**
     * Unboxes the Integer field, so gid must be set first; on a Drug built by the no-argument
     * constructor this throws NullPointerException until setGid runs.
     */
    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getInn() {
        return inn;
    }

    public void setInn(String inn) {
        this.inn = inn;
    }

    public String getAtc() {
        return atc;
    }

    public void setAtc(String atc) {
        this.atc = atc;
    }

    public String getIx() {
        return ix;
    }

    public void setIx(String ix) {
        this.ix = ix;
    }

    public Integer getIiid() {
        return iiid;
    }

    public void setIiid(Integer iiid) {
        this.iiid = iiid;
    }

    public boolean isSenior() {
        return senior;
    }

    public void setSenior(boolean senior) {
        this.senior = senior;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using instanceof lets a subclass instance equal a Drug with the same gid.
        if (!(o instanceof Drug)) return false;

        Drug drug = (Drug) o;

        return gid != null ? gid.equals(drug.gid) : drug.gid == null;

    }

    @Override
    public int hashCode() {
        return gid != null ? gid.hashCode() : 0;
    }

    @Override
    protected Drug clone() throws CloneNotSupportedException {
        // Shallow copy that shares the field references, which leaves the copy independent here
        // because every field is an immutable String, Integer or Boolean.
        return (Drug) super.clone();
    }
}
