/*
 * Wraps a Context for small UI helpers and the private preferences file named huuli. Each instance
 * fetches that file and an editor of its own; values put through editor reach the file only after
 * commit or apply, after which every Utils reads them. Alerts and toasts use the stored context,
 * while the network check uses the context passed to it.
 */
package eq.mn.huuli;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * The app's preferences (one file, so every Utils sees ACTIVE and CONFIRMATION_CODE), alerts,
 * toasts and the network check.
 */
public class Utils {

    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;

    private Context context;

    public Utils(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("huuli", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public void showAlert(String message) {
        // The dialog is titled with the app name and has one OK button whose listener only
        // dismisses it.
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public boolean isNetworkConnected(Context context) {
        // The context argument is used here rather than the stored one.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network makes getActiveNetworkInfo return null, which counts as offline, and
        // so does a network that exists but is not connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
