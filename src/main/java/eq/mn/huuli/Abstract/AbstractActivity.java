/*
 * Base activity for the app's screens. On creation it tints the system navigation bar and creates
 * one static Utils that every activity shares through getUtils.
 */
package eq.mn.huuli.Abstract;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import eq.mn.huuli.Utils;

public class AbstractActivity  extends AppCompatActivity{

    public static Utils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setNavigationBarColor exists only from API 21, so older devices skip the tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.parseColor("#0d2f58"));
        }

        // The first activity to reach onCreate builds the instance, and all later activities reuse
        // it.
        if(utils == null)
            utils = new Utils(this);
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    public void initInterface
    (){

    }

    public void configInterface
    (){

    }

    public static Utils getUtils()
    {
        // Returns null until some activity's onCreate has run.
        return utils;
    }

    @Override
    public void finish
    () {
        super.finish();
    }
}
