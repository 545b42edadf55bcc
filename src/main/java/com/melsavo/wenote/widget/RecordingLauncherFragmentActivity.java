package com.melsavo.wenote.widget;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.o;
import androidx.fragment.app.C;
import androidx.fragment.app.m;

public class RecordingLauncherFragmentActivity extends o
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        m fragmentManager = r();
        RecordingLauncherFragment recordingLauncherFragment =
                (RecordingLauncherFragment) fragmentManager.a("RECORDING_LAUNCHER_FRAGMENT");

        // A fragment is added only when none comes back for RECORDING_LAUNCHER_FRAGMENT, so
        // recreation keeps a single one. All intent extras, including the label, become its input.
        if (recordingLauncherFragment == null)
        {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            recordingLauncherFragment = RecordingLauncherFragment.newInstance(extras);

            C transaction = fragmentManager.a();
            transaction.a(recordingLauncherFragment, "RECORDING_LAUNCHER_FRAGMENT");
            transaction.a();
        }
    }
}
