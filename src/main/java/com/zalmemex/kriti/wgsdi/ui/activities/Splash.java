/*
 * The entry screen makes sure the permissions in PERMISSIONS are granted, then routes to Login. On
 * Android M and later, if any are missing it requests them, shows a restart hint and finishes.
 * When the first result comes back granted, onRequestPermissionsResult relaunches Splash so the
 * whole check runs again. Once permissions are in place, goToLogin configures logging, reads the
 * offline user table and starts Login from that read. If the read throws, it starts Login directly
 * instead.
 */
package com.zalmemex.kriti.wgsdi.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.zalmemex.kriti.wgsdi.db.DBHandler;
import com.zalmemex.kriti.wgsdi.logging.AccessLogger;
import com.zalmemex.kriti.wgsdi.property.utils.PropertyKeyUtil;
import com.zalmemex.kriti.wgsdi.utils.crypto.CryptoUtil;

import org.apache.log4j.Logger;

public class Splash extends Activity {

    private static final Logger LOGGER = AccessLogger.getLogger(Splash.class.getName());
    private static PropertyKeyUtil propertyKeyUtil = new PropertyKeyUtil();
    private static CryptoUtil cryptoUtil = new CryptoUtil();
    /**
     * Built with this during field initialisation, before onCreate has run.
     */
    public DBHandler localDBHandler = new DBHandler(this);

    public Login gSignIn = new Login();
    /**
     * Request code for requestPermissions. onRequestPermissionsResult does not compare against it.
     */
    int PERMISSION_ALL = 1;
    String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
            Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Returns false at the first permission that is not granted. Below M, or when context or the
     * list is null, it returns true without checking, since older versions grant permissions at
     * install time.
     */
    public static boolean hasPermissions(Context context, String... permissions){
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && context != null && permissions != null){
            for(String permission : permissions){
                if(ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED){
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Below M no runtime request is made, and Login opens directly.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(!hasPermissions(this, PERMISSIONS)){
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
                // The activity finishes right after asking, which is why the toast tells the user
                // to restart.
                Toast.makeText(getApplicationContext(), "Please restart the Application after giving permissions", Toast.LENGTH_LONG).show();
                finish();
            }else{
                goToLogin();
            }
        }else{
            goToLogin();
        }
    }

    private void goToLogin(){
        // Logging is configured first, so the error logged in the catch below uses that
        // configuration.
        AccessLogger.configureLog4j(getApplicationContext());
        try{
            openLoginAfterReadingUsers();
            // openLoginAfterReadingUsers has opened Login; this start is for when reading users failed
            return;
        }catch (Exception e){
            LOGGER.error(cryptoUtil.encrypt("ERROR: Can't retrieve users. DB Exception: "+e.getMessage()));
        }

            // Request code 3 is passed, but Splash finishes at once and handles no result.
            startActivityForResult(new Intent(Splash.this, Login.class), 3);
            finish();

    }


    /**
     * Reads the offline user table and redirects to Login whether or not any user exists.
     */
    private void openLoginAfterReadingUsers() {
        // The table name comes from PropertyKeyUtil. Any exception from the query or getCount
        // propagates to goToLogin, which then starts Login itself. The cursor is closed only after
        // Login has been started.
        Cursor c = localDBHandler.selectQuery("SELECT * FROM " + propertyKeyUtil.getPropUserOfflineTab(getApplicationContext()));
        if (c.getCount() == 0) {
            startActivity(new Intent(Splash.this, Login.class));
            finish();

        } else if (c.getCount() > 0) {
            startActivity(new Intent(Splash.this, Login.class));
            finish();
        }
        c.close();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission's result is checked. If it was granted, the activity restarts
        // itself so onCreate checks the full list again; otherwise Splash just closes.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            LOGGER.info("Permission: "+permissions[0] +"was "+ grantResults[0]);
            startActivity(new Intent(Splash.this, Splash.class));
            finish();
        } else {
            finish();
        }
    }
}
