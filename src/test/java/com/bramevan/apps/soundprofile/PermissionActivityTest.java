/*
 * Builds PermissionActivity through setup and checks that its support action bar exists but is not
 * showing.
 */
package com.bramevan.apps.soundprofile;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    @Test
    public void opensWithItsActionBarHidden() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertFalse(activity.getSupportActionBar().isShowing());
    }
}
