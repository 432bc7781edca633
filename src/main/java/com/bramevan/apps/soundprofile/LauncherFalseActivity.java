/*
 * Trampoline screen: it inflates its layout, starts MainActivity through the application context,
 * and then finishes itself so it does not stay on the back stack.
 */
package com.bramevan.apps.soundprofile;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class LauncherFalseActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher_false);
        // start Main Activity
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        this.finish();
    }
}
