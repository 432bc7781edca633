package lib;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Holds the app's default night mode and hands it to AppCompat. -1 is AppCompat's follow-system.
 */
public class AppDelegate {
    public static int defaultNightMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;

    public static void applyDefaultNightMode() {
        AppCompatDelegate.setDefaultNightMode(defaultNightMode);
    }
}
