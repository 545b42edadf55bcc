/*
 * Hosts a TakePhotoLauncherFragment that is added without a container, by tag, and handed this
 * activity's intent extras as its arguments.
 */
package com.melsavo.wenote.widget;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class TakePhotoLauncherFragmentActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        FragmentManager manager = getSupportFragmentManager();
        TakePhotoLauncherFragment fragment = (TakePhotoLauncherFragment) manager.findFragmentByTag("TAKE_PHOTO_LAUNCHER_FRAGMENT");

        // After a configuration change the fragment manager restores the tagged fragment. A new
        // one is added only when none exists, so a second launcher is never created.
        if (fragment == null) {

            fragment = TakePhotoLauncherFragment.newInstance(getIntent().getExtras());

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(fragment, "TAKE_PHOTO_LAUNCHER_FRAGMENT");
            transaction.commit();
        }
    }
}
