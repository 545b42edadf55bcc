/*
 * Adds the headless RecordingLauncherFragment under a fixed tag, passing it every extra of the
 * starting intent, label included. The tag lookup makes a recreated activity reuse the fragment
 * the manager restored instead of adding another.
 */
package com.melsavo.wenote.widget;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

public class RecordingLauncherFragmentActivity extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        RecordingLauncherFragment recordingLauncherFragment =
                (RecordingLauncherFragment) fragmentManager.findFragmentByTag("RECORDING_LAUNCHER_FRAGMENT");

        if (recordingLauncherFragment == null)
        {
            Intent intent = getIntent();
            // getExtras() returns null when the intent has no extras, and that null is passed
            // through to newInstance().
            Bundle extras = intent.getExtras();
            recordingLauncherFragment = RecordingLauncherFragment.newInstance(extras);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(recordingLauncherFragment, "RECORDING_LAUNCHER_FRAGMENT");
            transaction.commit();
        }
    }
}
