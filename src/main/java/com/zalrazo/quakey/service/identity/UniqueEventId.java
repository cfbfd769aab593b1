/*
 * Hands out a per-install event number kept in shared preferences and cached in a static field.
 * getEventId loads it on first use and stores 1 when nothing is saved; nextEventId adds one and
 * saves the result. Both methods are synchronized on the class, so increments cannot interleave.
 */
package com.zalrazo.quakey.service.identity;

import android.content.Context;
import android.content.SharedPreferences;

public class UniqueEventId {

    static private long lastEventId = -1;
    static private SharedPreferences prefs = null;
    static private SharedPreferences.Editor editor = null;

    public static synchronized long getEventId(Context c) {
        if (lastEventId == -1) {
            SharedPreferences prefs = c.getSharedPreferences("PREF_UNIQUE_EVENT_ID", Context.MODE_PRIVATE);
            // -1 means no saved value, and seeding 1 makes the first nextEventId return 2.
            lastEventId = prefs.getLong("PREF_UNIQUE_EVENT_ID", -1);
            if (lastEventId == -1) {
                lastEventId = 1;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("PREF_UNIQUE_EVENT_ID", lastEventId);
                editor.apply();
            }
        }
        return lastEventId;
    }

    public static synchronized long nextEventId(Context c) {
        lastEventId = getEventId(c) + 1L;
        if (prefs == null) {
            prefs = c.getSharedPreferences("PREF_UNIQUE_EVENT_ID", Context.MODE_PRIVATE);
        }
        if (editor == null) {
            editor = prefs.edit();
        }
        editor.putLong("PREF_UNIQUE_EVENT_ID", lastEventId);
        editor.apply();
        return lastEventId;
    }

}
