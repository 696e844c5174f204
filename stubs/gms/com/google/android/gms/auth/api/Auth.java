/*
 * Stand-in for Google Play services sign-in (not the real library): only the members that the
 * app's Login calls. The sign-in intent goes to the host's account picker, whose result carries
 * the chosen account's email, display name and family name as extras; there is no cached account.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Status;

public final class Auth {

    public static final String GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static final class SignInApi {

        public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(ACTION_SIGN_IN);
        }

        /** An intent without the account's email (cancelled, or no account chosen) fails. */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null || data.getStringExtra(GoogleSignInAccount.EXTRA_EMAIL) == null) {
                return new GoogleSignInResult(null);
            }
            return new GoogleSignInResult(new GoogleSignInAccount(data));
        }

        /** No account is cached here, so the pending result answers with a failed sign-in. */
        public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
            return new OptionalPendingResult<>(new GoogleSignInResult(null), false);
        }

        public OptionalPendingResult<Status> signOut(GoogleApiClient client) {
            return new OptionalPendingResult<>(new Status(Status.SUCCESS), true);
        }
    }
}
