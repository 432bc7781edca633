/*
 * Reacts to two broadcasts. On boot, it reads the ringer mode last saved under ActiveMode and
 * reapplies it, also writing the matching three_Key_mode root setting when the OOS flag is set. On
 * a ringer-mode change, it asks the system to bind the quick settings tile, so the tile redraws
 * from the new mode in onStartListening.
 */
package com.bramevan.apps.soundprofile.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.service.quicksettings.TileService;
import android.util.Log;

import com.bramevan.apps.soundprofile.services.ProfileQSTileService;

import lib.RootShell;

public class SoundTileBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("BroadcastIntent", "Intent action" + intent.getAction());
        Log.i("BroadcastIntent", "AudioManager.RINGER_MODE_CHANGED_ACTION value: " + AudioManager.RINGER_MODE_CHANGED_ACTION);
        Log.i("BroadcastIntent", "Intent action" + intent.getData());
        // The action must be non-null, since a switch on a null String throws
        // NullPointerException. Any other action matches no case and is ignored.
        switch (intent.getAction()) {
            case "android.intent.action.BOOT_COMPLETED":
                SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                // Get id of active ringer mode
                int activeMode = pref.getInt("ActiveMode", -1);
                // Check for OOS
                boolean isOOS = pref.getBoolean("OOS", false);
                // -1 is the default when nothing was ever saved, so a device where no mode was
                // ever chosen keeps its boot ringer untouched.
                if (activeMode < 0)
                    break;
                // restore the saved ringer mode
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                switch (activeMode){
                    case AudioManager.RINGER_MODE_NORMAL:
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        if (isOOS)
                            RootShell.su("settings put global three_Key_mode 3").exec();
                        break;
                    case AudioManager.RINGER_MODE_SILENT:
                        // Only silent is gated on policy access. Without access, the saved silent
                        // mode is skipped and the ringer stays as it booted. Normal and vibrate
                        // are applied without that check.
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager.isNotificationPolicyAccessGranted() ) {
                            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                            if (isOOS)
                                RootShell.su("settings put global three_Key_mode 1").exec();
                        }
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                        if (isOOS)
                            RootShell.su("settings put global three_Key_mode 2").exec();
                        break;
                }
                break;
            case AudioManager.RINGER_MODE_CHANGED_ACTION:
                // ask the system to refresh the tile
                TileService.requestListeningState(context, new ComponentName(context, ProfileQSTileService.class));
                break;

        }
    }
}
