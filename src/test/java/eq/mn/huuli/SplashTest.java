/*
 * Drives SplashScreenActivity's register, login, help and skip buttons under Robolectric and
 * checks the results in three places: the Users records the server holds (seeded with call, read
 * with find), the CONFIRMATION_CODE and ACTIVE values in shared preferences, and the dialog
 * message or started activity. Taps that reach the server go through tapAndWait so the
 * asynchronous reply has arrived before any assertion. Checks that fail before any request, such
 * as a missing code or no network, use click alone and assert straight after it.
 */
package eq.mn.huuli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Register, log in, help and skip, against the stand-in server.
 */
public class SplashTest extends AppTestBase {

    /**
     * A new Utils is built on each call, so every read sees whatever the activity has committed to
     * preferences by then.
     */
    private Utils utils() {
        return new Utils(RuntimeEnvironment.getApplication());
    }

    private String code() {
        // Falls back to the empty string when no code is stored; the last test relies on this to
        // show that a failed register saved nothing.
        return utils().sharedPreferences.getString("CONFIRMATION_CODE", "");
    }

    private void registerOnServer(String device, String code, boolean active) throws Exception {
        // Writes a Users record directly on the server so that the app's register or login finds
        // an existing device, either active or not.
        call("Users", new JSONObject().put("uniqueID", device).put("confirmationCode", code).put("userActive", active)
                .put("phoneName", "test").put("phoneModel", "test"));
    }

    /** Taps a button and waits for the server's answer. */
    private void tapAndWait(SplashScreenActivity splash, int id) throws Exception {
        // Clearing earlier dialogs first means a message left over from a previous step cannot end
        // the wait below.
        ShadowAlertDialog.reset();
        click(splash, id);
        // Since && binds tighter than ||, the wait ends when a dialog that is not the
        // ProgressDialog shown during the request appears, or when an activity has been started,
        // as on a successful login.
        idleUntil(() -> dialog() != null && !(dialog() instanceof ProgressDialog) || shadowOf(splash).peekNextStartedActivity() != null);
    }

    @Test
    public void registerGivesANewDeviceACode() throws Exception {
        SplashScreenActivity splash = splash();
        tapAndWait(splash, R.id.registerButton);
        JSONArray users = find("Users");
        assertEquals(1, users.length());
        JSONObject user = users.getJSONObject(0);
        assertEquals(DEVICE_ID, user.getString("uniqueID"));
        // A fresh registration is stored inactive on the server, and the device keeps ACTIVE false
        // to match.
        assertFalse(user.getBoolean("userActive"));
        String code = user.getString("confirmationCode");
        assertTrue(code.length() > 0);
        assertEquals(code, code());
        // The message wraps the code in single quotes, so matching "'" + code + "'" proves the
        // exact code is shown.
        assertTrue(message().contains("'" + code + "'"));
        // The same code is also written into phoneNumberEditText.
        assertEquals(code, ((EditText) splash.findViewById(R.id.phoneNumberEditText)).getText().toString());
        assertFalse(utils().sharedPreferences.getBoolean("ACTIVE", false));
    }

    @Test
    public void registerOfAKnownDeviceShowsItsCodeOrLetsItIn() throws Exception {
        // A known inactive device gets its existing code back rather than a new record, so the
        // count stays at 1.
        registerOnServer(DEVICE_ID, "abc123", false);
        SplashScreenActivity splash = splash();
        tapAndWait(splash, R.id.registerButton);
        assertTrue(message().contains("'abc123'"));
        assertEquals("abc123", code());
        assertEquals(1, find("Users").length());

        // Clearing the stored code and switching ANDROID_ID makes the app register as a different
        // device, one seeded as active, so register sets ACTIVE and opens MainActivity instead of
        // showing a code.
        utils().editor.remove("CONFIRMATION_CODE").commit();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0a1b2c3d4e5f6a7b");
        registerOnServer("0a1b2c3d4e5f6a7b", "paid42", true);
        splash = splash();
        tapAndWait(splash, R.id.registerButton);
        assertTrue(utils().sharedPreferences.getBoolean("ACTIVE", false));
        assertTrue(follow(splash) instanceof MainActivity);
    }

    @Test
    public void registerWithAStoredCodeAsksToLogIn() throws Exception {
        // With a code already stored, register never contacts the server: the message asks the
        // user to log in and no Users record is created.
        utils().editor.putString("CONFIRMATION_CODE", "abc123").commit();
        SplashScreenActivity splash = splash();
        // The stored code is prefilled into the field when the activity starts.
        assertEquals("abc123", ((EditText) splash.findViewById(R.id.phoneNumberEditText)).getText().toString());
        click(splash, R.id.registerButton);
        assertEquals("'abc123' кодыг нэвтэрч батлагаажуулна уу", message());
        assertEquals(0, find("Users").length());
    }

