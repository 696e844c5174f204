/*
 * Stand-in for Google Play services sign-in (not the real library): only the members that the
 * app's Login calls. The sign-in intent goes to the host's account picker, whose result carries
 * the chosen account's email, display name and family name as extras; there is no cached account.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {

    private final GoogleSignInAccount account;

    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
