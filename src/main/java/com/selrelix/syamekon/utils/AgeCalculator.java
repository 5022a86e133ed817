/*
 * convert ignores the locale argument and returns the same String reference, null included.
 */
package com.selrelix.syamekon.utils;

/**
 * Converter for timeline text shown in the ja_JP locale (UserTimelineTask). The text is handed back
 * as it came from the server.
 */
public class AgeCalculator {

    public String convert(String text, String locale) {
        return text;
    }
}
