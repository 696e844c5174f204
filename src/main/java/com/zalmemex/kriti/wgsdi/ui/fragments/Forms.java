/*
 * Lists the forms stored locally and opens FormData for the chosen one, but only when GPS is
 * enabled and a fix with positive accuracy has arrived. While the view is created, the fragment
 * registers itself for GPS location and satellite-status updates. Those callbacks write the latest
 * fix and satellite counts into static GpsInfoBean fields, which the click handler reads. If no
 * forms are found, a message view is added in place of the list. GPS problems lead to dialogs that
 * open the location settings or the GpsInfo fragment.
 */
package com.zalmemex.kriti.wgsdi.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmemex.kriti.wgsdi.R;
import com.zalmemex.kriti.wgsdi.beans.FormBean;
import com.zalmemex.kriti.wgsdi.beans.GpsInfoBean;
import com.zalmemex.kriti.wgsdi.beans.UserBean;
import com.zalmemex.kriti.wgsdi.daos.FormDAO;
import com.zalmemex.kriti.wgsdi.daos.LogsDAO;
import com.zalmemex.kriti.wgsdi.daos.UserDAO;
import com.zalmemex.kriti.wgsdi.db.DBHandler;
import com.zalmemex.kriti.wgsdi.logging.AccessLogger;
import com.zalmemex.kriti.wgsdi.property.utils.PropertyKeyUtil;
import com.zalmemex.kriti.wgsdi.ui.activities.FormData;
import com.zalmemex.kriti.wgsdi.utils.DateUtil;
import com.zalmemex.kriti.wgsdi.utils.crypto.CryptoUtil;
import com.zalmemex.kriti.wgsdi.utils.phoneutils.GpsUtils;

import java.util.List;

import org.apache.log4j.Logger;

public class Forms extends Fragment implements LocationListener, GpsStatus.Listener {

    private static final Logger LOGGER = AccessLogger.getLogger(Forms.class.getName());
    private static DateUtil dateUtil = new DateUtil();
    private static LogsDAO logsDAO = new LogsDAO();
    private static PropertyKeyUtil propertyKeyUtil = new PropertyKeyUtil();
    private static CryptoUtil cryptoUtil = new CryptoUtil();
    DBHandler localDBHandler;
    FormDAO formDAO = new FormDAO();
    UserDAO userDAO = new UserDAO();
    GpsUtils gpsUtils = new GpsUtils();
    LocationManager locationManager;
    private UserBean userBean;

