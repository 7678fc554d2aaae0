/*
 * Checks what SplashScreenActivity does on launch: for an inactive device the login panel (linear)
 * appears only after a two-second delay, while a device marked active goes straight on to
 * MainActivity and the panel never appears.
 */
package eq.mn.huuli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void splashShowsTheLoginPanelAfterTwoSeconds() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // 1900 ms is just short of the two-second delay, so the panel must still be hidden;
        // idleFor(1) then carries the clock past that mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(View.GONE, splash.findViewById(R.id.linear).getVisibility());
        idleFor(1);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.linear).getVisibility());
        for (int id : new int[]{R.id.loginButton, R.id.registerButton, R.id.helpButton, R.id.skipButton}) {
            assertTrue(splash.findViewById(id).isShown());
        }
        // Nothing is started for a device that is not active.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void anActiveDeviceGoesStraightHome() throws Exception {
        // ACTIVE is set before launch so the activity sees it at startup.
        setActive(true);
        SplashScreenActivity splash = splash();
        assertTrue(follow(splash) instanceof MainActivity);
        assertTrue(splash.isFinishing());
        assertEquals(View.GONE, splash.findViewById(R.id.linear).getVisibility());
    }
}
