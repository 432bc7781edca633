/*
 * Shared base for the app's Robolectric tests. Before each test it fetches the application, its
 * AudioManager and the package-named SharedPreferences, then runs the settings command to reset
 * three_Key_mode to none, so every test starts from that value. Subclasses read the protected
 * fields directly, call setDndAccess to grant or withhold notification policy access, and call
 * threeKeyMode to read back what the app wrote through the root shell.
 */
package com.bramevan.apps.soundprofile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

import java.io.IOException;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app under Robolectric with its ringer, preferences and Do Not Disturb access, and
 * three_Key_mode read and cleared through the `settings` command on PATH (stubs/settings).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Application app;
    protected AudioManager audioManager;
    protected SharedPreferences preferences;

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        audioManager = app.getSystemService(AudioManager.class);
        preferences = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // waitFor blocks until the reset command has finished, so a test can never read the value
        // a previous test left behind.
        new ProcessBuilder("settings", "put", "global", "three_Key_mode", "none").start().waitFor();
    }

    protected void setDndAccess(boolean granted) {
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(granted);
    }

    protected static String threeKeyMode() throws IOException, InterruptedException {
        Process process = new ProcessBuilder("settings", "get", "global", "three_Key_mode").start();
        // Trimmed so a trailing newline from the command does not break equality with "1", "2",
        // "3" or "none".
        String value = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        return value;
    }
}
