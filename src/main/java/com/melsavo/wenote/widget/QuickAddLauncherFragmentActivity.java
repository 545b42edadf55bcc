/*
 * Hosts the quick-add dialog fragment and creates and shows it only when none with its tag exists,
 * so a recreated activity keeps the restored dialog instead of stacking a second one. The dialog
 * receives the label extra, which is null when launched from the widget.
 */
package com.melsavo.wenote.widget;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

public class QuickAddLauncherFragmentActivity extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        QuickAddDialogFragment quickAddDialogFragment =
                (QuickAddDialogFragment) fragmentManager.findFragmentByTag("QUICK_ADD_DIALOG_FRAGMENT");
        if (quickAddDialogFragment == null)
        {
            Intent intent = getIntent();
            String label = intent.getStringExtra("INTENT_EXTRA_LABEL");
            quickAddDialogFragment = QuickAddDialogFragment.newInstance(label);
            quickAddDialogFragment.show(fragmentManager, "QUICK_ADD_DIALOG_FRAGMENT");
        }
    }
}
