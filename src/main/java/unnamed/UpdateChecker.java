/*
 * Reads the stored app config JSON and checks its "update" section for a version code newer than
 * the installed app. When that version is newer and the named package is not installed, an update
 * dialog appears on every fifth qualifying check. A counter kept on the User singleton tracks
 * these checks and wraps at 10000. The dialog's buttons either open the market URL or dismiss, and
 * each click is logged to Analytics.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.nicatsoft.downloadgram.R;
import com.dralavia.videodownloaderforinstagram.common.ThemedAlertDialog;
import com.dralavia.videodownloaderforinstagram.vo.User;

import org.json.JSONObject;

public class UpdateChecker {
    public void checkUpdate(final Context context) {
        String json = AppConfigStore.getConfigJson(context);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            if (object.has("update")) {
                JSONObject configObject = object.optJSONObject("update");
                int appVer = configObject.optInt("app_ver", 0);
                String packageName = configObject.optString("package", "");
                String url = configObject.optString("url_market", "");
                String info = configObject.optString("info", "");
                // All four fields must be present, because the defaults 0 and empty string mark a
                // missing entry.
                if (appVer != 0 && !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(info)) {

                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    // If the advertised package is already installed, no prompt is counted or
                    // shown.
                    if (appVer > packageInfo.versionCode && !DownloadUtils.isPackageInstalled(context, packageName)) {
                        int shownCount = User.getInstance(context).getShowUpdateDialogNumber();
                        // Counter values 0, 5 and 10 show the dialog while 1 to 4 only count, so
                        // the first qualifying check shows it.
                        if (shownCount % 5 == 0) {
                            // 每5次显示一次更新对话框
                            showUpdateDialog(context, url, info);
                        }
                        User.getInstance(context).setShowUpdateDialogNumber(shownCount + 1);
                        // 10000 is a multiple of 5, so the every-fifth cadence continues unbroken
                        // after the reset to 0.
                        if (User.getInstance(context).getShowUpdateDialogNumber() == 10000) {
                            User.getInstance(context).setShowUpdateDialogNumber(0);
                        }
                        // Saves the updated counter through User.
                        User.getInstance(context).save(context);
                    }
                }
            }
        } catch (Exception e) {
            // Malformed JSON or a failed package lookup lands here and is reported to Analytics
            // instead of propagating.
            e.printStackTrace();
            Analytics.logEventWithLabel(context, "update dialog", "exception", "");
            Analytics.logError(context, "update dialog exception", e, false);
        }
    }

    /**
     * Builds and shows the themed dialog, and any exception while building or showing is only
     * printed.
     */
    private void showUpdateDialog(final Context context, final String url, String message) {
        try {
            ThemedAlertDialog.ThemedAlertDialogBuilder builder = new ThemedAlertDialog.ThemedAlertDialogBuilder(context);
            builder.setTitle(context.getString(R.string.tip));
            builder.setMessage(message);
            builder.setPositiveButton(context.getString(R.string.update), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MarketLauncher.getInstance().openUrl(context, url);
                    Analytics.logEventWithLabel(context, "update dialog", "点击 update", "");
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(context.getString(R.string.later), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Analytics.logEventWithLabel(context, "update dialog", "点击 later", "");
                    dialog.dismiss();
                }
            });
            builder.create();
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
