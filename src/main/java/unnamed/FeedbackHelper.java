/*
 * Opens a mail app with a fixed recipient and a subject taken from a string resource.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.nicatsoft.downloadgram.R;

/**
 * The feedback mail of the settings page.
 */
public class FeedbackHelper {

    public static void openFeedback(Activity activity) {
        try {
            // ACTION_SENDTO with a mailto URI limits the choice to apps that handle mail.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@mail.example"));
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.nav_feedback));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no mail app installed the exception is printed and nothing is shown to the
            // user.
            e.printStackTrace();
        }
    }
}
