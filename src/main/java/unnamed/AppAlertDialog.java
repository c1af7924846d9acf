/*
 * Provides an AlertDialog whose nested Builder always applies the library's alert dialog theme to
 * dialogs it creates.
 */
package unnamed;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.dalrarix.lib.R;

public class AppAlertDialog extends AlertDialog
{

	protected AppAlertDialog()
	{
		super(null, 0);
	}

	public static class Builder extends AlertDialog.Builder
	{
		public Builder(Context context)
		{
			super(context, R.style.lib_v7_alert_dialog_theme);
		}
	}
}
