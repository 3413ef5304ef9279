/*
 * Describes one version of a drug, linked to its Drug and carrying a Prices list plus string
 * fields such as kind, dose, box, warns, gifs and leaflet. Instances are identified by vid only,
 * so two versions with the same vid are equal whatever drug or prices they hold. clone copies the
 * version and gives the copy its own Drug, while the Prices list and every other reference stay
 * shared with the original.
 */
package com.weldanor.utils.db.model;

import java.io.Serializable;

public class DrugVersion implements Entity, Cloneable, Serializable {
    /**
     * Copied separately by clone, so it must be non-null before clone is called.
     */
    private Drug drug;
    private Integer vid;
    private Integer rid;
    private String kind;
    private String dose;
    private String box;
    private String iid;
    private String gifs;
    private String warns;
    /**
     * Not copied by clone: a cloned version and its original point at the same Prices list, so
     * adding a price to one shows up in the other.
     */
    private Prices prices;
    private String cdid;
    private String versionName;
    private String indName;
    private String indDescr;
    private Integer kind_group;
    private String leaflet;

    public String getIndName() {
        return indName;
    }

    public void setIndName(String indName) {
        this.indName = indName;
    }

    public String getIndDescr() {
        return indDescr;
    }

    public void setIndDescr(String indDescr) {
        this.indDescr = indDescr;
    }

    public Integer getVid() {
        return vid;
    }

    public void setVid(Integer vid) {
        this.vid = vid;
    }

    public Drug getDrug() {
        return drug;
    }

    public void setDrug(Drug drug) {
        this.drug = drug;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getDose() {
        return dose;
    }

    public void setDose(String dose) {
        this.dose = dose;
    }

    public String getBox() {
        return box;
    }

    public void setBox(String box) {
        this.box = box;
    }

    public String getIid() {
        return iid;
    }

    public void setIid(String iid) {
        this.iid = iid;
    }

    public String getGifs() {
        return gifs;
    }

    public void setGifs(String gifs) {
        this.gifs = gifs;
    }

    public Prices getPrices() {
        return prices;
    }

    public void setPrices(Prices prices) {
        this.prices = prices;
    }

    public String getWarns() {
        return warns;
    }

    public void setWarns(String warns) {
        this.warns = warns;
    }

    public String getCdid() {
        return cdid;
    }

    public void setCdid(String cdid) {
        this.cdid = cdid;
    }

    public Integer getRid() {
        return rid;
    }

    public void setRid(Integer rid) {
        this.rid = rid;
    }

    public Integer getKindGroup() {
        return kind_group;
    }

    public void setKindGroup(Integer kind_group) {
        this.kind_group = kind_group;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getLeaflet() {
        return leaflet;
    }

    public void setLeaflet(String leaflet) {
        this.leaflet = leaflet;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DrugVersion)) return false;
        DrugVersion that = (DrugVersion) o;
        // Null vids compare equal, so two versions without a vid count as one entry in sets and as
        // keys in maps.
        return vid != null ? vid.equals(that.vid) : that.vid == null;
    }

    @Override
    public int hashCode() {
        return vid != null ? vid.hashCode() : 0;
    }

    @Override
    public DrugVersion clone() throws CloneNotSupportedException {
        DrugVersion clon = (DrugVersion) super.clone();
        // Drug.clone is protected but reachable from here because both classes share a package;
        // without this step the copy would share the original's Drug object.
        clon.drug = drug.clone();
        return clon;
    }
}
