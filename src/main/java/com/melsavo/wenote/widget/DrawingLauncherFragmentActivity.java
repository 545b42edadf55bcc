/*
 * Shows a launcher fragment with no view: it adds a LaunchDrawingFragment by tag, with no
 * container, built from the launching intent's extras. It looks up the tag first, so a fragment
 * the framework restores after recreation is reused rather than added a second time.
 */
package com.melsavo.wenote.widget;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class DrawingLauncherFragmentActivity extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FragmentManager supportFragmentManager = getSupportFragmentManager();

        LaunchDrawingFragment fragment = (LaunchDrawingFragment)supportFragmentManager.findFragmentByTag("DRAWING_LAUNCHER_FRAGMENT");
        // The fragment is null only on a fresh start, so exactly one launcher fragment is ever
        // attached.
        if (fragment == null)
        {
            Bundle extras = getIntent().getExtras();
            fragment = LaunchDrawingFragment.newInstance(extras);
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.add(fragment, "DRAWING_LAUNCHER_FRAGMENT");

            transaction.commit();
        }
    }
}
