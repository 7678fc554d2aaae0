/*
 * Runs the splash and device-registration screen. After a two-second delay it either opens
 * MainActivity, when the shared-preference flag ACTIVE is set, or shows a login panel with
 * register, login, help and skip buttons. Register and login both fetch the Parse "Users" class
 * and look for the row whose uniqueID equals this device's ANDROID_ID. Registering with no
 * matching row saves a new inactive row with a random confirmation code. Login succeeds only once
 * that row's userActive is true. The code is kept in the preference CONFIRMATION_CODE and mirrored
 * in a field shared by all of these steps.
 */
package eq.mn.huuli;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import eq.mn.huuli.Abstract.AbstractActivity;
import eq.mn.huuli.Database.DatabaseHelper;
import eq.mn.huuli.Objects.UserItem;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;

public class SplashScreenActivity extends AbstractActivity{

    /**
     * Static so other classes can reach the helpers built in onCreate; they are null until this
     * activity has been created.
     */
    public static Utils utils;
    public static DatabaseHelper databaseHelper;
    public static UserItem userItem;

    private EditText phoneNumberEditText;
    private Button loginButton;
    private LinearLayout linear;
    private Button registerButton;
    private Button helpButton;
    private Button skipButton;
    private ProgressDialog progressDialog;
    private int helpIndex = 0;
    /**
     * Mirrors the CONFIRMATION_CODE preference; an empty string means this device has no code yet,
     * which is what the register and login buttons branch on.
     */
    private String confirmationCode = "";
    /**
     * ANDROID_ID of this device, the only key used to find this device's row in "Users".
     */
    private String uniqueID = "";
    /**
     * Brand and model are saved on a new row and shown in the already-registered alert.
     */
    private String phoneName = "";
    private String phoneModel = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // Must be assigned before the delayed runnable and every button handler, since they all
        // read preferences through utils.
        utils = new Utils(this);
        databaseHelper = new DatabaseHelper(this);
        progressDialog = new ProgressDialog(this);
        confirmationCode = utils.sharedPreferences.getString("CONFIRMATION_CODE","");
        uniqueID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        phoneName = Build.BRAND;
        phoneModel = Build.MODEL;
        Handler handler = new Handler();
        // The runnable runs on the main thread two seconds later, so a device already marked
        // ACTIVE skips the login panel entirely.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The user may have left the splash within the two seconds.
                if(isFinishing()){
                    return;
                }
                if(utils.sharedPreferences.getBoolean("ACTIVE",false)){
                    Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
                    startActivity(i);
                    finish();
                }
                else{
                    loadLogin();
                }
            }
        },2000);
    }

    @Override
    public void initInterface(){
        super.initInterface();

    }

    @Override
    public void configInterface(){
        super.configInterface();

    }

    /**
     * Builds the login panel only on the not-yet-active path; the views are looked up here rather
     * than in onCreate, so the handlers below work only after this has run.
     */
    private void loadLogin(){
        ImageView splashImageView = (ImageView) findViewById(R.id.splash_image_view);
        splashImageView.setImageResource(R.drawable.splash);
        linear = (LinearLayout) findViewById(R.id.linear);
        linear.setVisibility(View.VISIBLE);
        phoneNumberEditText = (EditText) findViewById(R.id.phoneNumberEditText);
        // Pre-fills the field with a code saved by an earlier registration.
        if(confirmationCode.length()>0){
            phoneNumberEditText.setText(confirmationCode);
        }
        loginButton = (Button) findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the preference because registration may have stored a new code since
                // the panel was built.
                confirmationCode = utils.sharedPreferences.getString("CONFIRMATION_CODE","");
                if(confirmationCode.length()==0){
                    utils.showAlert("Бүртгүүлж батлагаажуулах кодоо авна уу");
                }
                else{
                    // The field is overwritten with the stored code, so loginUser never uses what
                    // the user typed; it matches by device ID alone.
                    phoneNumberEditText.setText(confirmationCode);
                    loginUser();
                }

            }
        });
        registerButton = (Button) findViewById(R.id.registerButton);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmationCode = utils.sharedPreferences.getString("CONFIRMATION_CODE","");
                // A stored code means this device already registered, so registering is refused
                // and the user is told to log in with that code.
                if(confirmationCode.length()>0){
                    utils.showAlert("'" + confirmationCode + "' кодыг нэвтэрч батлагаажуулна уу");
                }
                else{
                    registerUser();
                }
            }
        });
        helpButton = (Button) findViewById(R.id.helpButton);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets to the first page so each tap on help starts the sequence from the
                // beginning.
                helpIndex = 0;
                showHelp();
            }
        });
        skipButton = (Button) findViewById(R.id.skipButton);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * Shows one help page per dialog; the positive button chains to the next page by calling this
     * method again.
     */
    private void showHelp(){
        String detail = "";
        String nextButtonTitle = "";
        if(helpIndex==0) {
            detail = "Та бүртгүүлэх даран батлагаажуулах код авсанаар нэвтрэх боломжтой";
            nextButtonTitle = "Дараагийнх";
        }
        if(helpIndex==1) {
            detail = "Алгасах товчыг дарсанаар бүртгүүлэх болон нэвтрэлгүйгээр тестийн хэсгээс харах боломжтой";
            nextButtonTitle = "Дараагийнх";
        }
        if(helpIndex==2) {
            detail = "Нэг бүртгүүлээд нэвтэрсэнээр та дахин энэ үйлдлийг хийх шаардлагагүй.";
            nextButtonTitle = "Дуусгах";
        }
        if(helpIndex==3) {
            detail = "Нэг бүртгүүлээд нэвтэрсэнээр та дахин энэ үйлдлийг хийх шаардлагагүй.";
            nextButtonTitle = "Дуусгах";
        }

        // The title numbers pages from one, so helpIndex 0, 1, 2 show as 1, 2, 3.
        new AlertDialog.Builder(this)
                .setTitle("Тусламж " + (helpIndex+1))
                .setMessage(detail)
                .setPositiveButton(nextButtonTitle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // Stops after the third page: 0 goes to 1, 1 goes to 2, and at 2 the
                        // button only dismisses.
                        if(helpIndex<2){
                            helpIndex++;
                            showHelp();
                        }
                    }
                })
                .setNegativeButton("Хаах", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .show();
    }



    /**
     * Before creating anything, checks whether this device already has a row, so reinstalling the
     * app does not create a second registration.
     */
    private void registerUser(){
        if(utils.isNetworkConnected(SplashScreenActivity.this) == true){
            if(progressDialog.isShowing()==false){ progressDialog.setMessage("Бүртгүүлж байна"); progressDialog.show();}
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Users");
            // A large limit so the whole class comes back in one query and can be scanned here.
            query.setLimit(100000);
            query.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> userList, ParseException e) {
                    if (e == null) {
                        if(progressDialog.isShowing()){progressDialog.dismiss();}
                        // Look for an existing registration of this device
                        for(ParseObject user : userList) {
                            // Matches case-insensitively; the first matching row decides the
                            // outcome and the loop returns.
                            if(user.getString("uniqueID").equalsIgnoreCase(uniqueID)){
                                if(user.getBoolean("userActive")){
                                    // An active row marks the device ACTIVE so later launches skip
                                    // the login panel.
                                    utils.editor.putBoolean("ACTIVE",true).commit();
                                    Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
                                    startActivity(i);
                                    finish();
                                }
                                else{
                                    utils.showAlert(phoneName + "(" + phoneModel + ") утаснаас өмнө бүртгүүлсэн байна.'" + user.getString("confirmationCode") + "' кодыг нэвтэрч батлагаажуулна уу");
                                    // Restores the code of an inactive existing row into
                                    // preferences and the field, so the login button can proceed.
                                    utils.editor.putString("CONFIRMATION_CODE",user.getString("confirmationCode")).commit();
                                    phoneNumberEditText.setText(user.getString("confirmationCode"));
                                    return;
                                }
                                return;
                            }
                        }
                        // Reached only when no row matches this device.
                        addUser();

                    } else {
                        if(progressDialog.isShowing()){progressDialog.dismiss();}
                        utils.showAlert("Бүртгүүлэхэд алдаа гарлаа.Дахин оролдоно уу");
                        e.printStackTrace();
                    }
                }
            });


        }
        else{
            utils.showAlert("Интернет холболтоо шалгана уу");
        }

    }

    // Short random confirmation code in base 32
    private String generateRandom() {
        SecureRandom random = new SecureRandom();
        return new BigInteger(30, random).toString(32);
    }

    private void addUser(){
        if(utils.isNetworkConnected(SplashScreenActivity.this) == true){
            if(progressDialog.isShowing()==false){ progressDialog.setMessage("Бүртгүүлж байна"); progressDialog.show();}

            // Reuses a code already held in the field; registerUser reaches here only after
            // reading an empty preference, so a new code is normally generated.
            if(confirmationCode.length()==0){
                confirmationCode = generateRandom();
                // Stored before the save so the code is kept even if the network call never
                // returns.
                utils.editor.putString("CONFIRMATION_CODE",confirmationCode).commit();
            }

            ParseObject user = new ParseObject("Users");
            user.put("phoneName",phoneName);
            user.put("phoneModel",phoneModel);
            user.put("confirmationCode",confirmationCode);
            user.put("uniqueID",uniqueID);
            // New rows start inactive, so login will not open MainActivity until this field is
            // true.
            user.put("userActive",false);
            user.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        if(progressDialog.isShowing()){progressDialog.dismiss();}
                        utils.showAlert("'" + confirmationCode + "' кодыг нэвтэрч батлагаажуулна уу");
                        utils.editor.putString("CONFIRMATION_CODE",confirmationCode).commit();
                        phoneNumberEditText.setText(confirmationCode);
                    } else {
                        if(progressDialog.isShowing()){progressDialog.dismiss();}
                        utils.showAlert("Бүртгүүлэхэд алдаа гарлаа дахин оролдоно уу");
                    }
                }
            });


        }
        else{
            utils.showAlert("Интернет холболтоо шалгана уу");
        }

    }

    /**
     * Looks up the row by device ID; an active row opens MainActivity, while an inactive one shows
     * instructions and stores that row's code.
     */
    private void loginUser(){
        if(utils.isNetworkConnected(SplashScreenActivity.this) == true){
            if(progressDialog.isShowing()==false){ progressDialog.setMessage("Нэвтэрч байна"); progressDialog.show();}
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Users");
            query.setLimit(100000);
            query.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> userList, ParseException e) {
                    if (e == null) {
                        if(progressDialog.isShowing()){progressDialog.dismiss();}
                        for(ParseObject user : userList) {
                            if(user.getString("uniqueID").equalsIgnoreCase(uniqueID)){
                                if(user.getBoolean("userActive")){
                                    // Sets ACTIVE so the next launch goes straight to
                                    // MainActivity.
                                    utils.editor.putBoolean("ACTIVE",true).commit();
                                    Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
                                    startActivity(i);
                                    finish();
                                }
                                else{
                                    utils.showAlert("ХААН БАНКНЫ 0000000000 ( Данс эзэмшигчийн нэр Б.Жишээ) дансанд 20,000₮ - ийн хамтаар гүйлгээний утган дээр '" + confirmationCode + "' - г хийнэ үү. Таны бүртгэлийг бид идэвхжүүэлн та манай аппликейшныг хүссэнээрээ ашиглах боломжтой болно. Холбоо барих утасны дугаар : 99000000");
                                    // Saves the row's own code, keeping preferences and the field
                                    // in step with the server.
                                    utils.editor.putString("CONFIRMATION_CODE",user.getString("confirmationCode")).commit();
                                    phoneNumberEditText.setText(user.getString("confirmationCode"));
                                    return;
                                }
                                return;
                            }
                        }
                        // No row carries this device ID; the progress dialog was already dismissed
                        // above.
                        utils.showAlert(phoneNumberEditText.getText().toString() + " батлагаажуулах код олдсонгүй.Та зөв код оруулна уу");

                    } else {
                        if(progressDialog.isShowing()){progressDialog.dismiss();}
                        utils.showAlert("Нэвтрэхэд алдаа гарлаа дахин оролдоно уу");
                    }
                }
            });

        }
        else{
            // The dialog is not shown on this path; the check keeps the dismiss harmless.
            if(progressDialog.isShowing()){progressDialog.dismiss();}
            utils.showAlert("Интернет холболтоо шалгана уу");
        }


    }
}
