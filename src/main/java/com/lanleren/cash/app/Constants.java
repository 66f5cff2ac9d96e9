/*
 * Tells whether an app is installed by scanning every installed application's package name for an
 * exact, case-sensitive match.
 */
package com.lanleren.cash.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.List;

public class Constants {

    /**
     * True when an installed application has exactly this package name.
     */
    public static boolean isPackageExisted(Context context, String targetPackage) {
        // Flags 0 asks for no extra metadata. The scan is linear and stops at the first match.
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage)) {
                return true;
            }
        }
        return false;
    }
}
