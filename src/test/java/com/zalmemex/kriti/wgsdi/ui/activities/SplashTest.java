/*
 * Tests the splash activity's start-up. Without runtime permissions it must request them, toast a
 * restart notice and finish. With them granted it must open Login exactly once and finish. A third
 * test checks that, after start-up, messages logged through log4j to kriti.log on external storage
 * are encrypted and decrypt with CryptoUtil.
 */
package com.zalmemex.kriti.wgsdi.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.zalmemex.kriti.wgsdi.utils.DateUtil;
import com.zalmemex.kriti.wgsdi.utils.crypto.CryptoUtil;

import java.io.File;
import java.nio.file.Files;

import org.apache.log4j.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void withoutPermissionsAsksForThemAndFinishes() {
        // Only create() is run; the permission request, toast and finish all happen within it.
        Splash splash = Robolectric.buildActivity(Splash.class).create().get();

        assertNotNull(shadowOf(splash).getLastRequestedPermission());
        assertEquals("Please restart the Application after giving permissions", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withPermissionsOpensLogin() {
        Application app = RuntimeEnvironment.getApplication();
        // The grant uses PERMISSIONS from a new Splash instance, so it matches the list the
        // activity checks.
        shadowOf(app).grantPermissions(new Splash().PERMISSIONS);

        Splash splash = Robolectric.buildActivity(Splash.class).create().get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity()); // Login opens once
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startWritesTheDailyAccessLogEncrypted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(new Splash().PERMISSIONS);
        Robolectric.buildActivity(Splash.class).create();

        // An unparseable date makes DateUtil log a failure, which becomes the line the test looks
        // for in the file.
        new DateUtil().stringToDate("not a date", "yyyy-MM-dd");

        File log = new File(Environment.getExternalStorageDirectory(), "kriti/logs/kriti.log");
        // The first line tagged with DateUtil is taken; its message is the text after the last " -
        // " separator, which is ciphertext.
        String line = Files.readAllLines(log.toPath()).stream().filter(l -> l.contains("[DateUtil(")).findFirst().get();
        String message = new CryptoUtil().decrypt(line.substring(line.lastIndexOf(" - ") + 3));
        assertTrue(message.startsWith("Failure: Unparseable date exception."));
        // Removing the root appenders detaches the file logger so it does not keep writing during
        // later tests in the same JVM.
        Logger.getRootLogger().removeAllAppenders();
    }
}
