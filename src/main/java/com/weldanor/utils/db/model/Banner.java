/*
 * Holds one banner to show, either as a Bitmap or as a gifHtml string marked by the gif flag,
 * together with an integer gid and an ourl string. Each constructor fills one of the two forms,
 * and none of them sets both the bitmap and the HTML. Equality and hashing look at gid alone.
 */
package com.weldanor.utils.db.model;

import android.graphics.Bitmap;

public class Banner {
    private Integer gid;
    private Bitmap banner;
    private String ourl;
    private boolean gif = false;
    private String gifHtml;

    public Banner() {
    }

    /**
     * A gid of -1 and an empty ourl fill the fields this form does not take; the no-argument
     * constructor leaves all of them null instead.
     */
    public Banner(Bitmap banner) {
        this.gid = -1;
        this.banner = banner;
        this.ourl = "";
    }

    public Banner(Integer gid, Bitmap banner) {
        this.gid = gid;
        this.banner = banner;
        this.ourl = "";
    }

    public Banner(Integer gid, Bitmap banner, String ourl) {
        this.gid = gid;
        this.banner = banner;
        this.ourl = ourl;
    }

    /**
     * Leaves banner null, and gif takes whatever flag is passed, so this form can also be built
     * with gif false.
     */
    public Banner(Integer gid, String gifHtml, String ourl, boolean isGif) {
        this.gid = gid;
        this.gifHtml = gifHtml;
        this.ourl = ourl;
        this.gif = isGif;
    }

    public Integer getGid() {
        return gid;
    }

    public void setGid(Integer gid) {
        this.gid = gid;
    }

    public Bitmap getBanner() {
        return banner;
    }

    public void setBitmap(Bitmap banner) {
        this.banner = banner;
    }

    public String getOurl() {
        return ourl;
    }

    public void setOurl(String ourl) {
        this.ourl = ourl;
    }

    public boolean isGif() {
        return gif;
    }

    public void setGif(boolean gif) {
        this.gif = gif;
    }

    public String getGifHtml() {
        return gifHtml;
    }

    public void setGifHtml(String gifHtml) {
        this.gifHtml = gifHtml;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Banner.class != o.getClass()) return false;

        Banner banner = (Banner) o;

        // Banners with the same gid are equal whatever image they hold, and two null gids also
        // match, so every banner made by the no-argument constructor equals every other.
        return gid != null ? gid.equals(banner.gid) : banner.gid == null;

    }

    @Override
    public int hashCode() {
        return gid != null ? gid.hashCode() : 0;
    }
}
