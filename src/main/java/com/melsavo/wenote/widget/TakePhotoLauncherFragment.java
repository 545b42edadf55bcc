/*
 * Launches the camera for a photo and turns the capture into a new text note that holds it as an
 * attachment. onCreate reads the label and a launched marker from the arguments, subscribes
 * attachmentObserver to the activity-scoped AttachmentViewModel result, and calls launchCamera
 * only on a fresh start. onActivityResult either finishes the activity or submits
 * handleRequestTakePhoto to the AttachmentUtils executor. That method posts an Attachment to the
 * view model's LiveData on the UI thread, and the observer then opens
 * NewNoteChecklistLauncherFragmentActivity. On API 19 and below, read access to the camera image
 * Uri is granted before launch and revoked after the import or a cancel.
 */
package com.melsavo.wenote.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.milo.postNotes.R;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.UserDataDirectory;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.attachment.AttachmentUtils;
import com.melsavo.wenote.attachment.AttachmentPair;
import com.melsavo.wenote.attachment.AttachmentViewModel;
import com.melsavo.wenote.model.Attachment;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.note.NewNoteChecklistLauncherFragmentActivity;
import com.melsavo.wenote.reminder.ReminderUtils;
import com.melsavo.wenote.ui.ThemeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;

public class TakePhotoLauncherFragment extends Fragment
{
    /**
     * Matched in onActivityResult(int, int, Intent); any other request code goes to super.onActivityResult.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 5;

    /**
     * Label taken from the arguments and copied into the PlainNote of the note that is built.
     */
    private String label;
    /**
     * True when the argument Bundle already carried the launched marker, meaning an earlier
     * creation with the same Bundle has started the camera; it blocks a second launch.
     */
    private boolean launched;
    /**
     * Built once in the constructor, so the removeObservers/observe pair in onCreate re-registers
     * this same instance.
     */
    private final CapturedAttachmentObserver attachmentObserver;
    /**
     * Scoped to the host activity, so the pending import futures and the result LiveData outlive
     * this fragment.
     */
    private AttachmentViewModel viewModel;

    public TakePhotoLauncherFragment()
    {
        attachmentObserver = new CapturedAttachmentObserver();
    }

