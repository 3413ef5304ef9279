/*
 * Shares one UTF-8 Charset instance for code that encodes or decodes text.
 */
package com.weldanor.utils;

import java.nio.charset.Charset;

public class HttpUtils {
    public static final Charset UTF_8 = Charset.forName("UTF-8");
}
