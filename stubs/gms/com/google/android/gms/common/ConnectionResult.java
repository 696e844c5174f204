/*
 * Stand-in for Google Play services sign-in (not the real library): only the members that the
 * app's Login calls. The sign-in intent goes to the host's account picker, whose result carries
 * the chosen account's email, display name and family name as extras; there is no cached account.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
