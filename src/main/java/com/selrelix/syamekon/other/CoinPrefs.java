/*
 * Stores two strings, a coin value and a coin purchase value, in the private "coin_pref"
 * preferences file and reads them back. Every method reloads the file into the shared static field
 * first, so callers need no setup call. The save methods then reset that field to null.
 */
package com.selrelix.syamekon.other;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class CoinPrefs {

    /**
     * Valid only between a loadCoinPrefs call and the next save, which sets it to null.
     */
    private static SharedPreferences coinPrefs = null;

    public static void loadCoinPrefs(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        coinPrefs = context.getSharedPreferences("coin_pref", 0);
    }

    public static void saveCoin(Context context, String coinString) {
        loadCoinPrefs(context);
        SharedPreferences.Editor editor = coinPrefs.edit();
        editor.putString("coin", coinString);
        editor.commit();
        coinPrefs = null;
    }

    public static Boolean hasCoin(Context context) {
        Map<String, String> strings = new HashMap<>();
        loadCoinPrefs(context);
        // The whole file is copied into a map, with every value cast to String, so any non-string
        // entry would throw ClassCastException.
        for (Map.Entry<String, ?> entry : coinPrefs.getAll().entrySet()) {
            strings.put(entry.getKey(), (String) entry.getValue());
        }
        return strings.containsKey("coin");
    }
    
    public static void saveCoinPurchase(Context context, String coinString) {
        loadCoinPrefs(context);
        SharedPreferences.Editor editor = coinPrefs.edit();
        editor.putString("coinpurchase", coinString);
        editor.commit();
        coinPrefs = null;
    }

    public static String getCoin(Context context) {
        Map<String, String> strings = new HashMap<>();
        loadCoinPrefs(context);
        for (Map.Entry<String, ?> entry : coinPrefs.getAll().entrySet()) {
            strings.put(entry.getKey(), (String) entry.getValue());
        }
        // Returns null when nothing has been saved under "coin".
        return strings.get("coin");
    }
    
    public static String getCoinPurchase(Context context) {
        Map<String, String> strings = new HashMap<>();
        loadCoinPrefs(context);
        for (Map.Entry<String, ?> entry : coinPrefs.getAll().entrySet()) {
            strings.put(entry.getKey(), (String) entry.getValue());
        }
        // Returns null when no purchase value has been saved.
        return strings.get("coinpurchase");
    }
}
