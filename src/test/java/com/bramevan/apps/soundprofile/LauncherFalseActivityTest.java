/*
 * Checks the launch path: the package's launch intent resolves to LauncherFalseActivity, which on
 * setup starts MainActivity and finishes itself, and the MainActivity built from that started
 * intent shows the version note.
 */
package com.bramevan.apps.soundprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherFalseActivityTest {

    @Test
    public void launcherEntryOpensMainScreenAndFinishes() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails if the launcher entry resolves to any other class.
        assertEquals(LauncherFalseActivity.class.getName(), launch.getComponent().getClassName());

        LauncherFalseActivity launcher = Robolectric.buildActivity(LauncherFalseActivity.class, launch).setup().get();
        assertTrue(launcher.isFinishing());
        // getNextStartedActivity returns the intent the launcher fired. Building MainActivity from
        // that same intent checks the screen as it is actually reached from the launcher, not a
        // freshly built one.
        Intent main = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals("Version: 12", ((TextView) mainActivity.findViewById(R.id.note)).getText().toString());
    }
}