    public Forms() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_forms, container, false);
        getActivity().setTitle("Capture Data");

        // Location updates are requested before the list is built, so a fix can arrive while the
        // user reads the list.
        initializations();
        try {
            final ListView listView = (ListView) rootView.findViewById(R.id.list_item);
            DBHandler localDBHandler = new DBHandler(getContext());
            userDAO.getUserId(localDBHandler, userBean, getContext());
            // A null or empty list leads to noFormDisplay. Any exception in this block is logged,
            // and the inflated view is returned without a populated list.
            final List<FormBean> formBeansList = formDAO.getUserForms(localDBHandler, getContext());
            if (formBeansList != null && !formBeansList.isEmpty()) {
                showForms(listView, formBeansList);
                // Log text goes through cryptoUtil.encrypt before logging, as with the other logs
                // in this class.
                LOGGER.info(cryptoUtil.encrypt("Success: Number of forms: '" + formBeansList.size() + "' displayed to user " + UserBean.getUserName() + " of Organization " + UserBean.getOrganizationName()));
                onFormSelection(listView, formBeansList);
            } else {
                noFormDisplay(rootView);
                LOGGER.info(cryptoUtil.encrypt("INFO: No forms assigned to user " + UserBean.getUserName() + " of Organization " + UserBean.getOrganizationName() + " from device " + UserBean.getImeiNum()));

            }
        } catch (Exception e) {
            LOGGER.error(cryptoUtil.encrypt("Failure: Failed due to exception: " + e.getMessage()));
        }

        return rootView;
    }


    private void initializations() {
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is used with 0 ms and 0 m minimums, so every update it delivers reaches
        // onLocationChanged. This call runs outside the try in onCreateView, so a
        // SecurityException from missing location permission is not caught there.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        locationManager.addGpsStatusListener(this);
    }

    /*
     * Method to Show the list of Forms in Lst View
     */
    private void showForms(final ListView listView, final List<FormBean> formBeanArrayList) {

        // Uses the two-line system layout: text1 holds the form name and text2 the description.
        // The adapter's default text1 value, each bean's toString(), is overwritten in getView.
        listView.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, formBeanArrayList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView mFormName = (TextView) view.findViewById(android.R.id.text1);
                TextView mFormDesc = (TextView) view.findViewById(android.R.id.text2);

                String formName = formBeanArrayList.get(position).getFormName();
                // Example: "site_survey" becomes "Site_survey", then "Site survey". An empty name
                // makes substring(0, 1) throw StringIndexOutOfBoundsException.
                String capitalized = formName.substring(0, 1).toUpperCase() + formName.substring(1);
                mFormName.setText(capitalized);

                mFormName.setTypeface(null, Typeface.BOLD);
                mFormName.setText(capitalized.replace('_', ' '));

                mFormDesc.setText(formBeanArrayList.get(position).getFormDescription());
                mFormDesc.setTextColor(Color.GRAY);

                return view;
            }
        });
    }

    /**
     * When the user selects a form from the list and GPS is on with a fix, opens FormData
     * with the selected form's id, name and schema.
     *
     * @param listView
     * @param formBeanArrayList forms shown in the list
     */
    private void onFormSelection(final ListView listView, final List<FormBean> formBeanArrayList) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Two gates must pass. GPS must be switched on, and GpsInfoBean must hold a
                // positive accuracy from the last fix stored by onLocationChanged.
                if (gpsUtils.checkGpsStatus(getContext())) {


                    if (GpsInfoBean.getAccuracy() > 0) {
                        int formId = formBeanArrayList.get(position).getFormId();
                        String formName = formBeanArrayList.get(position).getFormName();
                        String formSchema = formBeanArrayList.get(position).getFormSchema();

                        Intent intent = new Intent(getActivity(), FormData.class);
                        // FormData must read these exact extra keys: formId, formName and
                        // formSchema.
                        intent.putExtra("formId", formId);
                        intent.putExtra("formName", formName);
                        intent.putExtra("formSchema", formSchema);


                        LOGGER.info(cryptoUtil.encrypt("INFO: User " + UserBean.getUserName() + " of organization " + UserBean.getOrganizationName() + " selected the form " + formName + " from device " + UserBean.getImeiNum()));
                        startActivity(intent);
                    } else {

                        // Without a usable fix the user gets a toast, a dialog offering the
                        // GpsInfo screen, and a snackbar. The snackbar is wrapped in a try so that
                        // a failure there is only logged.
                        Toast.makeText(getContext(), "Wait for GPS to stabilize", Toast.LENGTH_LONG).show();
                        displayAlert("Check GPS Info if stable or not.");

                        try {
                            Snackbar snackbar = Snackbar.make(view, "Wait for GPS to Stabilize", Snackbar.LENGTH_SHORT);
                            snackbar.show();
                        } catch (Exception e) {
                            LOGGER.error(cryptoUtil.encrypt("ERROR: Failed due to Snackbar exception " + e.getMessage()));
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "Switch on GPS", Toast.LENGTH_LONG).show();
                    Activity activity = getActivity();
                    // The activity is captured first so the settings dialog can start the location
                    // settings screen from it.
                    enableGPSDialog(activity);
                }
            }
        });
    }

    /**
     * Shows the given message with a button that opens the GPS info screen.
     */
    private void displayAlert(String msg) {
        // The positive button swaps GpsInfo into R.id.content_frame, which must exist in the host
        // activity's layout. The transaction is not added to the back stack.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg);
        builder.setPositiveButton("Go To GPS Data", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                try {
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, new GpsInfo());
                    fragmentTransaction.commit();
                } catch (Exception e) {
                    LOGGER.error(cryptoUtil.encrypt("ERROR: Exception with alertbox: " + e.getMessage()));
                }
            }
        });

        builder.show();
    }

    /*
     * This method displays the textViews "No forms assigned to you" or "No forms" when there are no forms
     */
    private void noFormDisplay(View rootView) {
        // R.id.ll_forms must be a RelativeLayout for this cast. The message depends on whether
        // UserBean has a non-empty user name.
        RelativeLayout formsLayout = (RelativeLayout) rootView.findViewById(R.id.ll_forms);
        TextView noForms = new TextView(getActivity());
        noForms.setTypeface(null, Typeface.NORMAL);
        noForms.setTextColor(Color.parseColor("#4385f5"));
        noForms.setTextSize(20);
        if (UserBean.getUserName() != null && !UserBean.getUserName().isEmpty()) {
            noForms.setText("No forms assigned to you");
            formsLayout.addView(noForms);
        } else {
            noForms.setText("No forms");
            formsLayout.addView(noForms);
        }
    }

    /**
     * Method to redirect to gps settings page
     */
    public void enableGPSDialog(final Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final String action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
        final String message = "1) Switch on GPS and \n\n2) Change the location mode to\t\t'High Accuracy'";

        // Not cancelable, so back cannot dismiss it. The only way out is the button, which opens
        // the location settings and dismisses the dialog.
        builder.setCancelable(false);
        builder.setMessage(message)
                .setPositiveButton("Go to GPS Settings",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface d, final int id) {
                                activity.startActivity(new Intent(action));
                                d.dismiss();
                            }
                        });

        builder.create().show();
    }

    @Override
    public void onGpsStatusChanged(int event) {
        // Runs for every GPS status event and recounts from zero each time. Example: 9 satellites
        // reported with 6 used in the fix stores 9 in view and 6 in use. If the status is null,
        // the stored counts are left unchanged.
        GpsStatus status = locationManager.getGpsStatus(null);
        int viewCount = 0;
        int usedCount = 0;
        if (status != null) {

            Iterable<GpsSatellite> sats = status.getSatellites();
            if (sats != null) {
                for (GpsSatellite sat : sats) {
                    viewCount = viewCount + 1;
                    if (sat.usedInFix()) {
                        usedCount = usedCount + 1;
                    }
                }
            }
            GpsInfoBean.setSatInView(viewCount);
            GpsInfoBean.setSatInUse(usedCount);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix overwrites the shared static values. The accuracy stored here is what the form
        // click handler checks.
        GpsInfoBean.setLatitude(location.getLatitude());
        GpsInfoBean.setLongitude(location.getLongitude());
        GpsInfoBean.setAccuracy(location.getAccuracy());
        GpsInfoBean.setAltitude(location.getAltitude());
        GpsInfoBean.setTime(location.getTime());
    }

    /**
     * LocationListener requires this callback and the two below; all three do nothing.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }


}
