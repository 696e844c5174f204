/*
 * Reads and writes string properties for the property helpers. getProperty loads a named
 * .properties file from the app's assets and looks up one key. setProperty writes one key into a
 * file found on the class path and answers with a success text fetched through the static
 * PropertySupport. Neither method throws on I/O, URI or null-pointer failures; each logs a message
 * passed through cryptoUtil.encrypt and returns text beginning "Failure: Reason Being " instead.
 */
package com.zalmemex.kriti.wgsdi.property.utils;

import android.content.Context;

import com.zalmemex.kriti.wgsdi.logging.AccessLogger;
import com.zalmemex.kriti.wgsdi.utils.crypto.CryptoUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Properties;

import org.apache.log4j.Logger;

public class PropertyFileUtil {

    private static final String PROPERTY_FILE_EXTN = ".properties";
    private static final String PROPERTY_FILE_PATH = "/com/zalmemex/kriti/apptest/properties/";
    private static final Logger LOGGER = AccessLogger.getLogger(PropertyFileUtil.class.getName());
    private static CryptoUtil cryptoUtil = new CryptoUtil();
    private static PropertySupport propertySupport = new PropertySupport();

    /**
     * Builds an instance and discards it; no property is read or written.
     */
    public static void main(String[] args) {
        new PropertyFileUtil();
    }

    public String getProperty(String fileName, String propertyName, Context context) {
        try {
            Properties properties = new Properties();
            // The asset name is fileName plus ".properties", so "date_format" opens
            // date_format.properties; the file is opened and parsed again on every call, with
            // nothing kept between calls.
            InputStream inputStream = context.getAssets().open(fileName + PROPERTY_FILE_EXTN);
            properties.load(inputStream);
            inputStream.close();
            // Null when the key is absent from the file.
            return properties.getProperty(propertyName);
        } catch (IOException e) {
            LOGGER.error(cryptoUtil.encrypt("Failure: Exception caused during Writer/Reader file. Error is due to {}.", e.getMessage()));
            // Returned in place of a value, so callers can tell a failed read from a real value
            // only by this prefix.
            return "Failure: Reason Being "+e.getMessage();
        } catch (NullPointerException e) {
            LOGGER.error(cryptoUtil.encrypt("Failure: Property File Path not found. Error is due to {}.", e.getMessage()));
            return"Failure: Reason Being "+e.getMessage();
        }
    }

    public String setProperty(String fileName, String propertyName, String propertyValue, Context context) {
        try {
            Properties properties = new Properties();
            // The Properties object holds just this one entry, so storing it replaces the whole
            // file with a single key plus the date line that store always writes.
            properties.setProperty(propertyName, propertyValue);

            //getting the file from resources folder
            URL resource = getClass().getResource(PROPERTY_FILE_PATH + fileName + PROPERTY_FILE_EXTN);
            // Resolved on the class path under PROPERTY_FILE_PATH rather than in the assets that
            // getProperty reads; a missing resource leaves resource null and ends in the
            // NullPointerException branch.
            File file = new File(resource.toURI().getPath());
            try (FileWriter fileWriter = new FileWriter(file)) {
                properties.store(fileWriter, null);
            }
            // The success text is the value stored under "success" in success_messages.properties.
            return propertySupport.propSucsMsg("success",context);
        } catch (URISyntaxException e) {
            LOGGER.error(cryptoUtil.encrypt("Failure: String could not be parsed as a URI reference. Error is due to {}.", e.getMessage()));
            return"Failure: Reason Being "+e.getMessage();
        } catch (IOException e) {
            LOGGER.error(cryptoUtil.encrypt("Failure: Exception caused during Writer/Reader file. Error is due to {}.", e.getMessage()));
            return"Failure: Reason Being "+e.getMessage();
        } catch (NullPointerException e) {
            LOGGER.error(cryptoUtil.encrypt("Failure: Property File Path not found. Error is due to {}.", e.getMessage()));
            return"Failure: Reason Being "+e.getMessage();
        }
    }
}
