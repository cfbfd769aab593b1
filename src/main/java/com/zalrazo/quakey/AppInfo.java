package com.zalrazo.quakey;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Version of the installed app.
 */
public class AppInfo {

    /**
     * Returns the versionName of the installed package, or an empty string when it cannot be read.
     */
    public static String getVersion(Context context) {
        try {
            // Flags 0 asks for the basic package fields only, which include versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
