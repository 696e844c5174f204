package com.zalmemex.kriti.wgsdi.ui.activities;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.zalmemex.kriti.wgsdi.R;
import com.zalmemex.kriti.wgsdi.beans.FormBean;
import com.zalmemex.kriti.wgsdi.beans.UserBean;
import com.zalmemex.kriti.wgsdi.controllers.DeviceController;
import com.zalmemex.kriti.wgsdi.controllers.FormController;
import com.zalmemex.kriti.wgsdi.controllers.UserController;
import com.zalmemex.kriti.wgsdi.daos.LogsDAO;
import com.zalmemex.kriti.wgsdi.daos.UserDAO;
import com.zalmemex.kriti.wgsdi.db.DBHandler;
import com.zalmemex.kriti.wgsdi.logging.AccessLogger;
import com.zalmemex.kriti.wgsdi.property.utils.PropertyKeyUtil;
import com.zalmemex.kriti.wgsdi.queryHandler.DeviceQueryHandler;
import com.zalmemex.kriti.wgsdi.queryHandler.FormQueryHandler;
import com.zalmemex.kriti.wgsdi.queryHandler.UserQueryHandler;
import com.zalmemex.kriti.wgsdi.utils.DateUtil;
import com.zalmemex.kriti.wgsdi.utils.EmailUtil;
import com.zalmemex.kriti.wgsdi.utils.JsonUtil;
import com.zalmemex.kriti.wgsdi.utils.WordUtil;
import com.zalmemex.kriti.wgsdi.utils.crypto.CryptoUtil;
import com.zalmemex.kriti.wgsdi.utils.phoneutils.ImeiUtil;
import com.zalmemex.kriti.wgsdi.utils.phoneutils.NetworkUtil;
import com.zalmemex.kriti.wgsdi.utils.schemas.LoginSchema;
import com.zalmemex.kriti.wgsdi.utils.schemas.RegisterSchema;

import java.util.List;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * <h1>Login activity</h1>
 * <p>
 * Helps in user authentication and lets the user log in on the device.
 * The user interface for this class is defined in the file named activity_login.xml
 * onEmailClick() method lists the saved users. A user stored in the local database signs in offline,
 * otherwise, if there is internet connection, the login is online.
 * login conditions:
 * checking for userAndOrg and device parameters,
 * userCount, userAndOrgCount and deviceCount
 * with the above parameters obtained, different conditions decide the action to take.
 * </p>
 * <p>
 * Login.java class covers Google sign in, sign out, the sign in result and initialization.
 * </p>
 */
