/*
 * Returns a random per-install numeric id, created once from a UUID, saved in shared preferences
 * and cached in a static field.
 */
package com.zalrazo.quakey.service.identity;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UniqueId {
    private static String digits = "012345678901234";

    static private long cachedId = -1;

    public static synchronized long getId(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("PREF_UNIQUE_ID", Context.MODE_PRIVATE);
        if (cachedId == -1) {
            cachedId = prefs.getLong("PREF_UNIQUE_ID", -1);
            if (cachedId == -1) {
                cachedId = Math.abs(UUID.randomUUID().getLeastSignificantBits());
                // Dividing by 1000 drops three decimal digits, so a 19-digit value keeps 16.
                cachedId = cachedId / 1000;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("PREF_UNIQUE_ID", cachedId);
                editor.apply();
            }
        }
        String cid = String.valueOf(cachedId);
        // An id longer than 16 digits is cut by three digits and saved again, once per call.
        if (cid.length() > 16) {
            cachedId = cachedId / 1000;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("PREF_UNIQUE_ID", cachedId);
            editor.apply();
        }
        return cachedId;
    }

}
