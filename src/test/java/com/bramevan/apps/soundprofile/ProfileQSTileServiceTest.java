/*
 * Tests the quick settings tile service, which Robolectric creates before each test.
 * onStartListening makes the tile show the current ringer mode. With access, onClick advances the
 * mode and writes it everywhere the app keeps it; without access, it opens the access settings
 * screen and changes nothing.
 */
package com.bramevan.apps.soundprofile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import com.bramevan.apps.soundprofile.services.ProfileQSTileService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ProfileQSTileServiceTest extends AppTestCase {
    /**
     * MODES, LABELS and ICONS are parallel: index 0, 1, 2 is ring, vibrate, silent in all three,
     * and assertTileShows relies on that.
     */
    private static final int[] MODES = {AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT};
    private static final String[] LABELS = {"Ring", "Vibrate", "Silent"};
    private static final int[] ICONS = {R.drawable.op_ic_ring, R.drawable.op_ic_vibrate, R.drawable.op_ic_silence};

    private ProfileQSTileService service;

    @Before
    public void setUp() {
        service = Robolectric.buildService(ProfileQSTileService.class).create().get();
    }

    private void assertTileShows(int index) {
        Tile tile = service.getQsTile();
        assertEquals(LABELS[index], tile.getLabel().toString());
        assertEquals(ICONS[index], tile.getIcon().getResId());
        // The tile stays active in every mode; only the label and icon tell the modes apart.
        assertEquals(Tile.STATE_ACTIVE, tile.getState());
    }

    @Test
    public void tileShowsTheCurrentMode() {
        for (int i = 0; i < MODES.length; i++) {
            audioManager.setRingerMode(MODES[i]);
            service.onStartListening();
            assertTileShows(i);
        }
    }

    @Test
    public void tapsWithAccessCycleRingVibrateSilentAndWriteThreeKeyValue() throws Exception {
        setDndAccess(true);
        preferences.edit().putBoolean("OOS", true).commit();
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        service.onStartListening();
        // Indexed like MODES: ring 3, vibrate 2, silent 1.
        String[] threeKey = {"3", "2", "1"};

        for (int step = 1; step <= 3; step++) {
            // step % 3 gives 1, 2, 0, so taps starting from ring go to vibrate, then silent, then
            // wrap back to ring.
            int next = step % 3;
            service.onClick();
            assertEquals(MODES[next], audioManager.getRingerMode());
            assertTileShows(next);
            assertEquals(MODES[next], preferences.getInt("ActiveMode", -1));
            assertEquals(threeKey[next], threeKeyMode());
        }
    }

    @Test
    public void tapWithoutAccessOpensAccessSettingsAndKeepsTheMode() {
        for (int i = 0; i < MODES.length; i++) {
            audioManager.setRingerMode(MODES[i]);
            service.onStartListening();
            service.onClick();

            // The intent is started from the application rather than from an activity, so it must
            // carry FLAG_ACTIVITY_NEW_TASK. The bitwise and isolates that one flag.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, started.getAction());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
            // Both the ringer and the tile stay as they were before the tap.
            assertEquals(MODES[i], audioManager.getRingerMode());
            assertTileShows(i);
        }
    }
}
