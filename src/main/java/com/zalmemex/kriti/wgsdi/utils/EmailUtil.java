/*
 * Checks text against Android's email address pattern; null counts as invalid rather than as an
 * error.
 */
package com.zalmemex.kriti.wgsdi.utils;

import android.util.Patterns;

public class EmailUtil {

    public boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
