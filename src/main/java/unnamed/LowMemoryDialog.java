/*
 * Shows a themed alert saying the phone's memory is low, with the given memory text inserted into
 * the message. The activity finishes whether the user presses OK or cancels. show returns true
 * once the dialog is shown, and false if building or showing it throws.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import com.nicatsoft.downloadgram.R;
import com.dralavia.videodownloaderforinstagram.common.ThemedAlertDialog;

public class LowMemoryDialog {

	public boolean show(final Activity activity, String memory) {
		try {
			ThemedAlertDialog.ThemedAlertDialogBuilder builder = new ThemedAlertDialog.ThemedAlertDialogBuilder(activity);
			builder.setTitle(activity.getString(R.string.tip));
			builder.setMessage(activity.getString(R.string.phone_memery_low, memory));
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			});
			// Cancelling, for example with the back key, also finishes the activity, so the dialog
			// cannot be dismissed without leaving it.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					activity.finish();
				}
			});
			builder.create();
			builder.show();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