public class Login extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener,
        View.OnClickListener {

    /**
     * Every error message in this class is passed through cryptoUtil.encrypt before it reaches
     * this logger, while the info and debug messages are logged as plain text.
     */
    private static final Logger LOGGER = AccessLogger.getLogger(Login.class.getName());
    private static final String TAG = Login.class.getSimpleName();
    /**
     * Request code for the Google sign-in intent; onActivityResult only hands a result to
     * handleSignInResult when its requestCode equals this value.
     */
    private static final int RC_SIGN_IN = 7;
    private static UserDAO userDAO = new UserDAO();
    /**
     * Passed to the DAO, query handler and controller calls below, while the user's values
     * themselves are written and read through UserBean's static methods.
     */
    private static UserBean userBean;
    private static JsonUtil jsonUtil = new JsonUtil();
    private static LoginSchema loginSchema = new LoginSchema();
    private static RegisterSchema registerSchema = new RegisterSchema();
    private static NetworkUtil networkUtil = new NetworkUtil();
    private static FormController formController = new FormController();
    private static PropertyKeyUtil propertyKeyUtil = new PropertyKeyUtil();
    private static UserQueryHandler userQueryHandler = new UserQueryHandler();
    private static FormQueryHandler formQueryHandler = new FormQueryHandler();
    private static UserController userController = new UserController();
    private static DeviceController deviceController = new DeviceController();
    private static DeviceQueryHandler deviceQueryHandler = new DeviceQueryHandler();
    private static DateUtil dateUtil = new DateUtil();
    private static EmailUtil emailUtil = new EmailUtil();
    private static CryptoUtil cryptoUtil = new CryptoUtil();
    /**
     * personPhotoUrl, personName, familyName and email hold the values that handleSignInResult()
     * read from the last successful Google sign-in.
     */
    public String personPhotoUrl;
    public String gEmail;
    public String gFirstName;
    public String gLastName;
    public String personName;
    public String familyName;
    public String email;
    public Register register = new Register();
    private TableRow.LayoutParams layoutParams;
    private Button btnSignOut;
    private SignInButton registerButton;
    /**
     * Built in onGoogleBtnClick() during onCreate, so it exists before onStart() calls
     * silentSignIn and before any button click calls signIn() or signOut().
     */
    private GoogleApiClient mGoogleApiClient;
    private AutoCompleteTextView userNameEditText, passwordEditText;
    /**
     * Created in initialization(), which must run before onEmailClick() because that method reads
     * the stored emails through this handler.
     */
    private DBHandler localDBHandler;
    private FormBean formBean;
    private LogsDAO logsDAO = new LogsDAO();
    /**
     * Created lazily by showProgressDialog() and reused on later calls, so hideProgressDialog()
     * has to handle the case where it was never created.
     */
    private ProgressDialog mProgressDialog;
    private Button gapBtn;
    private JSONArray regAttribJson, authenAttribJson;
    /**
     * Only the first registration branch of regWithGmail() writes this field; the other branches
     * there and in loginConditions() declare local variables of the same name.
     */
    public int userID = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // permitAll lifts the StrictMode thread checks, so the database and query handler calls
        // made directly from UI callbacks in this class are not flagged on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The order matters: initialization() opens localDBHandler and stores the IMEI before
        // onEmailClick() queries saved emails, and onGoogleBtnClick() builds mGoogleApiClient
        // before onStart() uses it.
        initialization();
        onEmailClick();
        onGoogleBtnClick();
    }

    /**
     * <p>
     * Sets up the Google sign in button and the GoogleApiClient used to verify
     * user registration
     * </p>
     */
    private void onGoogleBtnClick() {

        // The click goes to this activity's onClick(View), which starts the sign-in only when the
        // view id is btn_sign_in.
        registerButton = (SignInButton) findViewById(R.id.btn_sign_in);
        registerButton.setOnClickListener(this);

        /*
         * The sign in options request the user's email address along with the default sign in data,
         * then a GoogleApiClient with access to the Google Sign-In API is built.
         */
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // enableAutoManage with this activity as both owner and listener lets the client connect
        // and disconnect with the activity lifecycle and sends unresolved connection failures to
        // onConnectionFailed().
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this , this)
                .addApi(Auth.GOOGLE_SIGN_IN_API , gso)
                .build();
        // The button shows the same scopes as the options object that the client was built with.
        registerButton.setSize(SignInButton.SIZE_STANDARD);
        registerButton.setScopes(gso.getScopeArray());
    }

    /**
     * Signs in Google user on button click
     * by starting the Google sign in intent for a result.
     */
    private void signIn() {
        // The result of this intent comes back through onActivityResult with RC_SIGN_IN and is
        // passed to handleSignInResult().
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent , RC_SIGN_IN);

    }

    /**
     * Signs user out of the google account
     * and updates the UI when the sign out result arrives.
     */
    public void signOut() {
        // Called from the Cancel button of displayAlertBox(); the callback runs once the sign-out
        // request completes.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {

                        updateUI(false);
                    }
                });

    }

    /**
     * Stores the Google account details and checks the login conditions.
     *
     * @param result From signIn() method
     */
    private void handleSignInResult(GoogleSignInResult result) {

        // Reached from onActivityResult after the sign-in intent and from onStart after a cached
        // or delayed silent sign-in, so a signed-in Google account starts loginConditions() each
        // time the activity starts.
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();

            personName = acct.getDisplayName();
            System.out.println(personName);
            familyName = acct.getFamilyName();
            // String.valueOf turns a null Uri into the text "null", so personPhotoUrl is never
            // null here and the check below depends only on the two names.
            personPhotoUrl = String.valueOf(acct.getPhotoUrl());
            email = acct.getEmail();

            // If either name is missing, both names become "none"; for example an account with
            // display name "Asha" and no family name is stored with first and last name "none",
            // which still passes the blank check in regWithGmail().
            if (personName == null || familyName == null || personPhotoUrl == null) {
                familyName = "none";
                personName = "none";
            }
            // The Google email is also stored as the user name because loginConditions() and
            // onlineAuthentication() look the user up by UserBean.getUserName().
            UserBean.setgFirstName(personName);
            UserBean.setgLastName(familyName);
            UserBean.setgEmail(email);
            UserBean.setUserName(email);
            loginConditions();
            UserBean.setUserName(email);
            updateUI(true);
        } else {

            updateUI(false);
        }
    }

    private void updateUI(boolean isSignedIn) {


    }

    /**
     * Initializes the form bean, the device IMEI in the user bean and the local db
     * <p>
     * The local database is created/opened using getWritableDatabase() and its file is checked for existence.
     * </p>
     */
    private void initialization() {

        // Sets up the form bean, stores the device IMEI in UserBean for the device checks and
        // logs, and opens the local database before any email buttons are built.
        formBean = new FormBean();
        //Assigning the IMEI number
        UserBean.setImeiNum(ImeiUtil.getUniqueDeviceId(getApplicationContext()));

        // Creating/opening the local database
        localDBHandler = new DBHandler(this);
        localDBHandler.getWritableDatabase();

        // A missing database file or an exception during the check is only logged, and the
        // activity keeps running with localDBHandler as it is.
        try {
            // Checking that the .db file exists
            String path = localDBHandler.getDatabaseName();
            boolean doesDatabaseExist = localDBHandler.doesDatabaseExist(this.getApplicationContext(), path);
            if (!doesDatabaseExist)
                LOGGER.error(cryptoUtil.encrypt("ERROR: local database file creation failed"));
        } catch (Exception e) {
            LOGGER.error(cryptoUtil.encrypt("ERROR: Exception while database creation due to " + e.getMessage()));
        }

        layoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

        RelativeLayout relativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        relativeLayout.setLayoutParams(p);
        // Setting the title of the page
        setTitle("Kriti");
    }

    /**
     * <p>
     * Lists the saved emails as buttons.
     * Tapping one signs in offline if the user is stored locally, otherwise online.
     * </p>
     */
    private void onEmailClick() {
        // When no emails are stored the array is empty, no buttons are added and the set_gTitle
        // prompt keeps its layout state.
        String[] userNames = userDAO.getEmails(localDBHandler, getApplicationContext());
        TableLayout table = (TableLayout) findViewById(R.id.login_table_tl);

        for (int i = 0; i < userNames.length; i++) {
            // The same prompt text is set on each pass of the loop, so it only becomes visible
            // once at least one stored email exists.
            TextView txt = (TextView) findViewById(R.id.set_gTitle);
            txt.setText("New user please sign in using\n");
            txt.setTextSize(12);
            txt.setVisibility(View.VISIBLE);
            // Declared final so the click listener below can read the email from the button's own
            // text.
            final Button button = new Button(this);
            button.setTextColor(Color.parseColor("#4385f5"));
            button.setBackgroundColor(Color.WHITE);
            // Clearing the transformation method stops the button from showing its text in
            // capitals, so the email keeps the case it was stored with.
            button.setTransformationMethod(null);
            button.setText(userNames[i]);
            button.setTextAppearance(getApplicationContext(), R.style.Button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean authentication = false;
                    // The tapped button's text is the stored email and becomes the user name for
                    // the local check and for loginConditions().
                    String userstring = button.getText().toString();//emails
                    Toast.makeText(getApplicationContext(), "Signing in as: " + button.getText(), Toast.LENGTH_SHORT).show();

                    UserBean.setUserName(userstring);

                    // Guards against a blank stored email; in that case neither the local check
                    // nor the online path runs.
                    if (userstring.trim().equals("")) {
                        setLoginMsgs("Please Enter Email");
                        Toast.makeText(getApplicationContext(), "Internal Error. Contact Tech Team", Toast.LENGTH_SHORT).show();
                    } else {
                        // The local database check decides the path: true signs in offline and
                        // opens HomeScreen, false tries the online conditions when a network is
                        // present.
                        authentication = userDAO.authentication(userBean, localDBHandler, getApplicationContext());

                        userDAO.getUserId(localDBHandler, userBean, getApplicationContext());
                        if (authentication == true) {

                            try {
                                // A failure while reading the user info is only logged, so the
                                // offline sign-in still continues with whatever UserBean already
                                // holds.
                                userDAO.getUserInfo(localDBHandler, getApplicationContext());
                            } catch (Exception e) {
                                LOGGER.error(cryptoUtil.encrypt("ERROR: Getting User INFO from Local DB on device: " + UserBean.getImeiNum()));
                            }
                            // The sign-in event is stored in the local log table with the current
                            // date formatted by the server date format from the property file.
                            logsDAO.saveLogsOffline(localDBHandler, UserBean.getUserID(), "authentication", "INFO: offline sign in success",
                                    dateUtil.getCurrentDate(propertyKeyUtil.getDateFormatServer(getApplicationContext())),
                                    UserBean.getDeviceID(), 0, getApplicationContext());
                            LOGGER.info("Success: Offline Login successful by User " + UserBean.getUserName() + ", organization " + UserBean.getOrganizationName() + " from Device " + UserBean.getImeiNum());
                            Intent intent = new Intent(Login.this, HomeScreen.class);
                            startActivity(intent);
                        } else {
                            // Without a network the user only gets a toast and stays on this
                            // screen; no server call is made.
                            if (networkUtil.isNetworkAvailable(getApplicationContext())) {

                                loginConditions();

                            } else {
                                LOGGER.error(cryptoUtil.encrypt("Failure: Internet connection status is " +
                                        networkUtil.isNetworkAvailable(getApplicationContext()) + " on device " + UserBean.getImeiNum()));
                                Toast.makeText(getApplicationContext(), Html.fromHtml("<h2></br>No Internet Connection</h2>" +
                                        "</br>We cannot detect any internet connectivity. Please check your internet connection and try again"), Toast.LENGTH_SHORT).show();

                            }
                        }
                    }
                }
            });
            table.addView(button);
        }

    }

    /**
     * The loginConditions() function checks for the parameters required for login
     * and shows a message when the server is down.
     * The userAndOrg and device checks, userCount, userAndOrgCount and deviceCount
     * determine the flow of the application.
     */
    private void loginConditions() {

        // Both server checks run first; if either response contains "Failed: " the server is
        // treated as down and none of the counts below are queried.
        final String userAndOrgP = userQueryHandler.checkUserAndOrg(UserBean.getUserName(), getApplicationContext()); // checking user and Org activity
        final String checkDeviceP = deviceQueryHandler.checkDevice(UserBean.getImeiNum(), getApplicationContext()); // checking device API

        if (userAndOrgP.contains("Failed: ") || checkDeviceP.contains("Failed: ")) {

            Toast.makeText(this, "Server Down. Please Contact Technical team", Toast.LENGTH_LONG).show();
        } else {

            // The counts choose the branch: user 0 and device 0 offers registration, user and
            // organization above 0 with device 0 registers the device and authenticates, user and
            // organization 0 with device above 0 offers registration, and both above 0
            // authenticate after linking the user to the device when needed.
            int userCount = userController.getEmailCount(UserBean.getUserName(), getApplicationContext());  //userCount function
            int userAndOrgCount = userController.getEmailAndOrgCount(UserBean.getUserName(), getApplicationContext()); //userAndOrgCount
            int deviceCount = deviceController.getDeviceCount(getApplicationContext()); //deviceCount
            int userID;

            // Combinations that match none of the branches do nothing; for example userCount 1,
            // userAndOrgCount 0 and deviceCount 0 fails every condition and the method returns
            // without a message.
            if (userCount == 0 && deviceCount == 0) {

                //if both user count and device count returns 0 then it is conveyed to the user that this is not registered user and asked to register
                LOGGER.error(cryptoUtil.encrypt("WARNING: User " + UserBean.getUserName() + " and Device " + UserBean.getImeiNum() + " doesn't exist. Registering..."));
                displayAlertBox("The user " + UserBean.getUserName() + " doesn't exist. Do you want to Register ?");

            } else if (userAndOrgCount > 0 && deviceCount == 0) {

                //if userAndOrg  returns greater than 0 value and device count gives value zero ,
                //means user exists and not registered to device,so it automatically  registers the device and login
                userID = userController.getUserID(UserBean.getUserName(), getApplicationContext()); //userID function
                // The device is registered under the existing user id before
                // onlineAuthentication(), so the authentication call runs with the device already
                // stored for this user.
                deviceQueryHandler.regDevice(userID, getApplicationContext()); //registeredDevice function
                LOGGER.info("User " + UserBean.getUserName() + " there. Device " + UserBean.getImeiNum() + " not there.");
                onlineAuthentication();       //onlineAuthenication function ,login automatically

            } else if (userAndOrgCount == 0 && deviceCount > 0) {

                displayAlertBox("The user " + UserBean.getUserName() + " doesn't exist. Do you want to Register ?");           // for already register device
                LOGGER.info("User " + UserBean.getUserName() + "not there. Device " + UserBean.getImeiNum() + " there.");

            } else if (userAndOrgCount > 0 && deviceCount > 0) {
                userID = userController.getUserID(UserBean.getUserName(), getApplicationContext());     //exists in user and device table
                int value = deviceController.chkUIDInDevice(userID, getApplicationContext()); // getConstraint

                // A result of 0 from chkUIDInDevice calls updateUserToDevice with this user id
                // before authenticating; any other value goes straight to onlineAuthentication().
                if (value == 0) {

                    deviceQueryHandler.updateUserToDevice(userID, getApplicationContext());
                }
                onlineAuthentication();
            }
        }
    }

    /**
     * <p>
     * This function does online user authentication.
     * The server response is parsed into JSON and the user bean is filled from each object.
     * <p>
     * If the organization and the user are active, the user's forms are saved to the local database,
     * the sign in is logged using saveLogsOffline function, the home screen is started
     * and the user details are saved locally.
     * </p>
     */
    private void onlineAuthentication() {

        // A response containing "Failed: " is treated as a server failure: the user sees a toast,
        // and the raw response is written to the local log table under "webService Error".
        String response = userQueryHandler.authentication(userBean, getApplicationContext());
        if (response.contains("Failed: ")) {
            Toast.makeText(getApplicationContext(), "Server down. Please Contact Technical Team", Toast.LENGTH_LONG).show();
            LOGGER.error(cryptoUtil.encrypt("Failure: Sign in - User status is deactivated of User ID " + UserBean.getUserID()
                    + ", User name " + UserBean.getUserName() + " and imei " + UserBean.getImeiNum()));
            logsDAO.saveLogsOffline(localDBHandler, UserBean.getUserID(), "webService Error", "webService Failed: " + response,
                    dateUtil.getCurrentDate(propertyKeyUtil.getDateFormatServer(getApplicationContext())),
                    UserBean.getDeviceID(), 0, getApplicationContext());

        } else {
            // Extracting JSON response attributes
            List<String> jsonResponseAttributes = jsonUtil.jsonParser(response, getApplicationContext());
            // jsonParser returns the status as element 0 and the payload as element 1; the payload
            // is itself a JSON array string that is parsed again below.
            boolean status = Boolean.valueOf(jsonResponseAttributes.get(0));
            String message = jsonResponseAttributes.get(1);

            if (status) {  // Authentication succeeded
                //Filling Beans obtained from json
                JSONArray resultset = (JSONArray) jsonUtil.jsonStrParser(message); // Result processing
                JSONObject jsonObject;

                // UserBean is refilled for each object in the array and the status checks below
                // run once for each object.
                for (int i = 0; i < resultset.size(); i++) {
                    jsonObject = (JSONObject) resultset.get(i);

                    //Setting the bean property
                    UserBean.setUserStatus((Boolean) jsonObject.get("user_status"));
                    UserBean.setUserPwdFlag((Boolean) jsonObject.get("password_flag"));
                    UserBean.setOrganizationStatus((Boolean) jsonObject.get("org_status"));

                    // Numeric JSON values arrive as Long from json-simple, so they are cast to
                    // Long and narrowed with intValue() before being stored.
                    UserBean.setUserID(((Long) jsonObject.get("user_id")).intValue());
                    UserBean.setOrganizationID(((Long) jsonObject.get("org_id")).intValue());
                    UserBean.setUserProfileName(WordUtil.capitalizeString((String) jsonObject.get("profile_name")));
                    UserBean.setOrganizationName((String) jsonObject.get("org_name"));
                    UserBean.setDeviceID(((Long) jsonObject.get("device_id")).intValue());

                    //Authentication conditions
                    if (UserBean.organizationStatus) //checking whether organization is active or not
                    {
                        if (UserBean.userStatus)   // checking whether user is active or not
                        {
                            // The user's forms come from the server as ContentValues rows, and
                            // each row is inserted into the offline forms table whose name is read
                            // from the property file.
                            ContentValues[] formInsertion = formController.getUserForms(userBean, getApplicationContext()); //inserting Forms from server to local database
                            for (int count = 0; count < formInsertion.length; count++)
                                localDBHandler.insertQuery(propertyKeyUtil.getPropFormOfflineTab(getApplicationContext()), formInsertion[count]);

                            logsDAO.saveLogsOffline(localDBHandler, UserBean.getUserID(), "authentication", "INFO: online sign in success",
                                    dateUtil.getCurrentDate(propertyKeyUtil.getDateFormatServer(getApplicationContext())),
                                    UserBean.getDeviceID(), 0, getApplicationContext());
                            LOGGER.info("Success: Online Login successful by User " + UserBean.getUserName() + " of organization " + UserBean.getOrganizationName() + " from Device " + UserBean.getImeiNum());
                            // startActivity only queues HomeScreen, so the user details are still
                            // saved to the local database by the lines below in this same call.
                            Intent intent = new Intent(this, HomeScreen.class);
                            startActivity(intent);

                            //calling the Userdao saveUserDetails function which saves the user's details in local DB
                            if (!userDAO.saveUserDetails(userBean, localDBHandler, getApplicationContext()))
                                LOGGER.error(cryptoUtil.encrypt("Failure: Saving user details to local DB failed"));
                        } else {
                            LOGGER.error(cryptoUtil.encrypt("Failure: Sign in - User status is deactivated of User ID " + UserBean.getUserID()
                                    + ", User name " + UserBean.getUserName() + " and imei " + UserBean.getImeiNum()));
                            Toast.makeText(getApplicationContext(), "Your account is deactivated.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        LOGGER.error(cryptoUtil.encrypt("Failure: Sign in - Organization status is deactivated of User ID "
                                + UserBean.getUserID() + ", User name " + UserBean.getUserName() + "from device " + UserBean.getImeiNum()));
                        Toast.makeText(getApplicationContext(), "Your organization is deactivated.", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (!status) {
                LOGGER.error(cryptoUtil.encrypt("Failure: Failed to Sign in 'Please enter valid Email ' by username "
                        + UserBean.getUserName() + ", imei " + UserBean.getImeiNum() + ", Response " + message));
                setLoginMsgs("Please enter valid Email");
                Toast.makeText(getApplicationContext(), "Please check your email", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows a login message in the ll_set_msg text view on this screen.
     */
    private void setLoginMsgs(String loginMsg) {
        TextView textView = (TextView) findViewById(R.id.ll_set_msg);
        textView.setText(loginMsg);
    }

    /**
     * Fills the user name dropdown with the user names stored locally and sets the password field
     * from the local database on each touch.
     */
    private void autoCompleteLoginOffline() {
        // Getting usernames from the local database and setting them for autocomplete
        String[] userNames = userDAO.getUserNames(localDBHandler, getApplicationContext());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.arraydapter_dropdown, userNames);
        userNameEditText.setAdapter(adapter);

        // Setting the stored password according to the user name selected
        passwordEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                String userName = userNameEditText.getText().toString();
                // An empty user name leaves the password field unchanged and only logs an error.
                if (!userName.isEmpty()) {
                    String password = userDAO.getPasswords(localDBHandler, userName, getApplicationContext());
                    passwordEditText.setText(password);
                } else {
                    LOGGER.error(cryptoUtil.encrypt("ERROR: Failed to autoComplete password"));
                }
                // Returning false lets the password field still handle the touch itself, such as
                // taking focus and placing the cursor.
                return false;
            }
        });
    }

    /**
     * Writes every row of the offline forms table to logcat as "column: value" lines, leaving out
     * the column named image.
     */
    public void testingHere() {
        // get all data from the offline forms table
        String dbTable = propertyKeyUtil.getPropFormOfflineTab(getApplicationContext());
        String resultSet = String.format("Table %s:\n", dbTable);

        // Select All Query
        String selectQuery = "SELECT * from " + dbTable;
        Cursor cursor = localDBHandler.selectQuery(selectQuery);


        // moving the cursor to first row
        if (cursor.moveToFirst()) {
            String[] columnNames = cursor.getColumnNames();
            do {
                // looping through all columns and fetching them
                for (String name : columnNames) {
                    if (!name.equals("image"))
                        resultSet += String.format("%s: %s\n", name,
                                cursor.getString(cursor.getColumnIndex(name)));
                }
                resultSet += "\n";
            } while (cursor.moveToNext());
            Log.i("user_data=" + dbTable, "count = " + cursor.getCount() + "\n" + resultSet);
        }
        cursor.close();
    }

    /**
     * OK starts registration with the Google account details through regWithGmail(); Cancel signs
     * out of Google and shows a toast.
     */
    private void displayAlertBox(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // On versions below JELLY_BEAN the OK button only closes the dialog without
                // registering.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    regWithGmail();
                }

            }
        });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                signOut();
                Toast.makeText(getApplicationContext(), "Cancelled", Toast.LENGTH_SHORT).show();
            }
        });
        alertDialogBuilder.show();
    }

    //Registration with the Google account details
    private void regWithGmail() {
        //User authentication conditions
        String fName = UserBean.getgFirstName();
        String lName = UserBean.getgLastName();
        String uEmail = UserBean.getgEmail();

        //checking network connection status
        boolean networkStatus = networkUtil.isNetworkAvailable(getApplicationContext());
        if (networkStatus) {

            if (fName.trim().isEmpty() || lName.trim().isEmpty() || uEmail.trim().isEmpty()) {
                LOGGER.error(cryptoUtil.encrypt("Failure: Email Retrieval Failed"));
                displayAlert("Try again Later");
            } else {
                // The email format is checked before any count query, so an invalid email reaches
                // the server neither for counting nor for registration.
                boolean isValidEmail = emailUtil.isEmailValid(uEmail);

                if (isValidEmail == true) {

                    // The same count pairs as in loginConditions() choose the registration step;
                    // for example a new email on a device that is already registered (0, above 0)
                    // creates the user and then links that user to the existing device.
                    int UserCount = userController.getEmailAndOrgCount(uEmail, getApplicationContext());//userandorg
                    int deviceCount = deviceController.getDeviceCount(getApplicationContext());//registeredDeviceController

                    if (UserCount == 0 && deviceCount == 0) {
                        userID = userController.regAndGetUserID(fName, lName, uEmail, getApplicationContext()); //getgoogleRegisteredID
                        deviceQueryHandler.regDevice(userID, getApplicationContext()); //registerdevice
                        LOGGER.info("Success: User " + uEmail + " for the Device " + UserBean.getImeiNum() + " registered successfully");
                        Toast.makeText(getApplicationContext(), "Registration Successful. Please Continue to Login", Toast.LENGTH_SHORT).show();
                    } else if (UserCount > 0 && deviceCount == 0) {

                        int userID = userController.getUserID(uEmail, getApplicationContext()); // currentuserid
                        deviceQueryHandler.regDevice(userID, getApplicationContext());
                        LOGGER.info("Success: Device " + UserBean.getDeviceID() + " for the user " + uEmail + "registered successfully()");
                    } else if (UserCount == 0 && deviceCount > 0) {

                        int userID = userController.regAndGetUserID(fName, lName, uEmail, getApplicationContext());
                        deviceQueryHandler.updateUserToDevice(userID, getApplicationContext());
                        Toast.makeText(getApplicationContext(), "Registration Successful. Please Continue to Login", Toast.LENGTH_SHORT).show();
                    } else if (UserCount > 0 && deviceCount > 0) {


                        int userID = userController.getUserID(uEmail, getApplicationContext());
                        int constraint = deviceController.chkUIDInDevice(userID, getApplicationContext());
                        // A result of 0 links the user to the device; a result above 0 changes
                        // nothing but shows the same success toast.
                        if (constraint == 0) {

                            deviceQueryHandler.updateUserToDevice(userID, getApplicationContext());
                            LOGGER.info("Success: User updated to existing device " + UserBean.getImeiNum());
                            Toast.makeText(getApplicationContext(), "Registration Successful. Please Continue to Login", Toast.LENGTH_SHORT).show();
                        } else if (constraint > 0) {
                            LOGGER.info("Success: User " + uEmail + " and device " + UserBean.getImeiNum() + " already exists. Logging in with " + uEmail);

                            Toast.makeText(getApplicationContext(), "Registration Successful. Please Continue to Login", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {

                    displayAlert("Please Enter valid email");
                    LOGGER.error(cryptoUtil.encrypt("Error: Please Enter valid email "));
                }
            }
        } else {

            displayAlert("Please connect to internet");
            Toast.makeText(getApplicationContext(), "Please connect to internet", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a message with no buttons; the user closes it with back or a tap outside it.
     */
    private void displayAlert(String message) {
        AlertDialog.Builder alertDialogBuilderVal = new AlertDialog.Builder(this);
        alertDialogBuilderVal.setMessage(message);
        alertDialogBuilderVal.show();
    }

    @Override
    public void onClick(View v) {

        // Only the Google sign-in button is handled; clicks from other views fall through the
        // switch with no action.
        switch (v.getId()) {
            case R.id.btn_sign_in:
                signIn();
                // After the sign-in intent is started, the client's default account is cleared and
                // the client reconnects.
                mGoogleApiClient.clearDefaultAccountAndReconnect();
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with other request codes are ignored after the superclass call.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // A silent sign-in uses the Google account already signed in on the client, so returning
        // users skip the sign-in intent.
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        if (opr.isDone()) {
            // If the user's cached credentials are valid, the OptionalPendingResult will be "done"
            // and the GoogleSignInResult will be available instantly.
            Log.d(TAG , "Got cached sign-in");
            LOGGER.debug("Got cached sign-in");
            GoogleSignInResult result = opr.get();
            handleSignInResult(result);
        } else {
            // Otherwise the silent sign in result is awaited while a progress dialog is shown.
            showProgressDialog();
            // The progress dialog stays on screen until this callback runs, and the callback hides
            // it before handling the result.
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult googleSignInResult) {
                    hideProgressDialog();
                    handleSignInResult(googleSignInResult);
                }
            });
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Called by the auto-managed client when a connection failure cannot be resolved; the
        // failure is only logged.
        LOGGER.error(cryptoUtil.encrypt("onConnectionFailed: " + connectionResult));
    }

    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("Loading Please wait");
            mProgressDialog.setIndeterminate(true);
        }

        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        // The checks mean that a call without an earlier showProgressDialog(), or after the dialog
        // was already dismissed, does nothing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Takes a View as its only parameter and sets LinkMovementMethod so links in the developer
     * text view respond to taps.
     */
    public void developerLink(View v) {
        TextView textView = (TextView) findViewById(R.id.tv_linkToZalmemex);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Does the same for the privacy text view, so links in it respond to taps.
     */
    public void termsLink(View v) {
        TextView textView = (TextView) findViewById(R.id.tv_privacy);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
