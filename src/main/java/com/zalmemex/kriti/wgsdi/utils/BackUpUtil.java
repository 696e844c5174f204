/*
 * Appends a text payload to a dated ".sql" file in a "kriti/Sync" folder under external storage.
 * Both folders and the file are created on first use. The file name carries the current date,
 * formatted with a pattern read through the given context, so every call whose formatted date is
 * the same writes into one file. I/O failures are logged in encrypted form and are not passed to
 * the caller.
 */
package com.zalmemex.kriti.wgsdi.utils;

import android.content.Context;
import android.os.Environment;

import com.zalmemex.kriti.wgsdi.logging.AccessLogger;
import com.zalmemex.kriti.wgsdi.property.utils.PropertyKeyUtil;
import com.zalmemex.kriti.wgsdi.utils.crypto.CryptoUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.log4j.Logger;

public class BackUpUtil {
    private static final Logger LOGGER = AccessLogger.getLogger(BackUpUtil.class.getName());
    private static PropertyKeyUtil propertyKeyUtil = new PropertyKeyUtil();
    private static DateUtil dateUtil = new DateUtil();
    private static CryptoUtil cryptoUtil = new CryptoUtil();


    public void saveToFile(String data, Context context) {

        // Which calls share a file depends entirely on the configured pattern: a day-level pattern
        // groups a whole day's calls, while a pattern with time fields gives a new file whenever
        // the formatted time changes.
        String fileName = "backup_" + dateUtil.getCurrentDate(propertyKeyUtil.getCurrentDateFormat(context)) + ".sql";

        String externalStorageDirectory = Environment.getExternalStorageDirectory() + "/kriti";
        // Create application specific directory
        File storageDirectory = new File(externalStorageDirectory);
        // mkdir creates only one level, so "kriti" has to exist before "Sync" can be created
        // inside it; if either mkdir fails, the later file creation throws an IOException, which
        // the catch below handles.
        if (!storageDirectory.exists()) {
            if (storageDirectory.mkdir()) {
                storageDirectory.getAbsolutePath();
            }
        }
        File kritiSyncDirectory = new File(storageDirectory + "/Sync");
        if (!kritiSyncDirectory.exists()) {
            if (kritiSyncDirectory.mkdir()) {
                kritiSyncDirectory.getAbsolutePath();
            }
        }

        File dbSQlDump;
        try {
            dbSQlDump = new File(kritiSyncDirectory + "/" + fileName);
            if (!dbSQlDump.exists()) {
                dbSQlDump.createNewFile();
            }
            // Append to the day's backup file
            try (FileWriter fw = new FileWriter(dbSQlDump, true)) {
                fw.write(data);
                fw.flush();
            }

        } catch (IOException e) {
            LOGGER.error(cryptoUtil.encrypt("ERROR: Failure due to " + e.getMessage()));
        }
    }
}
