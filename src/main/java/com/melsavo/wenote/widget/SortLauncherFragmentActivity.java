/*
 * Lets the user pick a sort order for one note list widget: onCreate() reads the widget id and
 * current sort from the intent and shows a SortDialog of six choices unless one with its tag
 * exists. On selection the choice is written to the repository and the widget's config LiveData is
 * observed. Once that config reports this id with the chosen sort, the widget is refreshed and the
 * activity finishes. Dismissing the dialog also finishes the activity.
 */
package com.melsavo.wenote.widget;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;

import com.melsavo.wenote.SortInfo;
import com.melsavo.wenote.model.NoteListConfig;
import com.melsavo.wenote.note.sort.OnSortSelectedListener;
import com.melsavo.wenote.note.sort.SortDialog;
import com.melsavo.wenote.repository.NoteListConfigRepository;

public class SortLauncherFragmentActivity extends AppCompatActivity implements DialogInterface.OnDismissListener, OnSortSelectedListener
{
    private SortInfo sortInfo;
    private int appWidgetId;

    public SortLauncherFragmentActivity()
    {
        // Stays INVALID_APPWIDGET_ID until onCreate() reads the extra, which also falls back to
        // it.
        this.appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    }

    @Override
    public void onSortSelected(SortInfo sortInfo)
    {
        NoteListConfigRepository.INSTANCE.updateSortInfo(this.appWidgetId, sortInfo);

        LiveData<NoteListConfig> liveData = NoteListConfigRepository.INSTANCE.getConfigLiveByWidgetId(this.appWidgetId);
        // Dropping this activity's observers before adding one keeps repeated selections from
        // stacking observers.
        liveData.removeObservers(this);
        liveData.observe(this, config -> {
            if (config == null)
            {
                return;
            }

            // Waiting for a config that already holds the chosen sort keeps the widget from being
            // refreshed from an emission of the old row.
            if (config.getAppWidgetId() == this.appWidgetId && config.getSortInfo() == sortInfo)
            {
                WidgetUtils.updateNoteListAppWidget(this.appWidgetId);
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        sortInfo = intent.getParcelableExtra("INTENT_EXTRA_SELECTED_SORT_INFO");
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        FragmentManager fragmentManager = getSupportFragmentManager();
        SortDialog sortDialog = (SortDialog) fragmentManager.findFragmentByTag("SORT_INFO_DIALOG_FRAGMENT");
        if (sortDialog == null)
        {
            // Passed to the dialog in this order, with None last.
            SortInfo[] sortInfoList = new SortInfo[]
                    {
                            SortInfo.ModifiedTime,
                            SortInfo.CreatedTime,
                            SortInfo.Alphabet,
                            SortInfo.Color,
                            SortInfo.Reminder,
                            SortInfo.None
                    };

            sortDialog = SortDialog.newInstance(sortInfoList, sortInfo);
            sortDialog.show(fragmentManager, "SORT_INFO_DIALOG_FRAGMENT");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        finish();
    }
}
