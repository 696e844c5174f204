/*
 * Stand-in for Google Play services sign-in (not the real library): only the members that the
 * app's Login calls. The sign-in intent goes to the host's account picker, whose result carries
 * the chosen account's email, display name and family name as extras; there is no cached account.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

public class GoogleSignInAccount {

    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_FAMILY_NAME = "familyName";
    public static final String EXTRA_PHOTO_URL = "photoUrl";

    private final Intent data;

    public GoogleSignInAccount(Intent data) {
        this.data = data;
    }

    public String getEmail() {
        return data.getStringExtra(EXTRA_EMAIL);
    }

    public String getDisplayName() {
        return data.getStringExtra(EXTRA_DISPLAY_NAME);
    }

    public String getFamilyName() {
        return data.getStringExtra(EXTRA_FAMILY_NAME);
    }

    public Uri getPhotoUrl() {
        String url = data.getStringExtra(EXTRA_PHOTO_URL);
        return url == null ? null : Uri.parse(url);
    }
}
