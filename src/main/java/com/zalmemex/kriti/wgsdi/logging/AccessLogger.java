/*
 * Sets up log4j for the app. getLogger hands out named loggers, and configureLog4j attaches a
 * daily-rolling file appender to the root logger so that every logger's output lands in a file
 * named after the organization on external storage. configureLog4j has to run before messages can
 * reach the file, and each call adds another appender.
 */
package com.zalmemex.kriti.wgsdi.logging;

import android.content.Context;
import android.os.Environment;

import com.zalmemex.kriti.wgsdi.property.utils.PropertyKeyUtil;
import com.zalmemex.kriti.wgsdi.utils.crypto.CryptoUtil;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class AccessLogger {
    private static final String FILE_EXTN = ".log";
    private static PropertyKeyUtil propertyKeyUtil = new PropertyKeyUtil();
    private static String FILE_NAME = null;
    private static String LOGS_PATH = null;
    private static CryptoUtil cryptoUtil = new CryptoUtil();

    public static Logger getLogger(String className) {
        return Logger.getLogger(className);
    }

    public static void configureLog4j(Context context) {
        FILE_NAME = propertyKeyUtil.getOrgName(context);
        LOGS_PATH = "/" + propertyKeyUtil.getOrgName(context) + "/logs/";

        PatternLayout layout = new PatternLayout();
        // Each line carries a millisecond timestamp, the level, the thread, the short class name
        // with method and line, then the message.
        String conversionPattern = "%d{yyyy-MM-dd HH:mm:ss.SSS} [%p] [%t] [%c{1}(%M:%L)] - %m%n";
        layout.setConversionPattern(conversionPattern);

        DailyRollingFileAppender dailyFileAppender = new DailyRollingFileAppender();

        // With an organization name of demo the file is demo/logs/demo.log under external storage.
        // Files from earlier days are renamed with a dot and an eight-digit year-month-day suffix.
        dailyFileAppender.setFile(Environment.getExternalStorageDirectory() + LOGS_PATH + FILE_NAME + FILE_EXTN);
        dailyFileAppender.setDatePattern("'.'yyyyMMdd");
        dailyFileAppender.setAppend(true);
        dailyFileAppender.setLayout(layout);
        dailyFileAppender.activateOptions();

        Logger rootLogger = Logger.getRootLogger();
        rootLogger.setLevel(Level.ALL);
        rootLogger.addAppender(dailyFileAppender);
    }
}