    @Test
    public void loginWithoutACodeAsksToRegister() throws Exception {
        SplashScreenActivity splash = splash();
        // No code is stored, so login stops locally with the prompt to register.
        click(splash, R.id.loginButton);
        assertEquals("Бүртгүүлж батлагаажуулах кодоо авна уу", message());
    }

    @Test
    public void loginWhileInactiveShowsThePaymentInstructions() throws Exception {
        SplashScreenActivity splash = splash();
        tapAndWait(splash, R.id.registerButton);
        String code = code();
        // Logging in with the code just registered, which is still inactive, returns a message
        // carrying the price and the quoted code, starts no activity and adds no second record.
        tapAndWait(splash, R.id.loginButton);
        assertTrue(message().contains("20,000₮") && message().contains("'" + code + "'"));
        assertFalse(utils().sharedPreferences.getBoolean("ACTIVE", false));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        assertEquals(1, find("Users").length());
    }

    @Test
    public void loginOfAnActiveRegistrationOpensHome() throws Exception {
        registerOnServer(DEVICE_ID, "paid42", true);
        // Server and preferences must hold the same code for login to find the active
        // registration.
        utils().editor.putString("CONFIRMATION_CODE", "paid42").commit();
        SplashScreenActivity splash = splash();
        tapAndWait(splash, R.id.loginButton);
        assertTrue(utils().sharedPreferences.getBoolean("ACTIVE", false));
        assertTrue(follow(splash) instanceof MainActivity);
        // The splash finishes itself after starting MainActivity.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loginWithoutARegistrationFindsNoCode() throws Exception {
        // The code exists only in preferences and not on the server, so login reports it as not
        // found, with the code unquoted at the start of the message.
        utils().editor.putString("CONFIRMATION_CODE", "gone99").commit();
        SplashScreenActivity splash = splash();
        tapAndWait(splash, R.id.loginButton);
        assertEquals("gone99 батлагаажуулах код олдсонгүй.Та зөв код оруулна уу", message());
    }

    @Test
    public void withoutANetworkOrServerRegisterAndLoginFail() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, both buttons fail before sending anything, so click suffices and
        // the server stays empty.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashScreenActivity splash = splash();
        click(splash, R.id.registerButton);
        assertEquals("Интернет холболтоо шалгана уу", message());
        utils().editor.putString("CONFIRMATION_CODE", "abc123").commit();
        // Reset so that message() reads the login's dialog and not the register dialog still on
        // record.
        ShadowAlertDialog.reset();
        click(splash, R.id.loginButton);
        assertEquals("Интернет холболтоо шалгана уу", message());
        assertEquals(0, find("Users").length());

        // With the network restored but standIn stopped, requests are sent and fail, and each
        // button shows its own error text.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        standIn.destroy();
        standIn.waitFor();
        tapAndWait(splash, R.id.loginButton);
        assertEquals("Нэвтрэхэд алдаа гарлаа дахин оролдоно уу", message());
        // Removing the code lets register get past its stored-code check and actually try the
        // server.
        utils().editor.remove("CONFIRMATION_CODE").commit();
        tapAndWait(splash, R.id.registerButton);
        assertEquals("Бүртгүүлэхэд алдаа гарлаа.Дахин оролдоно уу", message());
        // A failed register stores no code.
        assertEquals("", code());
    }

    @Test
    public void helpStepsThroughThreeDialogs() throws Exception {
        SplashScreenActivity splash = splash();
        click(splash, R.id.helpButton);
        // Each positive press closes the current dialog and opens the next one; the third dialog's
        // positive button has a different label and ends the sequence.
        for (int step = 1; step <= 3; step++) {
            AlertDialog help = dialog();
            assertEquals("Тусламж " + step, shadowOf(help).getTitle().toString());
            assertEquals(step < 3 ? "Дараагийнх" : "Дуусгах", help.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            assertEquals("Хаах", help.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
            help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(help.isShowing());
        }
        // The latest dialog is still the third, so the final press opened no fourth dialog.
        assertEquals("Тусламж 3", shadowOf(dialog()).getTitle().toString());

        click(splash, R.id.helpButton);
        // The negative button on the first dialog closes help without moving on to step 2.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog().isShowing());
        assertEquals("Тусламж 1", shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void skipOpensHome() throws Exception {
        SplashScreenActivity splash = splash();
        click(splash, R.id.skipButton);
        assertTrue(follow(splash) instanceof MainActivity);
        assertTrue(splash.isFinishing());
    }
}
