package com.zalmemex.kriti.wgsdi.utils;

public class WordUtil {

    /**
     * Upper-cases the first letter of each word: "site survey" becomes "Site Survey".
     */
    public static String capitalizeString(String text) {
        char[] chars = text.toCharArray();
        boolean wordStart = true;
        for (int i = 0; i < chars.length; i++) {
            if (Character.isLetter(chars[i]) && wordStart) {
                chars[i] = Character.toUpperCase(chars[i]);
            }
            wordStart = Character.isWhitespace(chars[i]);
        }
        return new String(chars);
    }
}
