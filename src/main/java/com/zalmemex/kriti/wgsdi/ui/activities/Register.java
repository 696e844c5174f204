/*
 * Registers the signed-in Google account and this device as soon as the screen is created, then
 * moves on to RegSuccess. The name and email are read from static UserBean getters. A network
 * check and an email check must both pass before any work is done. Two counts, one for the email
 * and one for device rows, then choose one of four registration paths. Missing or invalid input,
 * or no connection, shows an AlertDialog and leaves the user on this screen.
 */
package com.zalmemex.kriti.wgsdi.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.zalmemex.kriti.wgsdi.R;
import com.zalmemex.kriti.wgsdi.beans.UserBean;
import com.zalmemex.kriti.wgsdi.controllers.DeviceController;
import com.zalmemex.kriti.wgsdi.controllers.UserController;
import com.zalmemex.kriti.wgsdi.logging.AccessLogger;
import com.zalmemex.kriti.wgsdi.property.utils.PropertyKeyUtil;
import com.zalmemex.kriti.wgsdi.queryHandler.DeviceQueryHandler;
import com.zalmemex.kriti.wgsdi.queryHandler.UserQueryHandler;
import com.zalmemex.kriti.wgsdi.utils.EmailUtil;
import com.zalmemex.kriti.wgsdi.utils.JsonUtil;
import com.zalmemex.kriti.wgsdi.utils.crypto.CryptoUtil;
import com.zalmemex.kriti.wgsdi.utils.phoneutils.NetworkUtil;

import org.apache.log4j.Logger;

public class Register extends AppCompatActivity {

    private static CryptoUtil cryptoUtil = new CryptoUtil();
    private static DeviceController deviceController = new DeviceController();
    private static UserController userController = new UserController();
    private static Logger LOGGER = AccessLogger.getLogger(Register.class.getName());
    private static UserQueryHandler userQueryHandler = new UserQueryHandler();
    private static PropertyKeyUtil propertyKeyUtil = new PropertyKeyUtil();
    private static JsonUtil jsonUtil = new JsonUtil();
    private static NetworkUtil networkUtil = new NetworkUtil();
    private static EmailUtil emailUtil = new EmailUtil();

    /**
     * Set only on the path where both the user and the device are new. The other paths keep their
     * ids in local variables, so this field stays 0 there.
     */
    public int userID = 0;
    private DeviceQueryHandler deviceQueryHandler = new DeviceQueryHandler();

    UserBean userBean;
    public String gFirstName,gLastName,gEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        // Registration runs on the main thread inside onCreate, right after the layout is set. The
        // application context is passed for the network check.
        regWithGmail(Register.this.getApplicationContext());
    }

    /*
     * Gmail Registration
     */
    public void regWithGmail(Context ctx) {

        // These values are static UserBean state, so they must be set before this activity is
        // created. trim() is called on each of them below.
        String first = UserBean.getgFirstName();
        String last = UserBean.getgLastName();
        String email = UserBean.getgEmail();

        if (networkUtil.isNetworkAvailable(ctx)) {

            // All three fields must be non-blank after trimming. A value such as "  " counts as
            // missing and leads to the "Try again Later" dialog.
            if (!first.trim().isEmpty() && !last.trim().isEmpty() && !email.trim().isEmpty()) {
                if (emailUtil.isEmailValid(email)) {
                    // The email count and the device count together select the path. Each count is
                    // fetched once and not checked again before the writes below.
                    int emailAuthCnt = userController.getEmailAndOrgCount(email, getApplicationContext());
                    int deviceCnt = deviceController.getDeviceCount(getApplicationContext());

                    // Example: 0 and 0 means neither the user nor the device is known, so a user
                    // is created and the device is registered under the returned id. Negative
                    // counts match none of the four branches, so nothing is registered and no
                    // screen opens.
                    if ((emailAuthCnt == 0 && deviceCnt == 0)) {
                        userID = userController.regAndGetUserID(first, last, email, getApplicationContext());
                        deviceQueryHandler.regDevice(userID, getApplicationContext());

                        LOGGER.info("Success: User " + email + " for the Device " + UserBean.getImeiNum() + " registered successfully");
                        intentToRegSuccess();
                    } else if ((emailAuthCnt > 0 && deviceCnt == 0)) {
                        // Known email with no device row: the existing user id is reused, and the
                        // device is registered under it.
                        int existingUserId = userController.getUserID(email, getApplicationContext());

                        deviceQueryHandler.regDevice(existingUserId, getApplicationContext());
                        LOGGER.info("Success: Device " + UserBean.getDeviceID() + " for the user " + email + "registered successfully()");
                        intentToRegSuccess();
                    } else if ((emailAuthCnt == 0 && deviceCnt > 0)) {
                        //add the user id to the device table for the corresponding email
                        int newUserId = userController.regAndGetUserID(first, last, email, getApplicationContext());
                        // New user on a known device: the existing device is updated with the new
                        // user id rather than registered again.
                        deviceQueryHandler.updateUserToDevice(newUserId, getApplicationContext());
                        intentToRegSuccess();

                    } else if ((emailAuthCnt > 0 && deviceCnt > 0)) {
                        // Both exist. The user's id is checked against the device: 0 means they
                        // are not linked yet, so the device is updated to this user. A positive
                        // count means the pair already exists, and the flow just proceeds.
                        int UId = userController.getUserID(email, getApplicationContext());

                        int chkUIDinDevice = deviceController.chkUIDInDevice(UId, getApplicationContext());
                        if (chkUIDinDevice == 0) {
                            deviceQueryHandler.updateUserToDevice(UId, getApplicationContext());
                            LOGGER.info("Success: User updated to existing device " + UserBean.getImeiNum());
                            intentToRegSuccess();

                        } else if (chkUIDinDevice > 0) {
                            LOGGER.info("Success: User " + email + " and device " + UserBean.getImeiNum() + " already exists. Logging in with " + email);
                            intentToRegSuccess();

                        }
                    }

                } else {
                    /*
                     * If the user entered email is Invalid
                     */
                    displayAlert("Please Enter valid email");
                    // Error text goes through cryptoUtil.encrypt before logging, as with the other
                    // error logs in this class.
                    LOGGER.error(cryptoUtil.encrypt("Error: Please Enter valid email "));


                }
            } else {
                /*
                 * Check for other parameters of Gmail registration
                 */
                LOGGER.error(cryptoUtil.encrypt("Failure: Email Retrieval Failed"));
                displayAlert("Try again Later");
            }
        } else {
            /*
             * Check for Internet Connection
             */
            displayAlert("Please connect to internet");
            // In the offline case the same text appears in both a dialog and a long Toast, and no
            // controller call is made.
            Toast.makeText(getApplicationContext(), "Please connect to internet", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Every success branch, including the "already exists" one, ends by calling this method.
     */
    private void intentToRegSuccess(){
        // Register is not finished, so back returns here.
        startActivity(new Intent(Register.this, RegSuccess.class));
    }


    /*
        * Alert Dialog to display Invalid registration Errors
        */
    private void displayAlert(String msg) {
        // The dialog has no buttons, so it closes by pressing back or touching outside it.
        AlertDialog.Builder builder = new AlertDialog.Builder(Register.this);
        builder.setMessage(msg);
        builder.show();
    }
}
