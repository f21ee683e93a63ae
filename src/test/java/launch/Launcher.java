/*
 * Starts an app's activities under Robolectric and prints what they show. A caller uses start() to
 * find and resume the launcher activity, then alternates run() to let posted work execute,
 * follow() to build whatever the current activity started, and print() to write its screen to
 * standard output; start and follow both go through build(). The class keeps no state of its own:
 * everything it reads lives in Robolectric's shadows and the main looper.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts a program as Android would: builds the manifest's MAIN/LAUNCHER activity, lets the main
 * looper run for a bounded time, follows the activities it starts and prints what the screen shows.
 * Used by the programs' start commands (see README) and by the start tests.
 */
public final class Launcher {
    private Launcher() {}

    /** Builds and resumes the manifest's launcher activity. */
    public static Activity start() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Resolves against the manifest Robolectric loaded; when several activities match, the
        // first one returned is taken.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no launcher activity in the manifest of " + app.getPackageName());
        }
        String name = found.get(0).activityInfo.name;
        System.out.println("[start] application=" + app.getClass().getName() + " activity=" + name);
        // setClassName gives the intent a component, which build needs because it reads
        // getComponent().getClassName().
        return build(main.setClassName(app, name));
    }

    /** Builds and resumes the activity an intent names, as the host does for startActivity. */
    @SuppressWarnings("unchecked")
    public static Activity build(Intent intent) throws ClassNotFoundException {
        // The cast checks nothing at run time, so the named class must really be an Activity.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        // setup() runs create, start, post-create, resume and visible in that order, so the
        // returned activity is already on screen.
        return controller.setup().get();
    }

    /**
     * Lets real time pass while the main looper runs what is due, until done() or the bound; the
     * bound passes on the looper's clock too, so a slow machine still gets a delayed post run.
     */
    public static void run(long millis, java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + millis;
        // The loop stops only when done() is true or when both bounds have passed: the wall clock
        // reaching end and idled reaching millis. With millis 200 and done() never true, idled
        // goes 0, 50, 100, 150, 200, so at least four steps move the looper clock a full 200 ms,
        // even if slow tasks let the wall clock pass end sooner. When done() is already true, no
        // step runs.
        for (long idled = 0; (System.currentTimeMillis() < end || idled < millis) && !done.getAsBoolean(); idled += 50) {
            // Advances the paused main looper's clock by 50 ms and runs every task due by then.
            // The sleep gives threads outside the looper real time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the caller and returns without the final idle.
                Thread.currentThread().interrupt();
                return;
            }
        }
        // Runs whatever is due at the current looper time once more, including tasks posted during
        // the last step or after done() turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that the given one started last, built and resumed; null when none. */
    public static Activity follow(Activity from) throws ClassNotFoundException {
        // Robolectric hands out each started intent once, so a second call sees a different intent
        // or null. An intent with no component, as an implicit one, is not followed.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        System.out.println("[start] " + from.getClass().getSimpleName() + " started " + next.getComponent().getClassName());
        return build(next);
    }

    /** Prints the activity, its title, visible texts, list rows, WebView URL, dialogs and notifications. */
    public static void print(Activity activity) {
        System.out.println("[screen] activity=" + activity.getClass().getName() + " title=" + activity.getTitle());
        dump(activity.getWindow().getDecorView(), "");
        // Only the latest dialog is checked, so an earlier one that is still showing is not
        // printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[screen] dialog:");
            dump(dialog.getWindow().getDecorView(), "  ");
        }
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // A notification with no title or text prints null in that place.
            System.out.println("[screen] notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    private static void dump(View v, String indent) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // A WebView is printed as its last loaded URL. Being a ViewGroup, it then falls into the
        // else-if below, so its children are walked too.
        if (v instanceof WebView) {
            System.out.println("[screen] " + indent + "WebView: " + shadowOf((WebView) v).getLastLoadedUrl());
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("[screen] " + indent + "text: " + ((TextView) v).getText());
        }
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            // Every adapter position is asked for a fresh row (no recycled view), including rows
            // scrolled out of sight. A null adapter prints no rows.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (!row.isLaidOut()) { // a row out of sight, measured as the list would
                    // For a list 1080 pixels wide, the row is measured at exactly 1080 wide and
                    // whatever height its content asks for.
                    row.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                }
                if (row.getMeasuredHeight() > 0) { // a row the list shows at no height is not seen
                    System.out.println("[screen] " + indent + "row " + i + ":");
                    dump(row, indent + "  ");
                }
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                // Children keep the parent's indent, so only list rows and the dialog print
                // further in.
                dump(g.getChildAt(i), indent);
            }
        }
    }
}
