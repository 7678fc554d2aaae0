/*
 * Runs the app for a person to watch rather than to assert. main passes its arguments on as the
 * taps property, runs the one test under JUnit, prints any failure trace and exits with 0 or 1.
 * The test boots the splash as a phone would and prints the screen. It then clicks each named view
 * in turn and prints again. show lets the clock and the server work settle, follows any screen the
 * current one started and recurses into it, and print walks the visible view tree depth first.
 */
package eq.mn.huuli;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, not a test: runs the app in its host, Robolectric, as a phone starts it, and prints what
 * the screen shows. The host's part only: a device ANDROID_ID, the 2-second splash, starting each
 * screen that the app asks for. `mvn -q test-compile exec:exec` runs it; -Dtaps="registerButton loginButton"
 * taps the named views of the screen in turn, printing the screen after each.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        // Joined and trimmed so that no arguments give an empty property, which the loop below
        // turns into no taps.
        System.setProperty("taps", String.join(" ", args).trim());
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status follows the test result, so a shell or build can tell a failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The screen in front; show replaces it when the app starts another.
     */
    private Activity screen;

    @Test
    public void start() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d3e48");
        screen = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        show();
        for (String tap : System.getProperty("taps").split("\\s+")) {
            // An empty property splits into one empty string, so this check makes "no taps" do
            // nothing.
            if (tap.isEmpty()) {
                continue;
            }
            System.out.println("> tap " + tap);
            // Clearing the recorded dialog and toast keeps show from printing ones left from
            // before this tap.
            ShadowAlertDialog.reset();
            ShadowToast.reset();
            // getIdentifier turns the tap name into an id; an unknown name gives 0, findViewById
            // returns null and the click throws, which ends the run as a failure.
            screen.findViewById(screen.getResources().getIdentifier(tap, "id", screen.getPackageName())).performClick();
            show();
        }
    }

    /** Lets the app work (server answers, loading), follows a screen change, then prints the screen. */
    private void show() throws Exception {
        // Up to 100 rounds of 20 ms of clock and wall time each, about 2 s. Once 51 rounds have
        // passed, it stops as soon as no progress dialog is showing, so a long load is waited out.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (i > 50 && (dialog == null || !(dialog instanceof ProgressDialog) || !dialog.isShowing())) {
                break;
            }
        }
        // peek leaves the intent queued so follow can take it below. An intent with no component
        // is an implicit one, such as ACTION_VIEW, and is printed and consumed instead of started.
        Intent next = shadowOf(screen).peekNextStartedActivity();
        if (next != null && next.getComponent() == null) {
            System.out.println("[opens] " + shadowOf(screen).getNextStartedActivity().getAction() + " " + next.getDataString());
        } else if (next != null) {
            screen = AppTestBase.follow(screen);
            // The new screen gets its own wait, so a chain of screen changes is followed to the
            // last one before anything is printed.
            show();
            return;
        }
        System.out.println("== " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
        print(screen.getWindow().getDecorView());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[dialog] " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view) {
        // A hidden view is skipped together with all of its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            System.out.println("  ViewPager: " + ((ViewPager) view).getAdapter().getCount() + " pages");
        }
        // Only text views that hold text are printed, one indented line each.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
