/*
 * Reads the installed app's version name from the package manager, giving an empty string when the
 * package cannot be found.
 */
package com.zalmemex.kriti.wgsdi.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionInfo {

    public String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
