/*
 * Parameter map that holds three fixed string pairs once constructed; callers may add more.
 */
package com.weldanor.utils.db;

import java.util.HashMap;

final class RefundInfoParams extends HashMap<String, String> {

    RefundInfoParams() {
        put("a", "info_refund");
        put("kind", "android");
        put("version", "2_file_header");
    }
}
