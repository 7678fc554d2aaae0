package eq.mn.huuli;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.parse.ParseTestHooks;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the app as a phone would: the stand-in Parse server of stubs/ on the port of the app's
 * setting, a device with an ANDROID_ID, and the splash as the first screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final String DEVICE_ID = "5e1f0c2a9b7d3e48";

    Process standIn;
    String server;

    @Before
    public void startStandIn() throws Exception {
        server = RuntimeEnvironment.getApplication().getString(R.string.parse_server_url);
        standIn = new ProcessBuilder("node", "stubs/parse-server.js", "" + Uri.parse(server).getPort())
                .redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(standIn.getInputStream())).readLine();
        assertTrue("stand-in: " + line, line != null && line.contains("listening"));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        ParseTestHooks.fastRetries();
    }

    @After
    public void stopStandIn() throws Exception {
        standIn.destroy();
        standIn.waitFor();
        ParseTestHooks.destroy();
    }

    /** A find or create on the stand-in, as the Parse SDK sends it. */
    JSONObject call(String className, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server + "classes/" + className).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    JSONArray find(String className) throws Exception {
        return call(className, new JSONObject().put("_method", "GET")).getJSONArray("results");
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // the clock moves too: a delayed message of a background looper waits for it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The splash as the launcher starts it, after its two seconds. */
    SplashScreenActivity splash() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        idleFor(2);
        return splash;
    }

    /** Starts the screen that the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen started", intent != null);
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Home after skip, once its first-run load (if any) has listed the categories. */
    MainActivity home() throws Exception {
        SplashScreenActivity splash = splash();
        click(splash, R.id.skipButton);
        MainActivity main = follow(splash);
        idleUntil(() -> rows(main, R.id.listRecyclerView) == 11);
        return main;
    }

    static int rows(Activity activity, int id) {
        android.support.v7.widget.RecyclerView list = activity.findViewById(id);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Taps the button of row position in a list. */
    static void clickRow(Activity activity, int position) {
        android.support.v7.widget.RecyclerView list = activity.findViewById(R.id.listRecyclerView);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.button).performClick();
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    static void setActive(boolean active) {
        new Utils(RuntimeEnvironment.getApplication()).editor.putBoolean("ACTIVE", active).commit();
    }
}
