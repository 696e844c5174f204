/*
 * Supplies a fixed JSON array that describes the three mandatory login attributes: email,
 * imei_number and date. Each entry gives a database-style type and a values list.
 */
package com.zalmemex.kriti.wgsdi.utils.schemas;

public class LoginSchema {

    /**
     * Returns the same literal on every call, so callers can parse it repeatedly without any state
     * to reset.
     */
    public String userLoginJson(){
        // Each values array holds only the string none. Date uses timestamp without time zone
        // while the other two attributes use varchar.
        String userLoginJson = "[ \n" +
                "    {\n" +
                "        \"attribute_name\": \"email\",\n" +
                "        \"attribute_type\": \"varchar\",\n" +
                "        \"mandatory\": true,\n" +
                "        \"values\": [\n" +
                "            \"none\"\n" +
                "        ]\n" +
                "    },\n" +
                "    {\n" +
                "        \"attribute_name\": \"imei_number\",\n" +
                "        \"attribute_type\": \"varchar\",\n" +
                "        \"mandatory\": true,\n" +
                "        \"values\": [\n" +
                "            \"none\"\n" +
                "        ]\n" +
                "    },\n" +
                "    {\n" +
                "        \"attribute_name\": \"date\",\n" +
                "        \"attribute_type\": \"timestamp without time zone\",\n" +
                "        \"mandatory\": true,\n" +
                "        \"values\": [\n" +
                "            \"none\"\n" +
                "        ]\n" +
                "    }\n" +
                "]";
        return userLoginJson;
    }
}
