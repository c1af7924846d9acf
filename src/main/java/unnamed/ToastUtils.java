/*
 * Shows a toast when given a non-null context, using CustomToast only on API level 25 and the
 * platform Toast on every other level; an Exception or Error is printed and passed to
 * CrashReporter instead of propagating.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

public class ToastUtils {
    public static void showToast(Context context, CharSequence text, int duration) {
        if (context != null) {
            try {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                    CustomToast.makeText(context, text, duration).show();
                } else {
                    Toast.makeText(context, text, duration).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                CrashReporter.getInstance().report(context,e);
            } catch (Error e) {
                e.printStackTrace();
                CrashReporter.getInstance().report(context,e);
            }
        }
    }

}
