package com.selrelix.syamekon.utils;

/**
 * Converter for timeline text shown in the ja_JP locale (UserTimelineTask). Nothing in the app tells
 * what the conversion changed, so the text is handed back as it came from the server.
 */
public class AgeCalculator {

    public String convert(String text, String locale) {
        return text;
    }
}
