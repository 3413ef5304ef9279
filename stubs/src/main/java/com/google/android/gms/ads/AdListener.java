// Stand-in for the Google library com.google.android.gms (not served by any registry).
// Written from this project's callers only; it is not a copy of the real library.
package com.google.android.gms.ads;

/** Only the type is needed: the project calls setAdListener(null). */
public abstract class AdListener {
}
