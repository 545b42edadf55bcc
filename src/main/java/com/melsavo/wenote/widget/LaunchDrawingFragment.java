/*
 * Starts the drawing activity once and saves the returned bitmap bytes as a Drawing attachment on
 * a background executor. The attachment is posted through the activity-scoped
 * AttachmentViewModel's result LiveData. The observer registered in onCreate() then opens the
 * new-note activity with a text note holding that attachment and finishes the host. A flag in the
 * arguments, together with the retained instance, keeps a recreated fragment from starting the
 * drawing activity again.
 */
package com.melsavo.wenote.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.divyanshu.draw.activity.DrawingActivity;
import com.milo.postNotes.R;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.attachment.AttachmentPair;
import com.melsavo.wenote.attachment.AttachmentUtils;
import com.melsavo.wenote.attachment.AttachmentViewModel;
import com.melsavo.wenote.model.Attachment;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.note.NewNoteChecklistLauncherFragmentActivity;
import com.melsavo.wenote.reminder.ReminderUtils;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.ui.ThemeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;

public class LaunchDrawingFragment extends Fragment
{
    /**
     * This request code is matched in onActivityResult() to pick out the drawing result.
     */
    private static final int REQUEST_DRAW=18;

    private final DrawingResultObserver resultObserver = new DrawingResultObserver();

    /**
     * Read from the arguments in onCreate() and set on the note the observer builds; it may be
     * null, as the quick-add widget passes no label.
     */
    private String label;
    /**
     * True when the arguments already carried the launched flag, meaning an earlier creation of
     * this fragment started the drawing activity.
     */
    private boolean launched;
    private AttachmentViewModel viewModel;

    private void launchDrawingActivity()
    {
        startActivityForResult(new Intent(getContext(), DrawingActivity.class), REQUEST_DRAW);
    }

    /**
     * Runs on the executor thread. A null attachment deletes the file and finishes the host;
     * otherwise setValue is posted to the UI thread, as LiveData requires. The only caller passes
     * a null label, and the observer uses the label field instead.
     */
    private void saveDrawingAttachment(
            File file,
            int width,
            int height,
            Attachment.Type type,
            String label)
    {
        Attachment attachment = AttachmentUtils.createAttachment(
                file, width, height, type);
        if (attachment == null)
        {
            file.delete();
            ThemeUtils.finishActivityOnUiThread(this);
            return;
        }

        MutableLiveData<AttachmentPair> resultLiveData = viewModel.getResultLiveData();
        ThemeUtils.runOnUiThread(() -> resultLiveData.setValue(AttachmentPair.of(attachment, label)));
    }

    private void handleDrawingBytes(byte[] bytes)
    {
        // A null ImageInfo ends the flow with the invalid-image toast and finishes the host
        // without saving anything.
        AttachmentUtils.ImageInfo imageInfo = AttachmentUtils.saveImageBytes(bytes, Collections.emptyList());
        if (imageInfo == null)
        {
            ObjectUtils.showShortToast(R.string.invalid_image);
            ThemeUtils.finishActivityOnUiThread(this);
            return;
        }

        saveDrawingAttachment(imageInfo.file, imageInfo.width, imageInfo.height, Attachment.Type.Drawing, null);

        // Reached even when saveDrawingAttachment returned early for a null attachment, since that
        // return leaves only the inner method.
        WeNoteOptions.setShouldDeleteOrphanAttachments(true);
        ObjectUtils.logEvent("DrawingLauncherFragment", "handleRequestDrawing", null);
    }

    private void submitDrawingBytes(byte[] bytes)
    {
        // The save work runs off the UI thread; its Future is recorded in the view model, which is
        // then asked to drop finished ones.
        Future<?> future = AttachmentUtils.getExecutor().submit(() -> handleDrawingBytes(bytes));
        viewModel.addFuture(future);
        viewModel.removeDoneFutures();
    }

    public static LaunchDrawingFragment newInstance(@Nullable Bundle extras)
    {
        LaunchDrawingFragment result = new LaunchDrawingFragment();
        // Null extras become an empty Bundle, so the label and launched-flag reads in onCreate() always
        // have a Bundle.
        if (extras == null)
        {
            result.setArguments(new Bundle());
        } else
        {
            result.setArguments(extras);
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case REQUEST_DRAW:
                // Any result other than RESULT_OK, such as a cancel, ends with getActivity().finish() and no
                // note.
                if (resultCode == Activity.RESULT_OK)
                {
                    submitDrawingBytes(data.getByteArrayExtra("INTENT_EXTRA_BITMAP"));
                } else
                {
                    getActivity().finish();
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        Bundle arguments= getArguments();
        label =arguments.getString("INTENT_EXTRA_LABEL");

        // Reads the flag, then writes true back into the same arguments Bundle; a fragment
        // recreated from saved state gets those arguments back, reads true, and does not start a
        // second drawing activity.
        this.launched =arguments.getBoolean("_INTENT_EXTRA_LAUNCHED", false);
        arguments.putBoolean("_INTENT_EXTRA_LAUNCHED", true);

        viewModel = ViewModelProviders.of(getActivity()).get(AttachmentViewModel.class);
        viewModel.getResultLiveData().removeObservers(this);
        viewModel.getResultLiveData().observe(this, this.resultObserver);

        // Launching happens only on a first creation: savedInstanceState is null and no earlier
        // creation set the flag.
        if (savedInstanceState == null && !this.launched)
        {
            launchDrawingActivity();
        }
    }

    private final class DrawingResultObserver implements Observer<AttachmentPair>
    {
        DrawingResultObserver()
        {
        }

        @Override
        public void onChanged(AttachmentPair attachmentPair)
        {
            Intent intent = new Intent(getActivity(), NewNoteChecklistLauncherFragmentActivity.class);

            Note note = new Note();

            List<Attachment> list = new ArrayList<>();
            list.add(attachmentPair.attachment);
            note.setAttachments(list);

            PlainNote plainNote = note.getPlainNote();
            plainNote.setLabel(label);
            plainNote.setType(PlainNote.Type.Text);
            plainNote.setColorIndex(WeNoteOptions.getSelectedColorIndex());
            plainNote.setCustomColor(WeNoteOptions.getSelectedCustomColor());
            plainNote.setCreatedTimestamp(System.currentTimeMillis());
            ReminderUtils.clearReminder(note);

            intent.putExtra("INTENT_EXTRA_NOTE", note);

            getActivity().startActivity(intent);
            getActivity().finish();
        }
    }
}
