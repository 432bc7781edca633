/*
 * Sends system broadcasts to the app and checks what the receiver does. On boot it reapplies the
 * saved ActiveMode to the ringer and, with OOS on, writes three_Key_mode. On a ringer mode change
 * it asks for ProfileQSTileService to be refreshed. Each broadcast is followed by idling the main
 * looper so the receiver has run before any assertion. The refresh request is captured by a custom
 * shadow that the class-level Config installs in place of the default TileService shadow.
 */
package com.bramevan.apps.soundprofile;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.service.quicksettings.TileService;

import com.bramevan.apps.soundprofile.services.ProfileQSTileService;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTileService;

@Config(shadows = SoundTileBroadcastReceiverTest.RecordingTileService.class)
public class SoundTileBroadcastReceiverTest extends AppTestCase {

    /** Records TileService.requestListeningState, which Robolectric does not. */
    @Implements(TileService.class)
    public static class RecordingTileService extends ShadowTileService {
        /**
         * Static, so it can be read after the broadcast without holding the shadow. The test
         * resets it to null first so that a value left by an earlier test cannot pass the check.
         */
        static ComponentName requested;

        @Implementation
        protected static void requestListeningState(Context context, ComponentName component) {
            // Records the component instead of contacting the system; the latest call overwrites
            // any earlier one.
            requested = component;
        }
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }

    /**
     * The live ringer and the saved mode are set to different values before the boot broadcast, so
     * any change proves the saved one was applied.
     */
    private void boot(int ringerMode, int savedMode) {
        audioManager.setRingerMode(ringerMode);
        preferences.edit().putInt("ActiveMode", savedMode).commit();
        broadcast(Intent.ACTION_BOOT_COMPLETED);
    }

    @Test
    public void bootRestoresTheSavedModeAndThreeKeyValue() throws Exception {
        preferences.edit().putBoolean("OOS", true).commit();
        boot(AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_VIBRATE);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audioManager.getRingerMode());
        assertEquals("2", threeKeyMode());

        // A second boot with the values swapped shows that restoring works in either direction,
        // and that three_Key_mode is rewritten, here to 3.
        boot(AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_NORMAL);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.getRingerMode());
        assertEquals("3", threeKeyMode());
    }

    @Test
    public void bootRestoresSilentOnlyWithAccess() throws Exception {
        preferences.edit().putBoolean("OOS", true).commit();
        // Without access a saved silent is not applied: the ringer stays normal and three_Key_mode
        // keeps the none set before the test.
        boot(AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_SILENT);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.getRingerMode());
        assertEquals("none", threeKeyMode());

        setDndAccess(true);
        boot(AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_SILENT);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audioManager.getRingerMode());
        assertEquals("1", threeKeyMode());
    }

    @Test
    public void bootWithoutSavedModeChangesNothing() {
        // No ActiveMode is saved here, so the boot must leave vibrate in place.
        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audioManager.getRingerMode());
    }

    @Test
    public void ringerModeChangeAsksTheTileToRefresh() {
        RecordingTileService.requested = null;
        broadcast(AudioManager.RINGER_MODE_CHANGED_ACTION);
        // The request must name this app's tile service exactly, not just any component.
        assertEquals(new ComponentName(app, ProfileQSTileService.class), RecordingTileService.requested);
    }
}
