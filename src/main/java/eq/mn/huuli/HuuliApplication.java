package eq.mn.huuli;

import android.app.Application;

import com.parse.Parse;

/**
 * Starts Parse with the local datastore on (MainActivity pins and reads the ads locally), from the
 * settings in strings.xml.
 */
public class HuuliApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());
    }
}
