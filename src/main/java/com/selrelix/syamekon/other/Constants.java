/*
 * Shared string constants: English and Japanese gender labels and a tracking id.
 */
package com.selrelix.syamekon.other;

public class Constants {
    public static String genderMale = "Male";
    public static String genderFemale = "Female";
    public static String genderMaleJapanese = "男性";
    public static String genderFemaleJapanese = "女性";
    public static String uaTrackingId = "UA-XXXXXXXX-X";
}
