package com.dralavia.videodownloaderforinstagram;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloadMessageStation;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collection;
import java.util.List;

/**
 * The host's part: starts the app under Robolectric the way Android does (App.onCreate, the
 * launcher, then each activity it starts in turn) and prints what the main screen shows.
 * Run: mvn -q -ntp test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Starts the app from its launcher and returns the main screen. */
    public static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        bindDownloadService();
        // Client and service share one JVM here: a new service takes over FileDownloader's message
        // flow, which the client's gate gets only once per JVM; give it back, or callbacks are lost.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        // Its hand-over to the main looper that a last test left pending died with that test's looper.
        ((List<?>) ReflectionHelpers.getField(FileDownloadMessageStation.getImpl(), "disposingList")).clear();
        ((Collection<?>) ReflectionHelpers.getField(FileDownloadMessageStation.getImpl(), "waitingQueue")).clear();
        Activity activity = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        while (!(activity instanceof MainActivity)) {
            activity = open(nextStarted());
        }
        // The storage request the main screen starts, if any, is the user's to answer.
        shadowOf(app).getNextStartedActivity();
        return (MainActivity) activity;
    }

    /** Android binds FileDownloader's service on its own; Robolectric leaves that to the host. */
    public static void bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get()
                        .onBind(new Intent()));
    }

    /** Creates, starts and resumes the activity an intent names, as Android does. */
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (and lets background threads work) until an activity is started. */
    public static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 200; i++) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            idle(50);
        }
        throw new AssertionError("no activity was started");
    }

    /** Lets background threads run for a while and delivers the main looper's due messages. */
    public static void idle(long millis) {
        try {
            Thread.sleep(millis / 2);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void main() {
        Fresh.reset();
        MainActivity main = launch();
        TabLayout tabs = main.findViewById(R.id.tablayout);
        StringBuilder screen = new StringBuilder("Main screen: ").append(main.getClass().getSimpleName());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            screen.append("\n  tab ").append(i).append(": ").append(tabs.getTabAt(i).getText());
        }
        screen.append("\n  toolbar:").append(texts(main.findViewById(R.id.toolbar)));
        EditText link = main.findViewById(R.id.url);
        screen.append("\n  link field: \"").append(link.getText()).append("\" (hint: ").append(link.getHint()).append(")");
        System.out.println(screen);
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return " \"" + ((TextView) view).getText() + "\"";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
