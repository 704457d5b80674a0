/*
 * Launches the comments screen from the package's launcher intent under Robolectric, drains queued
 * work, then prints the title and a line per laid-out list row. launch() sends AsyncTask work to
 * the paused BACKGROUND executor, which runTasks() later drains along with the main looper.
 */
package us.elmetia.rsgclient;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app from its launcher intent and prints what the screen shows: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    static final PausedExecutorService BACKGROUND = new PausedExecutorService();

    static ActivityController<CommentsActivity> launch() {
        // Must come before setup() so that tasks started while the activity is created queue in
        // BACKGROUND instead of running at once.
        ShadowPausedAsyncTask.overrideExecutor(BACKGROUND);
        Context context = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(CommentsActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
    }

    static void runTasks() {
        // Repeats while a round ran any background task, since a result posted to the main thread
        // may start another task.
        do {
            shadowOf(getMainLooper()).idle();
        } while (BACKGROUND.runAll() > 0);
    }

    static String text(View view, int id) {
        return view.findViewById(id).isShown() ? ((TextView) view.findViewById(id)).getText().toString() : "";
    }

    /**
     * The tall screen lets more rows be laid out, and only laid-out children are printed.
     */
    @Test
    @Config(qualifiers = "h3000dp")
    public void start() {
        CommentsActivity activity = launch().get();
        runTasks();
        System.out.println(activity.getTitle());
        RecyclerView list = activity.findViewById(R.id.comments_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Left padding marks an indented row, and newlines become spaces so each row stays on
            // one line.
            System.out.println((row.getPaddingLeft() > 0 ? "    " : "") + text(row, R.id.displayname) + " | "
                    + text(row, R.id.comment).replace('\n', ' ') + " | " + text(row, R.id.comment_date) + " " + text(row, R.id.view_reply_btn));
        }
    }
}
