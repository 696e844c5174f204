package com.zalmemex.kriti.wgsdi.utils.phoneutils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.math.BigInteger;

public class ImeiUtil {

    /**
     * The device's IMEI, digits only, as the server compares it unquoted. A device that gives none
     * (no telephony, or the permission is missing) is known by its Android id, in decimal.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getUniqueDeviceId(Context context) {
        String imei = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? telephonyManager.getImei() : telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            imei = null;
        }
        if (imei == null || !imei.matches("\\d+")) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            imei = new BigInteger(androidId, 16).toString();
        }
        return imei;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
