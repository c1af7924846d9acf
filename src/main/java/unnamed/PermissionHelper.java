/*
 * Handles runtime permissions for external storage read and write and for drawing over other apps,
 * with dialogs that explain each request. requestStoragePermission returns true only when both
 * storage permissions are already granted. Otherwise it asks for both, either directly or through
 * a rationale dialog, always with request code 12, and keeps the callback in a static field that
 * the result handler can read through getCallback. Overlay permission is checked by SDK level, and
 * the request opens the system overlay settings page after a confirm dialog.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.nicatsoft.downloadgram.R;

/**
 * 动态权限申请：存储
 */
public class PermissionHelper {

    /**
     * 该回调只对申请权限有效，如果有权限则不会执行回调
     */
    private static PermissionCallback callback;

    /**
     * 申请存储权限
     *
     * @param activity 上下文
     * @param callback 同意将权限申请结果回调
     * @return 是否已有权限
     */
    public static boolean requestStoragePermission(final Activity activity, final PermissionCallback callback) {
        // Both permissions must be granted to return true; if only one is granted, both are
        // requested again.
        try {
            if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            // 在禁止权限之后，再次申请时显示提示框
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionHelper.showStorageRationale(activity);
            } else {
                // Request code 12 is the same in both request paths, so the result handler sees
                // one code whichever path was taken.
                ActivityCompat.requestPermissions(activity,
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        12);
            }
            // The callback is stored only when a request was made, and it replaces the one from
            // any earlier request.
            PermissionHelper.callback = callback;
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.getInstance().report(activity, e);
        }
        return false;
    }

    /**
     * The cancel button has no listener, so it only closes the dialog and no callback is told
     * about the cancel.
     */
    public static void showStorageRationale(final Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.tip));
        builder.setMessage(activity.getString(R.string.without_permission));
        builder.setPositiveButton(activity.getString(R.string.allow), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        12);
            }
        });
        builder.setNegativeButton(activity.getString(R.string.cancel), null);
        builder.show();
    }

    public static PermissionCallback getCallback() {
        return callback;
    }

    /**
     * Check if the app has permission to display the message box upper window on the screen
     *
     * @param context: context
     */
    public static boolean hasOverlayPermission(Context context) {

        // Below API 23 the overlay permission is granted at install time, so true is returned
        // without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /**
     * Request system permission to display the message box on the screen
     *
     * @param context : context
     */
    public static void requestOverlayPermission(final Context context, final OverlayPermissionCallback listener) {
        // Below API 23 nothing is shown and the listener is never called. The dialog cannot be
        // cancelled, so one of its two buttons has to be chosen.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.tip));
                builder.setMessage(context.getString(R.string.system_alert_window_permission));
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.setup, new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // This opens the overlay settings page for this package.
                            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an
                            // Activity. onAllowed fires once the page is launched, not when the
                            // user actually grants the permission, so callers should check
                            // hasOverlayPermission again.
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + context.getPackageName()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            if (listener != null) {
                                listener.onAllowed();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            CrashReporter.getInstance().report(context, e);
                        }
                    }
                });
                builder.setNegativeButton(context.getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onDenied();
                        }
                    }
                });
                builder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.getInstance().report(context, e);
        }
    }

    /**
     * 获取权限回调
     */
    public interface PermissionCallback {

        void onGranted();
    }

    /**
     * 获取权限回调
     */
    public interface OverlayPermissionCallback {

        void onAllowed();
        void onDenied();
    }
}
