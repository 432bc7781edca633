/*
 * Shows the permission layout with the support action bar hidden. It adds no other behavior.
 */
package com.bramevan.apps.soundprofile;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class PermissionActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        // hide the action bar
        getSupportActionBar().hide();
    }
}
