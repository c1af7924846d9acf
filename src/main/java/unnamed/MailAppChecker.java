/*
 * Answers whether either of two fixed package names is among the installed packages. Each check
 * lists all installed packages and scans them linearly; any Exception or Error is printed and
 * treated as not installed.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.List;

/**
 * Suppresses lint's API-level check for the whole class.
 */
@SuppressLint("NewApi")
public class MailAppChecker {
    private static MailAppChecker  instance;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private MailAppChecker() {

    }

    public static synchronized MailAppChecker getInstance() {
        if (null == instance) {
            instance = new MailAppChecker();
        }
        return instance;
    }

    public boolean isGmailInstalled(Context c) {
        try {
            // GET_UNINSTALLED_PACKAGES also lists apps that were removed but kept their data, so
            // such an app still counts as installed.
            List<PackageInfo> packageInfoList = c.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
            if (packageInfoList != null && packageInfoList.size() > 0) {

                for (PackageInfo info : packageInfoList) {
                    String packageName = info.packageName;
                    // An exact match on the package name com.google.android.gm; the scan stops at
                    // the first hit.
                    if (!TextUtils.isEmpty(packageName) && packageName.equals("com.google.android.gm")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        // An empty or failed package list, and no match, all give false.
        return false;

    }

    public boolean isEmailInstalled(Context c) {
        try {
            List<PackageInfo> packageInfoList = c.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
            if (packageInfoList != null && packageInfoList.size() > 0) {

                for (PackageInfo info : packageInfoList) {
                    String packageName = info.packageName;
                    // An exact match on com.android.email, the only difference from
                    // isGmailInstalled.
                    if (!TextUtils.isEmpty(packageName) && packageName.equals("com.android.email")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return false;

    }


}