    /**
     * Runs on the AttachmentUtils executor, never on the UI thread. A null result means the
     * capture could not be imported, so nothing is added.
     */
    private void handleRequestTakePhoto()
    {
        try
        {
            AttachmentUtils.ImageInfo result = AttachmentUtils.importCameraImage(Collections.emptyList());
            if (result == null)
            {
                ObjectUtils.showShortToast(R.string.invalid_image);
                ThemeUtils.finishActivityOnUiThread(this);
                return;
            }

            addCapturedAttachment(result.file, result.width, result.height, Attachment.Type.Photo);
            // Set only after an attachment was added.
            WeNoteOptions.setShouldDeleteOrphanAttachments(true);

            ObjectUtils.logEvent("TakePhotoLauncherFragment", "handleRequestTakePhoto", null);
        }
        finally
        {
            // Placed in finally so the revoke runs whether the import succeeds, returns early, or
            // throws, matching the grant made in launchCamera.
            if (Build.VERSION.SDK_INT <= 19)
            {
                getContext().revokeUriPermission(AttachmentUtils.getCameraImageUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
    }

    private void takePhotoInBackground()
    {
        // The future is kept so that launchCamera and onActivityResult can tell whether an import
        // is still reading the capture.
        Future<?> future = AttachmentUtils.getExecutor().submit(this::handleRequestTakePhoto);
        viewModel.addFuture(future);
        // Drops finished futures so the list does not grow with each capture.
        viewModel.removeDoneFutures();
    }

    private void launchCamera()
    {
        // A running import still reads from the camera directory, which the steps below clear, so
        // launching is refused until every future is done.
        if (!viewModel.allFuturesDone())
        {
            ObjectUtils.showShortToast(R.string.system_busy);
            return;
        }

        if (!ObjectUtils.hasExternalStorage())
        {
            ObjectUtils.showShortToast(R.string.take_photo_failed);
            return;
        }

        {
            // The camera directory is emptied and recreated so the new capture lands in a fresh
            // location.
            String cameraDir = UserDataDirectory.Camera.get();
            ObjectUtils.deleteRecursivelyPath(cameraDir, false);
            ObjectUtils.ensureDirectoryPath(cameraDir);
        }

        Uri cameraImageUri = AttachmentUtils.getCameraImageUri();
        if (cameraImageUri == null)
        {
            ObjectUtils.showShortToast(R.string.take_photo_failed);
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        // setFlags replaces any flags already on the intent rather than adding to them.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // On API 19 and below, each activity that can handle the capture intent gets explicit read
        // access to the output Uri; the revoke happens in handleRequestTakePhoto or
        // onActivityResult.
        if (Build.VERSION.SDK_INT <= 19)
        {
            Context context = getContext();
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList)
            {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, cameraImageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }

        startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
    }

    /**
     * Runs on the UI thread whenever the shared result LiveData gets a value, and builds a note
     * around the single captured attachment.
     */
    private final class CapturedAttachmentObserver implements Observer<AttachmentPair>
    {
        @Override
        public void onChanged(AttachmentPair capturedAttachment)
        {
            Intent intent = new Intent(getActivity(), NewNoteChecklistLauncherFragmentActivity.class);

            Note note = new Note();
            List<Attachment> attachments = new ArrayList<>();
            attachments.add(capturedAttachment.attachment);
            note.setAttachments(attachments);

            PlainNote plainNote = note.getPlainNote();
            plainNote.setLabel(label);
            plainNote.setType(PlainNote.Type.Text);
            plainNote.setColorIndex(WeNoteOptions.getSelectedColorIndex());
            plainNote.setCustomColor(WeNoteOptions.getSelectedCustomColor());
            plainNote.setCreatedTimestamp(System.currentTimeMillis());

            // The new note starts without any reminder.
            ReminderUtils.clearReminder(note);

            intent.putExtra("INTENT_EXTRA_NOTE", note);
            getActivity().startActivity(intent);
            // Finishing here leaves only the note screen after the capture.
            getActivity().finish();
        }
    }

    private void addCapturedAttachment(File file, int width, int height, Attachment.Type type)
    {
        // A null attachment deletes the captured file and finishes the activity, so no note is
        // opened.
        Attachment attachment = AttachmentUtils.createAttachment(file, width, height, type);
        if (attachment == null)
        {
            file.delete();
            ThemeUtils.finishActivityOnUiThread(this);
            return;
        }

        final MutableLiveData<AttachmentPair> resultLiveData = viewModel.getResultLiveData();
        // This method runs on the executor thread, and LiveData.setValue must be called on the
        // main thread, so the set is posted there.
        ThemeUtils.runOnUiThread(() -> resultLiveData.setValue(AttachmentPair.of(attachment, null)));
    }

    /**
     * A null args is replaced with an empty Bundle because onCreate reads from and writes into the
     * arguments.
     */
    public static TakePhotoLauncherFragment newInstance(Bundle args)
    {
        TakePhotoLauncherFragment result = new TakePhotoLauncherFragment();
        if (args == null)
        {
            result.setArguments(new Bundle());
        }
        else
        {
            result.setArguments(args);
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        switch (requestCode)
        {
        case REQUEST_CODE_TAKE_PHOTO:
            if (resultCode == Activity.RESULT_OK)
            {
                takePhotoInBackground();
            }
            else
            {
                if (Build.VERSION.SDK_INT <= 19)
                {
                    // The revoke is skipped while an import is pending, because that import's
                    // finally block revokes it when done.
                    if (viewModel.allFuturesDone())
                    {
                        getContext().revokeUriPermission(AttachmentUtils.getCameraImageUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                getActivity().finish();
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, intent);
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A retained instance keeps label, launched and the observer across configuration changes.
        setRetainInstance(true);

        Bundle args = getArguments();
        label = args.getString("INTENT_EXTRA_LABEL");
        launched = args.getBoolean("_INTENT_EXTRA_LAUNCHED", false);
        // The marker is written back into the argument Bundle, so a later creation with the same
        // arguments reads launched as true.
        args.putBoolean("_INTENT_EXTRA_LAUNCHED", true);

        viewModel = ViewModelProviders.of(getActivity()).get(AttachmentViewModel.class);
        // Removing first avoids a second registration when onCreate runs again for the same owner.
        viewModel.getResultLiveData().removeObservers(this);
        viewModel.getResultLiveData().observe(this, attachmentObserver);

        // The camera starts only on a fresh creation with no saved state and no earlier launch.
        if (savedInstanceState == null)
        {
            if (launched == false)
            {
                launchCamera();
            }
        }
    }

}
