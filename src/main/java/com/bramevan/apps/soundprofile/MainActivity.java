/*
 * Main screen for switching the phone's ringer between normal, vibrate and silent. Each mode
 * button first checks Do Not Disturb policy access. With access, it sets the ringer through
 * AudioManager, repaints the buttons, writes the three_Key_mode root setting when the OOS
 * preference is on, and stores the ringer mode under ActiveMode for the boot receiver. Without
 * access, it shows a dialog that opens the system access settings with a per-mode request code,
 * and onActivityResult applies the chosen mode once access exists. Persistent state lives in the
 * SharedPreferences file named after the package, which the receiver and tile service also read.
 */
package com.bramevan.apps.soundprofile;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import lib.RootShell;

public class MainActivity extends AppCompatActivity {
    // Properties
    public AudioManager audioManager;
    /**
     * These are assigned in onCreate. updateButtonStates dereferences audioManager and the three
     * mode buttons, so it must not run before those assignments.
     */
    public ImageButton silentButton, ringButton, vibrateButton, playStoreButton, telegramButton;
    public CheckBox oosCheckBox;
    public TextView noteText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // custom toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // reset the default night mode
        if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
        // buttons
        silentButton = findViewById(R.id.silentButton);
        vibrateButton = findViewById(R.id.vibrateButton);
        ringButton = findViewById(R.id.ringButton);
        oosCheckBox = findViewById(R.id.oosCheck);
        noteText = findViewById(R.id.note);
        // telegram Channel button
        telegramButton = findViewById(R.id.btnTelegram);
        // play store button
        playStoreButton = findViewById(R.id.btnPlayStore);
        // initialize audiomanager
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Update the state of the buttons
        updateButtonStates();
        // Restores the checkbox from the stored OOS flag. It defaults to unchecked when nothing
        // was ever saved.
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        oosCheckBox.setChecked(preferences.getBoolean("OOS", false));
        // The version label is a fixed literal, not read from package info.
        noteText.setText("Version: 12");
        // silent
        silentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The haptic tick fires on every press, before the access check, so it also fires
                // when the dialog follows.
                v.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
                // Request codes map to modes: 10003 is silent, 10002 vibrate and 10001 ring.
                // onActivityResult uses them to know which mode to apply when the user returns
                // from the access settings.
                if (hasDndAccess()) {
                    setSilentMode();
                }
                else {
                    requestDndAccess(10003);
                }
            }
        });
        // vibrate
        vibrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
                if (hasDndAccess())
                    setVibrateMode();
                else
                    requestDndAccess(10002);
            }
        });
        // ring
        ringButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
                if (hasDndAccess())
                    setRingMode();
                else
                    requestDndAccess(10001);
            }
        });
        // check box
        oosCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to onCheckboxClicked, which may undo the check when root is
                // unavailable.
                onCheckboxClicked(v);
            }
        });
        // Telegram channel button
        telegramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the channel URL with ACTION_VIEW. startActivity throws
                // ActivityNotFoundException when no installed app handles the intent.
                Intent i = new Intent();
                i.setData(Uri.parse("https://telegram.me/samplestudio"));
                i.setAction(Intent.ACTION_VIEW);
                startActivity(i);
            }
        });
        // Play Store button
        playStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // The market: scheme link points at this app's own package id and uses the same
                // ACTION_VIEW pattern as above.
                i.setData(Uri.parse("market://details?id=com.bramevan.apps.soundprofile"));
                i.setAction(Intent.ACTION_VIEW);
                startActivity(i);
            }
        });
    }


    /**
     * Does nothing when policy access is already granted. Otherwise it shows a dialog. OK opens
     * the system notification-policy access screen for result with requestCode, so
     * onActivityResult can finish the pending mode change. Cancel, or dismissing the dialog with
     * back, closes this activity.
     */
    public void requestDndAccess(int requestCode){
        // request DnD Access permission
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if(!notificationManager.isNotificationPolicyAccessGranted()){
            AlertDialog.Builder auth = new AlertDialog.Builder(this);
            // The message joins the explanation string and the app name with a single space.
            auth.setMessage(getResources().getString(R.string.why_dnd) + " " + getResources().getString(R.string.app_name));
            auth.setTitle(R.string.dialog_title);
            auth.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent grant = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    startActivityForResult(grant, requestCode);
                }
            });
            auth.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    MainActivity.this.finish();
                }
            });
            auth.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    MainActivity.this.finish();
                }
            });
            AlertDialog dialog = auth.create();
            dialog.show();
        }
    }

    /**
     * Returns true when the user has granted this app notification policy access. All three mode
     * setters and buttons are gated on it.
     */
    public boolean hasDndAccess(){
        NotificationManager notificationManager = getApplicationContext().getSystemService(NotificationManager.class);
        return notificationManager.isNotificationPolicyAccessGranted();
    }

    /**
     * Steps run in this order: set the ringer, repaint the buttons from the ringer's new value,
     * mirror the mode to the root setting, then persist. That way the saved ActiveMode reflects
     * what the system holds. If access was revoked since the click, it falls back to the access
     * dialog with code 10001.
     */
    public void setRingMode(){
        if (hasDndAccess()) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            updateButtonStates();
            SharedPreferences pref = getApplicationContext().getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            boolean isOOS = pref.getBoolean("OOS", false);
            // The OOS flag is read fresh on every call, so a checkbox change takes effect on the
            // next press. Normal mode writes three_Key_mode 3.
            if (isOOS)
                RootShell.su("settings put global three_Key_mode 3").exec();
            // Save the active mode to preferences.
            saveActiveMode();
        }
        else
            requestDndAccess(10001);
    }

    /**
     * Same sequence as setRingMode, for silent: it writes three_Key_mode 1 and re-requests with
     * code 10003.
     */
    public void setSilentMode(){
        if (hasDndAccess()) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            updateButtonStates();
            SharedPreferences pref = getApplicationContext().getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            boolean isOOS = pref.getBoolean("OOS", false);
            if (isOOS)
                RootShell.su("settings put global three_Key_mode 1").exec();
            // Save the active mode to preferences.
            saveActiveMode();
        }
        else
            requestDndAccess(10003);
    }

    /**
     * Same sequence as setRingMode, for vibrate: it writes three_Key_mode 2 and re-requests with
     * code 10002.
     */
    public void setVibrateMode(){
        if (hasDndAccess()) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            updateButtonStates();
            SharedPreferences pref = getApplicationContext().getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            boolean isOOS  = pref.getBoolean("OOS", false);
            if (isOOS)
                RootShell.su("settings put global three_Key_mode 2").exec();
            // Save the active mode to preferences.
            saveActiveMode();
        }
        else
            requestDndAccess(10002);
    }


    // this will update the active ringer mode preference in shared preferences variable "ActiveMode"
    public void saveActiveMode() {
        // Skips saving when audioManager has not been assigned yet by onCreate.
        if (audioManager == null)
            return;
        // get current ringer mode
        int activeMode = audioManager.getRingerMode();
        // Stores the raw AudioManager ringer constant, which the boot receiver switches on to
        // restore the mode. The value is read back from getRingerMode rather than taken from the
        // requested mode, so it records what actually took effect.
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ActiveMode", activeMode);
        // Save the changes.
        editor.commit();
        editor.apply();
    }

    /**
     * Highlights one mode button with its active drawable and resets the other two to
     * button_shape, based on the live ringer mode. For example, vibrate gives vibrateButton
     * button_active_vibrate and gives silent and ring button_shape. A ringer value outside the
     * three cases matches nothing and leaves the backgrounds as they were.
     */
    public void updateButtonStates(){
        int currentRingerMode = audioManager.getRingerMode();
        switch (currentRingerMode){
            case AudioManager.RINGER_MODE_NORMAL:
                silentButton.setBackground(getDrawable(R.drawable.button_shape));
                vibrateButton.setBackground(getDrawable(R.drawable.button_shape));
                ringButton.setBackground(getDrawable(R.drawable.button_active_ringer));
                break;
            case AudioManager.RINGER_MODE_SILENT:
                silentButton.setBackground(getDrawable(R.drawable.button_active_silent));
                vibrateButton.setBackground(getDrawable(R.drawable.button_shape));
                ringButton.setBackground(getDrawable(R.drawable.button_shape));
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                silentButton.setBackground(getDrawable(R.drawable.button_shape));
                vibrateButton.setBackground(getDrawable(R.drawable.button_active_vibrate));
                ringButton.setBackground(getDrawable(R.drawable.button_shape));
                break;
        }
    }


    /**
     * Runs when the access settings screen returns. resultCode is only logged; access is decided
     * by re-reading NotificationManager. For 10001 to 10003, the matching mode is applied only if
     * access is now granted. If access is still missing, nothing happens and no dialog is shown
     * again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("ResultCode", "ResultCode = " + resultCode + " - " + RESULT_OK);
        switch (requestCode) {
            // Code 100 shows a toast with the grant outcome and closes the activity when access is
            // still missing.
            case 100: // DND
                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                boolean isNotificationPolicyAccessGranted = notificationManager.isNotificationPolicyAccessGranted();
                if (!isNotificationPolicyAccessGranted) {
                    Toast.makeText(getApplicationContext(), "DND not granted", Toast.LENGTH_LONG).show();
                    MainActivity.this.finish();
                } else
                    Toast.makeText(getApplicationContext(), "DND granted", Toast.LENGTH_LONG).show();
                break;
            case 10001:
                if (hasDndAccess())
                    setRingMode();
                break;
            case 10002:
                if (hasDndAccess())
                    setVibrateMode();
                break;
            case 10003:
                if (hasDndAccess())
                    setSilentMode();
                break;
        }
    }

    /**
     * Only the OOS checkbox is handled. Checking it requires RootShell to report root. Without
     * root, the box is unchecked again and the method returns before any write, so the stored flag
     * keeps its old value. Unchecking stores false without a root check.
     */
    public void onCheckboxClicked(View view){
        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();
        int id = view.getId();
        SharedPreferences.Editor editor;
        // Check which checkbox was clicked
        if (id == R.id.oosCheck){
            if (checked){
                // Check for root access
                boolean isRooted = RootShell.isRootAvailable();
                if (isRooted){
                    editor = getApplicationContext().getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit();
                    editor.putBoolean("OOS", true); // true
                }
                else{
                    ((CheckBox) view).setChecked(false);
                    Toast.makeText(this, "Root permission required", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            else{
                editor = getApplicationContext().getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit();
                editor.putBoolean("OOS", false);
            }
            // Reached only through the two branches that assign editor, so editor is set here.
            editor.commit();
            editor.apply();
        }
    }

    /**
     * Refreshing when focus returns picks up ringer changes made elsewhere, for example after
     * coming back from the access settings or the notification shade.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus)
            updateButtonStates();
        super.onWindowFocusChanged(hasFocus);
    }
}
