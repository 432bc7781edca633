package com.bramevan.apps.soundprofile;

import android.content.Intent;
import android.os.Bundle;

import lib.BaseActivity;

/**
 * Forwards straight to MainActivity and finishes, so this screen doesn't stay on the back stack.
 */
public class LauncherFalseActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher_false);
        // start Main Activity
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        this.finish();
    }
}
