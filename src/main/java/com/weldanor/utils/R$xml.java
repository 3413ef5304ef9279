/*
 * Maps three names to the consecutive int values 2131820544 through 2131820546, in name order.
 */
package com.weldanor.utils;

public final class R$xml {
    public static final int global_tracker = 2131820544;
    public static final int network_security_config = 2131820545;
    public static final int preferences = 2131820546;

    public R$xml() {
    }
}
