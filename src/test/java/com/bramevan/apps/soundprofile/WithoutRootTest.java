/*
 * Checks behaviour where su is not available: isRootAvailable reports false, and ticking the OOS
 * box in MainActivity unticks it again, shows a toast and stores no OOS key at all.
 */
package com.bramevan.apps.soundprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import lib.RootShell;

/** Runs in its own surefire execution, with no su on PATH. */
@RunWith(RobolectricTestRunner.class)
public class WithoutRootTest {

    @Test
    public void noRootShellAnswers() {
        assertFalse(RootShell.isRootAvailable());
    }

    @Test
    public void oosBoxIsUncheckedAgainWithoutRoot() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.oosCheckBox.performClick();

        assertFalse(activity.oosCheckBox.isChecked());
        assertEquals("Root permission required", ShadowToast.getTextOfLatestToast());
        // contains is used rather than getBoolean, so neither true nor false may have been stored.
        assertFalse(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).contains("OOS"));
    }
}
