/*
 * An Activity with no layout of its own that hosts a NoteLaunchFragment built from its launch
 * Intent's extras. It remembers the home-screen widget id it was started for. When it finishes, it
 * refreshes that widget's sticky-note and note-list views.
 */
package com.melsavo.wenote.note;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.widget.WidgetUtils;

public class NewNoteChecklistLauncherFragmentActivity
        extends AppCompatActivity
{

    /**
     * This keeps the invalid id unless onCreate finds a widget id in the Intent, and then finish
     * skips the widget refresh.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    public void finish()
    {
        // The refresh runs before super.finish, so it happens however the activity is closed
        // through finish().
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            WidgetUtils.updateStickyNoteAppWidget(appWidgetId);
            WidgetUtils.updateNoteListAppWidget(appWidgetId);
        }

        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The tag lookup finds the fragment the FragmentManager restored after recreation, so a
        // second one is not added.
        NoteLaunchFragment noteLaunchFragment = (NoteLaunchFragment) fragmentManager.findFragmentByTag("NEW_NOTE_CHECKLIST_LAUNCHER_FRAGMENT");
        if (noteLaunchFragment == null) {
            Bundle bundle = this.getIntent().getExtras();
            // The launch Intent must carry extras, because NoteLaunchFragment is built entirely
            // from them.
            ObjectUtils.check(bundle != null);
            noteLaunchFragment = NoteLaunchFragment.newInstance(bundle);

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The fragment is added with only a tag and no container, so it has no view in this
            // activity.
            fragmentTransaction.add(noteLaunchFragment, "NEW_NOTE_CHECKLIST_LAUNCHER_FRAGMENT");
            fragmentTransaction.commit();
        }
    }
}
