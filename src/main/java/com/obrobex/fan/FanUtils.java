/*
 * Reports whether the package com.facebook.katana is installed by asking the package manager,
 * treating NameNotFoundException as not installed.
 */
package com.obrobex.fan;

import android.content.Context;
import android.content.pm.PackageManager;

public class FanUtils {

    public static boolean isFacebookInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
