/*
 * Reads an APK file's manifest without installing it and returns its application icon, or null
 * when the archive can't be parsed or any step throws.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class ApkIconLoader {
    public static Drawable loadApkIcon(Context context, PackageManager packageManager, String apkPath) {
        Drawable drawable = null;
        try {
            PackageInfo info = packageManager.getPackageArchiveInfo(apkPath, 0);
            if (info != null) {
                ApplicationInfo appInfo = info.applicationInfo;
                // The parsed ApplicationInfo has no source paths, so both are pointed at the
                // archive, letting loadIcon read resources from that file.
                appInfo.sourceDir = apkPath;
                appInfo.publicSourceDir = apkPath;
                drawable = appInfo.loadIcon(packageManager);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return drawable;
    }
}
