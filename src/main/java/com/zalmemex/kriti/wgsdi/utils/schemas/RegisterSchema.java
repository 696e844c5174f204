/*
 * Supplies a fixed JSON array that describes the mandatory registration attributes: email,
 * imei_number and date. Its text matches LoginSchema's character for character.
 */
package com.zalmemex.kriti.wgsdi.utils.schemas;

public class RegisterSchema {

    /**
     * Returns the same constant text each call and takes no input.
     */
    public String userRegistrationJson(){
        // The newlines and indentation only make the JSON readable, and a JSON parser ignores
        // them. The order of entries is email, imei_number, then date.
        String userRegistrationJson = "[ \n" +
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
        return userRegistrationJson;
    }
}
