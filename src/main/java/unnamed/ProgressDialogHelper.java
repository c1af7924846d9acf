/*
 * Keeps one static ProgressDialog for the app. showProgress changes the message of a visible
 * dialog or else builds and shows one, while dismissProgress and hideProgressQuietly close it and
 * clear the field. Any failure is caught, the dialog is hidden and the error is printed.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * ProgressDialog helper
 */
public class ProgressDialogHelper {
    private static ProgressDialog dialog;

    /**
     * 创建对话框
     */
    private static void createAndShow(final Context context, String msg, boolean cancelable) {
        try {
            // The existing dialog is reused only when getOwnerActivity() is the same object as the
            // given context; otherwise a new one is built.
            if (dialog == null || dialog.getOwnerActivity() != context) {
                dialog = new ProgressDialog(context);
            }
            dialog.setCancelable(cancelable);
            // Appending "" makes a null message show as the text "null" instead of failing.
            dialog.setMessage(msg + "");
            dialog.show();
        } catch (Exception e) {
            hideProgressQuietly(context);
            e.printStackTrace();
        } catch (Error error) {
            hideProgressQuietly(context);
            error.printStackTrace();
        }
    }

    /**
     * 显示进度对话框
     */
    public static void showProgress(final Context context, String msg, boolean cancelable) {
        try {
            if (dialog != null && dialog.isShowing()) {
                // While the dialog is visible only the message changes; the cancelable argument is
                // ignored.
                dialog.setMessage(msg + "");
            } else {
                createAndShow(context, msg, cancelable);
            }
        } catch (Exception e) {
            hideProgressQuietly(context);
            e.printStackTrace();
        } catch (Error error) {
            hideProgressQuietly(context);
            error.printStackTrace();
        }
    }

    public static void dismissProgress(final Context context) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // The field is cleared even when the dialog was not showing, so the next show builds a
            // new one.
            dialog = null;
        } catch (Exception e) {
            hideProgressQuietly(context);
            e.printStackTrace();
        }
    }

    /**
     * 隐藏进度对话框
     */
    public static void hideProgressQuietly(Context context) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
