/*
 * Screen that hosts ScreenSlidePagerFragment to page through a note's attachments, with a delete
 * action unless the intent asks for read-only mode. deletePressedOnce is kept across recreation
 * and decides what finish reports: after any delete, RESULT_OK with the remaining attachments
 * under INTENT_EXTRA_ATTACHMENTS; otherwise RESULT_CANCELED. Deleting the last attachment closes
 * the screen.
 */
package com.melsavo.wenote.attachment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.milo.postNotes.R;
import com.melsavo.wenote.model.Attachment;

import java.util.List;

public class ScreenSlidePagerActivity extends androidx.appcompat.app.AppCompatActivity
{
    private boolean deletePressedOnce = false;
    private ScreenSlidePagerFragment fragment;
    private boolean readOnly;

    private void setUpToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void deleteCurrentAttachment()
    {
        fragment.deleteCurrentAttachment();
        deletePressedOnce = true;
        // Closing as soon as nothing is left avoids showing an empty pager; finish then returns
        // the empty list.
        List<Attachment> attachments = fragment.getAttachments();
        if (attachments.isEmpty())
        {
            finish();
        }
    }

    public void setActivityTitle(String title)
    {
        setTitle(title);
    }

    @Override
    public void finish()
    {
        // The up button and the default back handling both end here, so the result is set before
        // the activity closes.
        if (deletePressedOnce)
        {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("INTENT_EXTRA_ATTACHMENTS", fragment.getAttachments());
            setResult(RESULT_OK, intent);
        }
        else
        {
            setResult(RESULT_CANCELED);
        }

        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_slide_pager_fragment_activity);
        setUpToolbar();

        // The extras must be present, because both the read-only flag and the fragment arguments
        // come from them.
        Bundle arguments = getIntent().getExtras();

        readOnly = arguments.getBoolean("INTENT_EXTRA_READONLY");

        // On first creation the fragment is added. After recreation the fragment manager has
        // already restored it, so it is looked up instead of added again, and the delete flag
        // comes back from saved state.
        if (savedInstanceState == null)
        {
            fragment = ScreenSlidePagerFragment.newInstance(arguments);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content, fragment);
            transaction.commit();
        }
        else
        {
            fragment = (ScreenSlidePagerFragment) getSupportFragmentManager().findFragmentById(R.id.content);
            deletePressedOnce = savedInstanceState.getBoolean("DELETE_PRESSED_ONCE_KEY");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // In read-only mode the menu stays empty, so action_delete can never be selected.
        if (!readOnly)
        {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.screen_slide_pager_menu, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id)
        {
            case R.id.action_delete:
            {
                deleteCurrentAttachment();
                return true;
            }
            case android.R.id.home:
            {
                finish();
                return true;
            }
            default:
            {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean("DELETE_PRESSED_ONCE_KEY", deletePressedOnce);
    }
}
