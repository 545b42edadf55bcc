/*
 * Opens one note, either from the launch arguments or built from a share intent, hands it to the
 * note editor activity, and applies that activity's result before finishing the host activity.
 * onCreate either sends share intents to the text or image handlers, or reads a parceled note or
 * note id from the arguments and loads the note through the view model. Those launch paths meet in
 * openNote. openNote finishes the activity on a null note, asks for the password on locked notes,
 * and otherwise starts the editor. Image imports run on the attachment executor and come back to
 * the main thread through the import view model's LiveData.
 */
package com.melsavo.wenote.note;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.FragmentType;
import com.melsavo.wenote.NewGenericFragmentActivity;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.attachment.AttachmentUtils;
import com.melsavo.wenote.attachment2.AttachmentViewModel;
import com.melsavo.wenote.model.Attachment;
import com.melsavo.wenote.model.NoteListViewModel2;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.Password;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.password.InputPasswordDialogType;
import com.melsavo.wenote.password.PasswordResultListener;
import com.melsavo.wenote.password.PasswordUtils;
import com.melsavo.wenote.password.SetupPasswordDialogFragment;
import com.melsavo.wenote.reminder.ReminderUtils;
import com.melsavo.wenote.repository.PasswordRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NoteLaunchFragment extends Fragment implements PasswordResultListener {

    /**
     * Set in onCreate from an argument flag that onCreate then raises itself. It is true only when
     * this fragment's arguments were already processed once, and openNote and handleShareIntent
     * then skip launching again.
     */
    private boolean launchedFromIntent;
    /**
     * When set, a first-time onCreate cancels the reminder notification keyed by the note id.
     */
    private boolean cancelNotification;
    private Note note;
    /**
     * Taken from the INTENT_EXTRA_ID argument, and replaced by the id of the parceled note when a
     * note is supplied.
     */
    private long noteId;

    private NoteListViewModel2 noteViewModel;
    private AttachmentViewModel importViewModel;
    /**
     * Assigned only on the id path in onCreate. NoteObserver detaches from it after the first
     * value.
     */
    private LiveData<Note> noteLiveData;
    private final NoteObserver noteObserver = new NoteObserver();
    private final ImportedNoteObserver importObserver = new ImportedNoteObserver();

    private class NoteObserver implements Observer<Note> {
        @Override
        public void onChanged(Note note) {
            // Detaching after the first value means any later emission never opens the editor a
            // second time.
            noteLiveData.removeObservers(NoteLaunchFragment.this);
            openNote(note);
        }
    }

    /**
     * Builds a new text note from the imported share data, using the user's selected colors and no
     * reminder, then opens it like any other note.
     */
    private class ImportedNoteObserver implements Observer<AttachmentViewModel.ShareData> {
        @Override
        public void onChanged(AttachmentViewModel.ShareData shareData) {
            Note note = new Note();
            note.setAttachments(shareData.attachments);
            PlainNote plainNote = note.getPlainNote();

            plainNote.setTitle(shareData.subject);
            plainNote.setBody(shareData.text);
            plainNote.setType(PlainNote.Type.Text);
            plainNote.setColorIndex(WeNoteOptions.getSelectedColorIndex());
            plainNote.setCustomColor(WeNoteOptions.getSelectedCustomColor());

            long timestamp = System.currentTimeMillis();
            plainNote.setCreatedTimestamp(timestamp);
            ReminderUtils.clearReminder(note);

            openNote(note);
        }
    }

    /**
     * Runs on the attachment executor. URIs that yield no image info are skipped, and when no
     * attachment can be built the imported file is deleted, so a failed item leaves no stray file.
     * With an empty URI list the share data still carries subject and text, so a note without
     * attachments opens.
     */
    private void importAttachments(
            String subject,
            String text,
            List<Uri> imageUris,
            Attachment.Type attachmentType) {
        List<Attachment> attachments = new ArrayList<>();
        for (Uri imageUri : imageUris) {
            AttachmentUtils.ImageInfo imageInfo =
                    AttachmentUtils.importImageFromUri(imageUri, attachments, getContext());
            if (imageInfo == null) {
                continue;
            }
            File file = imageInfo.file;
            Attachment attachment =
                    AttachmentUtils.createAttachment(
                            file, imageInfo.width, imageInfo.height, attachmentType);
            if (attachment == null) {
                file.delete();
                continue;
            }
            attachments.add(attachment);
        }
        AttachmentViewModel.ShareData shareData =
                AttachmentViewModel.ShareData.create(attachments, subject, text);
        // LiveData.setValue must run on the main thread, so the result is posted to the main
        // looper rather than set from the executor thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> importViewModel.getResult().setValue(shareData));
    }

    /**
     * Handles result code 3. The note must be neither trashed nor carry a trashed timestamp; it is
     * archived, unpinned and given a new sync time before saving.
     */
    private void archiveNote(Intent data) {
        Note note = data.getParcelableExtra("INTENT_EXTRA_NOTE");
        PlainNote plainNote = note.getPlainNote();

        ObjectUtils.check(!plainNote.isTrashed() && (plainNote.getTrashedTimestamp() == 0));
        plainNote.setArchived(true);
        plainNote.setPinned(false);
        plainNote.setSyncedTimestamp(System.currentTimeMillis());

        noteViewModel.updateNote(note);
    }

    /**
     * Handles result code 7. Unlike the other handlers, it checks nothing about the note's state
     * before deleting.
     */
    private void deleteNote(Intent data) {
        Note note = data.getParcelableExtra("INTENT_EXTRA_NOTE");
        noteViewModel.deleteNote(note);
    }

    /**
     * Both dialogs report back with tag 10, the only tag onPasswordEntered accepts. With no stored
     * password the setup dialog is shown; otherwise the input dialog opens in Edit mode.
     */
    private void showPasswordDialog(Note note, Password password) {
        if (password == null) {
            SetupPasswordDialogFragment fragment = SetupPasswordDialogFragment.newInstance(note);
            fragment.setTargetFragment(this, 10);
            fragment.show(getFragmentManager(), "SETUP_PASSWORD_DIALOG_FRAGMENT");
            ObjectUtils.trackScreen(getActivity(), "SetupPasswordDialogFragment");
        } else {
            PasswordUtils.showInputPasswordDialog(
                    password, InputPasswordDialogType.Edit, note, this, 10, getActivity());
        }
    }

    private void openNote(Note note) {
        // A null note, such as one delivered by NoteObserver, ends the launch by finishing the
        // activity. This check comes before the launchedFromIntent guard, so it applies on every
        // call.
        if (note == null) {
            getActivity().finish();
            return;
        }

        // A fragment whose arguments were already processed must not start the editor again.
        if (launchedFromIntent) {
            return;
        }

        // Locked notes wait for the stored password, read once, before the dialog choice is made.
        if (note.getPlainNote().isLocked()) {
            ObjectUtils.observeOnce(
                    PasswordRepository.INSTANCE.getPassword(), this, password -> showPasswordDialog(note, password));
        } else {
            startNoteActivity(note);
        }
    }

    /**
     * Handles result code 2. It requires a not-yet-trashed note, clears its reminder, and
     * refreshes the alarm only when the note has a valid id. One timestamp is reused so the
     * trashed and synced times match exactly.
     */
    private void trashNote(Intent data) {
        Note note = data.getParcelableExtra("INTENT_EXTRA_NOTE");
        PlainNote plainNote = note.getPlainNote();

        ObjectUtils.check(!plainNote.isTrashed() && (plainNote.getTrashedTimestamp() == 0));
        plainNote.setTrashed(true);

        ReminderUtils.clearReminder(note);
        if (ObjectUtils.hasValidNoteId(note)) {
            ReminderUtils.refreshReminderAlarm(note);
        }

        // A trashed note is left neither archived nor pinned.
        plainNote.setArchived(false);
        plainNote.setPinned(false);

        long timestamp = System.currentTimeMillis();
        plainNote.setTrashedTimestamp(timestamp);
        plainNote.setSyncedTimestamp(timestamp);

        noteViewModel.updateNote(note);
    }

    private void startNoteActivity(Note note) {
        ObjectUtils.check(note != null);

        FragmentType fragmentType;
        PlainNote plainNote = note.getPlainNote();
        // Trash takes precedence over archive, so a note flagged both trashed and archived opens
        // as Trash.
        if (plainNote.isTrashed()) {
            fragmentType = FragmentType.Trash;
        } else if (plainNote.isArchived()) {
            fragmentType = FragmentType.Archive;
        } else {
            fragmentType = FragmentType.Notes;
        }
        Intent intent =
                new Intent(getContext(), NewGenericFragmentActivity.class);
        intent.putExtra("INTENT_EXTRA_NOTE", note);
        // The cast selects the Parcelable overload of putExtra.
        intent.putExtra("INTENT_EXTRA_FRAGMENT_TYPE", (Parcelable) fragmentType);
        // Request code 1 is the only request whose result onActivityResult applies to the note.
        startActivityForResult(intent, 1);
    }

    /**
     * Handles RESULT_OK. The note must not be trashed, and only its sync timestamp changes before
     * it is saved.
     */
    private void syncNote(Intent data) {
        Note note = data.getParcelableExtra("INTENT_EXTRA_NOTE");
        PlainNote plainNote = note.getPlainNote();

        ObjectUtils.check(!plainNote.isTrashed() && (plainNote.getTrashedTimestamp() == 0));
        long timestamp = System.currentTimeMillis();

        note.getPlainNote().setSyncedTimestamp(timestamp);
        noteViewModel.updateNote(note);
    }

    /**
     * Handles result code 4. It requires the note to be archived, then clears that flag and stamps
     * the sync time.
     */
    private void unarchiveNote(Intent data) {
        Note note = data.getParcelableExtra("INTENT_EXTRA_NOTE");
        PlainNote plainNote = note.getPlainNote();

        ObjectUtils.check(plainNote.isArchived());
        plainNote.setArchived(false);
        plainNote.setSyncedTimestamp(System.currentTimeMillis());

        noteViewModel.updateNote(note);
    }

    /**
     * The bundle must be non-null because onCreate checks it, and onCreate writes its launch flag
     * back into this same bundle.
     */
    public static NoteLaunchFragment newInstance(Bundle b) {
        NoteLaunchFragment noteLaunchFragment = new NoteLaunchFragment();
        noteLaunchFragment.setArguments(b);
        return noteLaunchFragment;
    }

    /**
     * Observers are cleared before observing, so repeated calls never stack a second
     * ImportedNoteObserver.
     */
    private void handleSendImage(Intent intent) {
        importViewModel.getResult().removeObservers(this);
        importViewModel.getResult().observe(this, importObserver);

        String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);

        // With no subject, the text supplies it. For example, 100 characters of text give a
        // subject of its first 48 characters, line breaks included, while a 30-character subject
        // is kept whole.
        if (!ObjectUtils.isBlank(subject)) {
            int length = subject.length();
            int subIndex = Math.min(length, 48);
            subject = subject.substring(0, subIndex);
        } else if (!ObjectUtils.isBlank(text)) {
            int length = text.length();
            int subIndex = Math.min(length, 48);
            subject = text.substring(0, subIndex);
        }

        // Values that ObjectUtils.isBlank rejects are passed on as null rather than as blank
        // strings.
        if (ObjectUtils.isBlank(subject)) {
            subject = null;
        }
        if (ObjectUtils.isBlank(text)) {
            text = null;
        }

        // The single shared stream is wrapped in a list so both image paths go through
        // importAttachments.
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        List<Uri> uris = new ArrayList<>();
        uris.add(uri);

        String finalSubject = subject;
        String finalText = text;
        AttachmentUtils.getExecutor().submit(() -> importAttachments(finalSubject, finalText, uris, Attachment.Type.Image));
    }

    private void handleSendMultipleImages(Intent intent) {
        importViewModel.getResult().removeObservers(this);
        importViewModel.getResult().observe(this, importObserver);

        String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);

        if (!ObjectUtils.isBlank(subject)) {
            int length = subject.length();
            int subIndex = Math.min(length, 48);
            subject = subject.substring(0, subIndex);
        } else if (!ObjectUtils.isBlank(text)) {
            int length = text.length();
            int subIndex = Math.min(length, 48);
            subject = text.substring(0, subIndex);
        }

        if (ObjectUtils.isBlank(subject)) {
            subject = null;
        }
        if (ObjectUtils.isBlank(text)) {
            text = null;
        }

        // A missing stream list becomes empty, so the import still produces a note carrying only
        // the subject and text.
        List<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (uris == null) {
            uris = new ArrayList<>();
        }

        String finalSubject = subject;
        String finalText = text;
        List<Uri> finalUris = uris;
        AttachmentUtils.getExecutor().submit(() -> importAttachments(finalSubject, finalText, finalUris, Attachment.Type.Image));
    }

    private void handleSendText(Intent intent) {
        Note note = new Note();
        PlainNote plainNote = note.getPlainNote();

        String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);

        // Unlike the image paths, a title taken from the text is only the first line of its first
        // 48 characters. For example, text "Milk", a line break, then "Eggs" gives the title
        // "Milk", and the full text becomes the body.
        if (!ObjectUtils.isBlank(subject)) {
            int length = subject.length();
            int subIndex = Math.min(length, 48);
            subject = subject.substring(0, subIndex);
            plainNote.setTitle(subject);
        } else if (!ObjectUtils.isBlank(text)) {
            int length = text.length();
            int subIndex = Math.min(length, 48);
            // The split pattern accepts both LF and CRLF line endings.
            String[] lines = text.substring(0, subIndex).split("\\r?\\n");
            if (lines.length >= 1 && !ObjectUtils.isBlank(lines[0])) {
                plainNote.setTitle(lines[0]);
            }
        }

        if (!ObjectUtils.isBlank(text)) {
            plainNote.setBody(text);
        }

        plainNote.setType(PlainNote.Type.Text);
        plainNote.setColorIndex(WeNoteOptions.getSelectedColorIndex());
        plainNote.setCustomColor(WeNoteOptions.getSelectedCustomColor());

        long timestamp = System.currentTimeMillis();
        plainNote.setCreatedTimestamp(timestamp);

        ReminderUtils.clearReminder(note);
        openNote(note);
    }

    /**
     * Returns true for any SEND or SEND_MULTIPLE intent that has a MIME type, even one matching no
     * handler, so onCreate then skips the argument-based note path. A fragment whose arguments
     * were already processed, or one with saved state, returns true without importing again.
     */
    private boolean handleShareIntent(Bundle savedInstanceState) {
        Activity activity = getActivity();
        Intent intent = activity.getIntent();

        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {

            if (launchedFromIntent ||
                    (savedInstanceState != null)) {
                return true;
            }

            // For SEND only text/plain and image types are imported; for SEND_MULTIPLE only image
            // types.
            if ("text/plain".equals(type)) {
                handleSendText(intent);
            } else if (type.startsWith("image/")) {
                handleSendImage(intent);
            }

            return true;
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {

            if (launchedFromIntent ||
                    (savedInstanceState != null)) {
                return true;
            }

            if (type.startsWith("image/")) {
                handleSendMultipleImages(intent);
            }

            return true;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes go to the superclass. Under request 1, a result code matching no
        // branch changes nothing. In every case the host activity finishes afterwards.
        switch (requestCode) {
            case 1: {
                if (resultCode == Activity.RESULT_OK) {
                    syncNote(data);
                } else if (resultCode == 2) {
                    trashNote(data);
                } else if (resultCode == 4) {
                    unarchiveNote(data);
                } else if (resultCode == 3) {
                    archiveNote(data);
                } else if (resultCode == 7) {
                    deleteNote(data);
                }
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
        getActivity().finish();
    }

    @Override
    public void onPasswordEntered(int tag, Note note) {
        if (tag == 10) {
            startNoteActivity(note);
        } else {
            // Any tag other than the one the password dialogs use fails the check.
            ObjectUtils.check(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is retained, so a configuration change does not rerun onCreate and the
        // fields set here survive.
        setRetainInstance(true);
        Bundle b = getArguments();
        ObjectUtils.check(b != null);

        // Mark the arguments so that the launch intent is handled only once.
        launchedFromIntent = b.getBoolean("_INTENT_EXTRA_LAUNCHED", false);
        b.putBoolean("_INTENT_EXTRA_LAUNCHED", true);

        FragmentActivity activity = getActivity();
        // Both view models are scoped to the host activity, so any fragment of that activity gets
        // the same instances.
        noteViewModel = ViewModelProviders.of(activity).get(NoteListViewModel2.class);
        importViewModel = ViewModelProviders.of(activity).get(AttachmentViewModel.class);
        if (handleShareIntent(savedInstanceState)) {
            return;
        }

        // These arguments are read only when handleShareIntent handled no share intent.
        cancelNotification = b.getBoolean("INTENT_CANCEL_NOTIFICATION", false);
        note = b.getParcelable("INTENT_EXTRA_NOTE");
        noteId = b.getLong("INTENT_EXTRA_ID");

        if (note != null) {
            noteId = note.getPlainNote().getId();
        }

        // With restored state nothing reopens and no notification is cancelled. The int cast turns
        // the note id into the notification id.
        if (savedInstanceState == null) {
            if (cancelNotification) {
                ReminderUtils.cancelNotification((int) noteId);
            }

            if (note != null) {
                openNote(note);
            } else {
                noteLiveData = noteViewModel.getNoteLiveData(noteId);
                // Observers are cleared first, so NoteObserver is never registered twice on this
                // fragment.
                noteLiveData.removeObservers(this);
                noteLiveData.observe(this, noteObserver);
            }
        }
    }

    @Override
    public void onDismissedWithoutSuccess() {
        // The fragment may already be detached when the dialog is dismissed, so getActivity can
        // return null.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

}
