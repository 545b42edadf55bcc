/*
 * Shows the backups in a single-section RecyclerView and drives backup work through a
 * BackupViewModel scoped to the activity. onCreate obtains the view model, and onCreateView builds
 * the views, starts in a loading state, snapshots it and subscribes observers. Each backups
 * emission updates the section state, diffs the result against the last snapshot with
 * BackupDiffCallback, then takes a fresh snapshot. Delete and restore pass through confirmation
 * dialogs that call back through the listener interfaces. Export results are shared through an
 * ACTION_SEND chooser, and imports come from a file picker under request code 27.
 */
package com.melsavo.wenote.backup;

import androidx.core.util.Pair;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.DiffUtil;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.feedback.FeedbackUtils;
import com.melsavo.wenote.model.Backup;
import com.melsavo.wenote.model.BackupViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackupFragment
    extends Fragment
    implements
        DeleteBackupListener,
        RestoreBackupListener {

    /**
     * backups holds the latest emission. shownBackups, shownHasMore and shownState record what the
     * adapter currently displays and serve as the old side of the next diff.
     */
    private final List<Backup> backups = new ArrayList<>();
    private final List<Backup> shownBackups = new ArrayList<>();
    private final BackupsObserver backupsObserver = new BackupsObserver();

    private FrameLayout buttonFrame;
    private SectionedRecyclerViewAdapter adapter;
    private BackupAdapter loadState;
    private RecyclerView recyclerView;
    private Button backupNowButton;
    private boolean shownHasMore;
    private Section.State shownState;

    private BackupViewModel viewModel;

    public static BackupFragment newInstance() {
        BackupFragment backupFragment = new BackupFragment();
        return backupFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        ObjectUtils.trackScreen(getActivity(), "BackupFragment");
    }

    /**
     * While an operation is in progress, the activity's progress indicator is shown and both the
     * button and the list are disabled.
     */
    private void setInteractionEnabled(boolean inProgress) {
        if (inProgress) {
            getBackupActivity().setProgressVisible(true);
            backupNowButton.setEnabled(false);
            recyclerView.setEnabled(false);
        } else {
            getBackupActivity().setProgressVisible(false);
            backupNowButton.setEnabled(true);
            recyclerView.setEnabled(true);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                com.milo.postNotes.R.layout.backup_fragment,
                container,
                false);

        buttonFrame = rootView.findViewById(com.milo.postNotes.R.id.button_frame_layout);
        recyclerView = rootView.findViewById(com.milo.postNotes.R.id.recycler_view);
        backupNowButton = rootView.findViewById(com.milo.postNotes.R.id.backup_now_button);

        adapter = new SectionedRecyclerViewAdapter();
        loadState = new BackupAdapter(this);
        adapter.addSection(loadState);
        recyclerView.setAdapter(adapter);

        updateElevation();
        // Starting as LOADING without a header satisfies BackupDiffCallback's rule for an empty
        // list.
        loadState.setState(Section.State.LOADING);
        loadState.setHasHeader(false);
        backupNowButton.setVisibility(View.GONE);
        buttonFrame.setVisibility(View.GONE);
        ensureLinearLayoutManager();
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Recording the initial loading state lets the first emission diff away from the single
        // loading row.
        snapshotBackups();

        // Observers are tied to the fragment rather than to its view, so each one is removed
        // before re-observing to avoid duplicate registrations when the view is recreated.
        viewModel.getBackups().removeObservers(this);
        viewModel.getBackups().observe(this, backupsObserver);
        viewModel.getInProgress().removeObservers(this);
        viewModel.getInProgress().observe(this, this::setInteractionEnabled);
        viewModel.getMessage().removeObservers(this);
        viewModel.getMessage().observe(this, message -> getBackupActivity().showMessage(message));
        viewModel.getBackupResult().removeObservers(this);
        viewModel.getBackupResult().observe(this, this::shareBackup);

        setupBackupNowButton();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so viewModel is set by the time the observers are
        // attached. Activity scope shares one instance with anything else requesting
        // BackupViewModel from the same activity.
        viewModel = androidx.lifecycle.ViewModelProviders.of(getActivity()).get(BackupViewModel.class);
    }

    /**
     * Returns the live internal list, which the next emission clears and refills.
     */
    public List<Backup> getBackups() {
        return backups;
    }

    /**
     * loadState must be updated before the callback is built because the callback reads the new
     * header flag and state from it. The snapshot must come after dispatch so the next diff
     * compares against this list.
     */
    private void updateBackups(List<Backup> newBackups) {
        backups.clear();
        backups.addAll(newBackups);

        updateElevation();
        updateLoadState();
        showButtonFrame();
        updateEmptyState();
        ensureLinearLayoutManager();

        // The arguments are ordered new before old for each pair: lists, then header flags, then
        // states.
        BackupDiffCallback cb = new BackupDiffCallback(
                backups,
                shownBackups,
                loadState.hasHeader(),
                shownHasMore,
                loadState.getState(),
                shownState);
        DiffUtil.calculateDiff(cb)
                .dispatchUpdatesTo(adapter);
        snapshotBackups();
    }

    /**
     * A null backup tells the dialog to delete everything, which onDeleteBackup maps to
     * deleteAllBackups.
     */
    void showDeleteAllDialog() {
        DeleteBackupDialogFragment fragment
                = DeleteBackupDialogFragment.newInstance((Backup) null);
        // The target fragment lets the dialog call back into onDeleteBackup on this fragment.
        fragment.setTargetFragment(this, 0);
        fragment.show(getFragmentManager(), "CONFIRM_DELETE_BACKUP_DIALOG_FRAGMENT");
        ObjectUtils.trackScreen(getActivity(), "ConfirmDeleteBackupDialogFragment");
    }

    private BackupFragmentActivity getBackupActivity() {
        return (BackupFragmentActivity) getActivity();
    }

    public void confirmDeleteBackup(Backup backup) {
        // A non-null backup is required so that a single delete is never taken for delete-all.
        ObjectUtils.check(backup != null);

        DeleteBackupDialogFragment fragment
                = DeleteBackupDialogFragment.newInstance(backup);
        fragment.setTargetFragment(this, 0);
        fragment.show(getFragmentManager(), "CONFIRM_DELETE_BACKUP_DIALOG_FRAGMENT");
        ObjectUtils.trackScreen(getActivity(), "ConfirmDeleteBackupDialogFragment");
    }

    @Override
    public void onDeleteBackup(Backup backup) {
        if (backup == null) {
            viewModel.deleteAllBackups();
        } else {
            viewModel.deleteBackup(backup);
        }
    }

    public void confirmRestoreBackup(Backup backup) {
        ObjectUtils.check(backup != null);

        RestoreBackupDialogFragment fragment
                = RestoreBackupDialogFragment.newInstance(backup);
        fragment.setTargetFragment(this, 0);
        fragment.show(getFragmentManager(), "CONFIRM_RESTORE_BACKUP_DIALOG_FRAGMENT");
        ObjectUtils.trackScreen(getActivity(), "ConfirmRestoreBackupDialogFragment");
    }

    @Override
    public void onRestoreBackup(Backup backup) {
        BackupUtils.restoreBackupAsync(viewModel, backup);
    }

    public void exportBackup(Backup backup) {
        BackupUtils.exportBackupAsync(viewModel, backup);
    }

    /**
     * A null file in the result pair means there is nothing to share.
     */
    private void shareBackup(Pair<File, Backup> pair) {
        File zipFile = pair.first;
        Backup backup = pair.second;

        if (zipFile == null) {
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/zip");

        String address = FeedbackUtils.getAccountEmail();
        // A blank account email yields an empty recipient array instead of a blank address.
        if (ObjectUtils.isBlank(address)) {
            shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { });
        } else {
            shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
        }

        shareIntent.putExtra(
                Intent.EXTRA_SUBJECT, getString(
                        com.milo.postNotes.R.string.export_share_email_title,
                        zipFile.getName(),
                        ObjectUtils.formatDateTimeLong(backup.getTimestamp())));
        shareIntent.putExtra(Intent.EXTRA_TEXT, "");
        // A FileProvider content URI together with the read-permission flag lets the receiving app
        // open the zip.
        Uri imageUri = FileProvider.getUriForFile(
                getContext(),
                ObjectUtils.getProviderAuthority(),
                zipFile);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent chooser = Intent.createChooser(
                shareIntent,
                getString(com.milo.postNotes.R.string.export_destination));
        startActivity(chooser);
    }

    void launchFilePicker() {
        Intent myIntent = new Intent(Intent.ACTION_GET_CONTENT);
        myIntent.setType("application/zip");
        try {
            // Request code 27 identifies the picker's result in onActivityResult.
            startActivityForResult(myIntent, 27);
        } catch (ActivityNotFoundException e) {
            getBackupActivity().showMessage(e.getMessage());
            Log.e("BackupFragment", "", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 27: {
                // Cancelled picks are ignored, while an OK result carries the URI of the chosen
                // zip.
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }

                importBackup(intent.getData());
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    private void importBackup(Uri uri) {
        BackupUtils.importBackupAsync(viewModel, uri);
    }

    private void updateEmptyState() {
        // The menu visibility argument follows whether any backups exist.
        if (backups.isEmpty()) {
            getBackupActivity().setEmptyMenuVisible(false);
        } else {
            getBackupActivity().setEmptyMenuVisible(true);
        }
    }

    private void showButtonFrame() {
        backupNowButton.setVisibility(View.VISIBLE);
        buttonFrame.setVisibility(View.VISIBLE);
    }

    private void setupBackupNowButton() {
        backupNowButton.setOnClickListener(v -> startManualBackup());
    }

    private void startManualBackup() {
        BackupUtils.backupNowAsync(viewModel, Backup.Type.Manual);
    }

    private void updateElevation() {
        // View elevation is only available from Lollipop onward.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // The button frame lies flat over an empty list and is raised 4dp above a non-empty one.
        if (backups.isEmpty()) {
            buttonFrame.setElevation(0);
        } else {
            buttonFrame.setElevation(ObjectUtils.dpToPixelsInt(4.0F));
        }
    }

    /**
     * hasHeader becomes the diff's header flag, so it must be true exactly when the list is
     * non-empty and the state is LOADED. This keeps BackupDiffCallback's checks from throwing.
     */
    private void updateLoadState() {
        if (backups.isEmpty()) {
            loadState.setHasHeader(false);
        } else {
            loadState.setHasHeader(true);
        }

        if (backups.isEmpty()) {
            loadState.setState(Section.State.EMPTY);
        } else {
            loadState.setState(Section.State.LOADED);
        }
    }

    private Class getLayoutManagerClass() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return null;
        }
        return layoutManager.getClass();
    }

    private void ensureLinearLayoutManager() {
        // This returns early when no RecyclerView has been created yet.
        if (recyclerView == null) {
            return;
        }

        // The manager is replaced when it is absent or its class is not exactly
        // LinearLayoutManager, so a subclass is replaced too.
        if (!LinearLayoutManager.class.equals(getLayoutManagerClass())) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    private void snapshotBackups() {
        // shownBackups is a separate list, so clearing backups on the next update leaves the old
        // side of the diff intact.
        shownBackups.clear();
        shownBackups.addAll(Backup.copy(backups));
        shownHasMore = loadState.hasHeader();
        shownState = loadState.getState();
    }

    /**
     * Forwards each emitted list to updateBackups.
     */
    private class BackupsObserver implements androidx.lifecycle.Observer<List<Backup>> {
        @Override
        public void onChanged(List<Backup> backups) {
            updateBackups(backups);
        }
    }
}
