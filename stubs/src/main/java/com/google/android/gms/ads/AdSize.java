// Stand-in for the Google library com.google.android.gms (not served by any registry).
// Written from this project's callers only; it is not a copy of the real library.
package com.google.android.gms.ads;

public class AdSize {
    /** Full width (-1), automatic height (-2). */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
