/*
 * Quick settings tile that cycles the ringer from ring to vibrate to silent and back to ring on
 * each tap. currentState mirrors the mode. onStartListening sets it from the live ringer and
 * redraws the tile. onClick advances from it: it applies the next mode through AudioManager,
 * optionally writes the three_Key_mode root setting, updates the tile, and saves ActiveMode to the
 * preferences file used by the activity and boot receiver. Missing policy access sends the user to
 * the access settings instead.
 */
package com.bramevan.apps.soundprofile.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.util.Log;

import com.bramevan.apps.soundprofile.R;

import lib.RootShell;

public class ProfileQSTileService extends TileService {

    /**
     * Assigned only in onStartListening. saveActiveMode reads this field, while onClick uses local
     * AudioManager variables that shadow it.
     */
    public AudioManager audioManager;
    /**
     * Holds 1 until onStartListening reads the real mode. A stale value only affects which mode
     * the next tap picks.
     */
    public int currentState = 1; // 1 ring, 2 vibrate, 0 silent default 1

    /**
     * Same persistence as the activity's saveActiveMode: it stores the raw ringer constant under
     * ActiveMode. It does nothing if onStartListening has not yet assigned audioManager.
     */
    public void saveActiveMode(){
        if (audioManager == null)
            return;
        // get current ringer mode
        int activeMode = audioManager.getRingerMode();
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ActiveMode", activeMode);
        // Save the changes.
        editor.commit();
        editor.apply();
    }


    @Override
    public void onClick() {
        Log.i("TestTileSrvice", "Onclick, state = " + getQsTile().getState());
        // Transitions: 1 (ring) goes to vibrate, 2 (vibrate) to silent, and any other value, 0
        // included, goes to ring. Example: with the tile reading Vibrate, a tap sets
        // RINGER_MODE_SILENT, sets currentState to 0 and sets the label to Silent.
        if (currentState == 1) {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Without policy access, the settings screen opens and the panel collapses.
            // currentState and the tile's icon and label stay unchanged, so the next tap retries
            // the same transition.
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                Intent dndGrant = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                // A service has no activity task to start into, so the intent needs
                // FLAG_ACTIVITY_NEW_TASK.
                dndGrant.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityAndCollapse(dndGrant);
            }
            else {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                SharedPreferences pref = getApplicationContext().getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                boolean isOOS = pref.getBoolean("OOS", false);
                if (isOOS)
                    RootShell.su("settings put global three_Key_mode 2").exec();
                currentState = 2;
                Icon icon = Icon.createWithResource(getApplicationContext(), R.drawable.op_ic_vibrate);
                getQsTile().setIcon(icon);
                getQsTile().setLabel("Vibrate");
                // Every mode, silent included, is shown as STATE_ACTIVE. Only the icon and label
                // tell the modes apart.
                getQsTile().setState(Tile.STATE_ACTIVE);
            }
        }
        else if (currentState == 2){
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // check for dnd access
            if (!notificationManager.isNotificationPolicyAccessGranted()){
                Intent dndGrant = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                dndGrant.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityAndCollapse(dndGrant);
            }
            // Access is checked again after the settings launch, so silent is applied in this same
            // tap only if access was already granted.
            if (notificationManager.isNotificationPolicyAccessGranted() ) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                SharedPreferences pref = getApplicationContext().getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                boolean isOOS = pref.getBoolean("OOS", false);
                if (isOOS)
                    RootShell.su("settings put global three_Key_mode 1").exec();
                // Set tile info
                currentState = 0;
                Icon icon = Icon.createWithResource(getApplicationContext(), R.drawable.op_ic_silence);
                getQsTile().setIcon(icon);
                getQsTile().setLabel("Silent");
                getQsTile().setState(Tile.STATE_ACTIVE);
            }
        }
        else{
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                Intent dndGrant = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                dndGrant.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityAndCollapse(dndGrant);
            }
            else{
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                SharedPreferences pref = getApplicationContext().getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                boolean isOOS = pref.getBoolean("OOS", false);
                if (isOOS)
                    RootShell.su("settings put global three_Key_mode 3").exec();
                currentState = 1;
                Icon icon = Icon.createWithResource(getApplicationContext(), R.drawable.op_ic_ring);
                getQsTile().setIcon(icon);
                getQsTile().setLabel("Ring");
                getQsTile().setState(Tile.STATE_ACTIVE);
            }
        }
        // on android 10
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            getQsTile().setSubtitle("Sample Studio");
        }
        // updateTile and saveActiveMode run even when no mode changed. In that case they republish
        // the current tile and re-record the ringer as it stands.
        getQsTile().updateTile();
        // Save the active mode to preferences.
        saveActiveMode();

    }

    /**
     * Syncs currentState, icon and label from the live ringer each time the tile starts listening,
     * including after the receiver's requestListeningState. An unrecognized ringer value shows
     * Silent with a system star icon and leaves currentState as it was.
     */
    @Override
    public void onStartListening() {
        Icon icon;
        String mode;
        // Get current ringer state
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int currentRingerMode = audioManager.getRingerMode();
        switch (currentRingerMode){
            case AudioManager.RINGER_MODE_NORMAL:
                // Ring (icon is normal)
                icon = Icon.createWithResource(getApplicationContext(), R.drawable.op_ic_ring);
                // set current state of tile
                currentState = 1;
                mode = "Ring";
                break;

            case AudioManager.RINGER_MODE_VIBRATE:
                // Vibrate (custom icon)
                icon = Icon.createWithResource(getApplicationContext(), R.drawable.op_ic_vibrate);
                currentState = 2;
                mode = "Vibrate";
                break;

            case AudioManager.RINGER_MODE_SILENT:
                // Silent
                icon = Icon.createWithResource(getApplicationContext(), R.drawable.op_ic_silence);
                currentState = 0;
                mode = "Silent";
                break;
            default: //Should not be here
                mode = "Silent";
                icon = Icon.createWithResource(getApplicationContext(), android.R.drawable.btn_star_big_on);
                break;
        }
        // Set tile
        getQsTile().setLabel(mode);
        getQsTile().setIcon(icon);
        getQsTile().setState(Tile.STATE_ACTIVE);
        // on android 10
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            getQsTile().setSubtitle("Sample SoundTile");
        }
        // Publishes the changes; setting the icon, label and state alone does not refresh the
        // displayed tile.
        getQsTile().updateTile();
        super.onStartListening();
    }

    @Override
    public void onStopListening() {
        super.onStopListening();
    }

    @Override
    public void onTileAdded() {
        super.onTileAdded();
    }

    @Override
    public void onTileRemoved() {
        // Only logs; no preferences or fields are cleared when the tile is removed.
        Log.i("Optimization", "Tile removed called");
    }
}
