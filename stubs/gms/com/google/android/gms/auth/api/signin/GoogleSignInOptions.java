/*
 * Stand-in for Google Play services sign-in (not the real library): only the members that the
 * app's Login calls. The sign-in intent goes to the host's account picker, whose result carries
 * the chosen account's email, display name and family name as extras; there is no cached account.
 */
package com.google.android.gms.auth.api.signin;

import java.util.ArrayList;
import java.util.List;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new String[]{"profile"});

    private final String[] scopes;

    private GoogleSignInOptions(String[] scopes) {
        this.scopes = scopes;
    }

    public String[] getScopeArray() {
        return scopes.clone();
    }

    public static final class Builder {
        private final List<String> scopes = new ArrayList<>();

        public Builder(GoogleSignInOptions options) {
            for (String scope : options.scopes) {
                scopes.add(scope);
            }
        }

        public Builder requestEmail() {
            scopes.add("email");
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes.toArray(new String[0]));
        }
    }
}
