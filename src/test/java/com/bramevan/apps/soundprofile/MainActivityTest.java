/*
 * Drives MainActivity through its buttons, dialog and activity results against the state
 * AppTestCase prepares. With Do Not Disturb access granted, a mode button changes the ringer, the
 * highlighted background and the saved ActiveMode at once. Without access, a dialog leads to the
 * access settings screen, using a request code per button. The OOS preference decides whether a
 * mode is also written to three_Key_mode through the root shell, which threeKeyMode reads back.
 */
package com.bramevan.apps.soundprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestCase {

    private MainActivity start() {
        // setup runs the full lifecycle, so views are bound and the initial state is shown before
        // the test acts.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static int backgroundOf(View view) {
        // Highlight is compared by the resource id the background drawable was created from, e.g.
        // R.drawable.button_shape for an unselected button.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static void clickDialogButton(int which) {
        // Idling the main looper lets the click's handlers finish before the test checks their
        // effects.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * In every call here exactly one argument is an active drawable and the other two are
     * button_shape.
     */
    private static void assertHighlight(MainActivity activity, int ring, int vibrate, int silent) {
        assertEquals(ring, backgroundOf(activity.ringButton));
        assertEquals(vibrate, backgroundOf(activity.vibrateButton));
        assertEquals(silent, backgroundOf(activity.silentButton));
    }

    @Test
    public void showsCurrentStateAndRefreshesOnFocus() {
        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        preferences.edit().putBoolean("OOS", true).commit();
        // Night mode is set to NO before start, so the later assertion shows that starting the
        // activity resets it to follow the system.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        MainActivity activity = start();

        assertNotNull(activity.getSupportActionBar());
        assertHighlight(activity, R.drawable.button_shape, R.drawable.button_active_vibrate, R.drawable.button_shape);
        assertTrue(((CheckBox) activity.findViewById(R.id.oosCheck)).isChecked());
        assertEquals("Version: 12", ((TextView) activity.findViewById(R.id.note)).getText().toString());
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());

        // The ringer is changed outside the activity. Giving it focus then shows that
        // onWindowFocusChanged rereads the mode and moves the highlight.
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        activity.onWindowFocusChanged(true);
        assertHighlight(activity, R.drawable.button_active_ringer, R.drawable.button_shape, R.drawable.button_shape);
    }

    @Test
    public void modeButtonsWithAccessSetRingerHighlightAndSave() throws Exception {
        setDndAccess(true);
        MainActivity activity = start();

        // The order silent, vibrate, ring moves away from the previous mode on every click, so
        // each step must change both the ringer and the saved value.
        activity.silentButton.performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audioManager.getRingerMode());
        assertHighlight(activity, R.drawable.button_shape, R.drawable.button_shape, R.drawable.button_active_silent);
        assertEquals(AudioManager.RINGER_MODE_SILENT, preferences.getInt("ActiveMode", -1));

        activity.vibrateButton.performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audioManager.getRingerMode());
        assertHighlight(activity, R.drawable.button_shape, R.drawable.button_active_vibrate, R.drawable.button_shape);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, preferences.getInt("ActiveMode", -1));

        activity.ringButton.performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.getRingerMode());
        assertHighlight(activity, R.drawable.button_active_ringer, R.drawable.button_shape, R.drawable.button_shape);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, preferences.getInt("ActiveMode", -1));
        // OOS is off: nothing is written through the root shell
        assertEquals("none", threeKeyMode());
    }

    @Test
    public void withOosEachModeWritesThreeKeyValueAsRoot() throws Exception {
        setDndAccess(true);
        preferences.edit().putBoolean("OOS", true).commit();
        MainActivity activity = start();

        // Expected mapping: ring writes 3, vibrate 2 and silent 1. The tile and boot tests use the
        // same values.
        activity.ringButton.performClick();
        assertEquals("3", threeKeyMode());
        activity.vibrateButton.performClick();
        assertEquals("2", threeKeyMode());
        activity.silentButton.performClick();
        assertEquals("1", threeKeyMode());
    }

    @Test
    public void withoutAccessDialogOkOpensAccessSettingsWithTheButtonsCode() {
        // No access is granted here, so every click goes through the dialog instead of changing
        // the ringer.
        MainActivity activity = start();
        View[] buttons = {activity.ringButton, activity.vibrateButton, activity.silentButton};
        // Index i follows ring, vibrate, silent, so the expected request codes are 10001, 10002
        // and 10003.
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The message is why_dnd and app_name joined by one space.
            assertEquals(app.getString(R.string.why_dnd) + " " + app.getString(R.string.app_name),
                    shadowOf(dialog).getMessage().toString());
            assertEquals(app.getString(R.string.dialog_title), shadowOf(dialog).getTitle().toString());
            assertEquals(app.getString(R.string.cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);

            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, request.intent.getAction());
            assertEquals(10001 + i, request.requestCode);
        }
        // None of the three confirmations changed the ringer, which stays normal.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.getRingerMode());
    }

    @Test
    public void cancellingOrDismissingTheDialogClosesTheScreen() {
        MainActivity activity = start();
        activity.vibrateButton.performClick();
        // Negative button: the activity finishes rather than staying open without access.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());

        // A fresh activity covers the other path, cancelling the dialog without any button, which
        // must also finish it.
        MainActivity other = start();
        other.vibrateButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // Runs the main looper so the cancel handling has happened before isFinishing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(other.isFinishing());
    }

    @Test
    public void returningFromAccessSettingsAppliesTheChosenModeOnlyWithAccess() {
        MainActivity activity = start();
        activity.silentButton.performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The exact request intent is kept so that receiveResult can match it to the request code
        // the activity used for silent.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;

        // A result that arrives while access is still withheld leaves the ringer normal.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.getRingerMode());

        setDndAccess(true);
        // Once access exists, the same cancelled result applies silent, so the outcome follows
        // access, not the result code.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audioManager.getRingerMode());
        assertEquals(AudioManager.RINGER_MODE_SILENT, preferences.getInt("ActiveMode", -1));
    }

    @Test
    public void dndResultCodeToastsAndClosesWhenNotGranted() {
        MainActivity activity = start();
        // Code 100 is passed directly, apart from the 10001 to 10003 button codes. Without access
        // it toasts "DND not granted" and finishes.
        activity.onActivityResult(100, Activity.RESULT_CANCELED, null);
        assertEquals("DND not granted", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        setDndAccess(true);
        MainActivity granted = start();
        // With access, the same code toasts "DND granted" and keeps the screen open.
        granted.onActivityResult(100, Activity.RESULT_OK, null);
        assertEquals("DND granted", ShadowToast.getTextOfLatestToast());
        assertFalse(granted.isFinishing());
    }

    @Test
    public void oosBoxWithRootStoresTrueAndUncheckingStoresFalse() {
        MainActivity activity = start();
        // Checking the box stores OOS true only because su answers in this run; WithoutRootTest
        // covers the refused case.
        activity.oosCheckBox.performClick();
        assertTrue(activity.oosCheckBox.isChecked());
        assertTrue(preferences.getBoolean("OOS", false));

        activity.oosCheckBox.performClick();
        // Reading with default true proves false was actually written, not merely left absent.
        assertFalse(preferences.getBoolean("OOS", true));
    }

    @Test
    public void linksOpenTelegramAndPlayStore() {
        MainActivity activity = start();
        // Each link click starts an ACTION_VIEW intent, taken in order from the shadow's queue of
        // started activities.
        activity.telegramButton.performClick();
        Intent telegram = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, telegram.getAction());
        assertEquals(Uri.parse("https://telegram.me/samplestudio"), telegram.getData());

        activity.playStoreButton.performClick();
        Intent playStore = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, playStore.getAction());
        assertEquals(Uri.parse("market://details?id=com.bramevan.apps.soundprofile"), playStore.getData());
    }
}
