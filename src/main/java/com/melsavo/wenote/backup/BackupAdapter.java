/*
 * Renders the fragment's backup list as one section of a sectioned RecyclerView. The section has a
 * header with the total size of all backups, one card per backup, and an empty view. Each card
 * shows the backup's date, note count, type label and readable size. Items are read by position
 * straight from fragment.getBackups(), so the adapter keeps no copy of the list. Tapping a card
 * opens a context menu whose entries hand the bound backup back to the fragment (restore, delete,
 * export) or start the backup viewer activity.
 */
package com.melsavo.wenote.backup;

import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.WeNoteApplication;
import com.melsavo.wenote.model.Backup;
import com.melsavo.wenote.ui.ThemeUtils;

import java.text.DecimalFormat;

public class BackupAdapter extends Section {

    /**
     * Static because it runs inside the super(...) call, before the instance exists; it wires the
     * item, header, loading and empty layouts into the section.
     */
    private static SectionParameters buildSections() {
        SectionParameters.Builder builder = SectionParameters.builder();
        builder.itemResourceId(R.layout.backup_item_section);
        builder.headerResourceId(R.layout.backup_header_section);
        builder.loadingResourceId(R.layout.backup_loading_section);
        builder.emptyResourceId(R.layout.backup_empty_section);
        return builder.build();
    }

    /**
     * Each thread gets its own DecimalFormat, since DecimalFormat is not synchronized; this one
     * formats megabyte values and wholeFormat formats byte and kilobyte values.
     */
    private final ThreadLocal<DecimalFormat> decimalFormat = new DecimalFormatThreadLocal(this);
    private final ThreadLocal<DecimalFormat> wholeFormat = new WholeNumberFormat(this);
    private final BackupFragment fragment;
    /**
     * The header recomputes totalSize whenever the backup count differs from lastCount; the
     * starting -1 can never equal a list size, so the first header bind always sums.
     */
    private volatile int lastCount = -1;
    private volatile long totalSize = -1;

    public BackupAdapter(BackupFragment fragment) {
        super(buildSections());
        this.fragment = fragment;
    }

    /**
     * Manual maps to its own label and any other value is passed to ObjectUtils.check as not being
     * Auto before the auto label is returned.
     */
    private int typeLabelResId(Backup.Type type) {
        if (type == Backup.Type.Manual) {
            return R.string.manual_backup;
        }
        ObjectUtils.check(type == Backup.Type.Auto);
        return R.string.auto_backup;
    }

    /**
     * Divides by 1024 until the value is below 1024 or the MB suffix is reached, then picks a
     * format by unit. For example, 5000 bytes becomes 4.88 at kB and prints as "5 kB" through the
     * "0" pattern. Values of a gigabyte or more stay in MB, such as 2048 MB.
     */
    private String formatByteSize(long sizeBtyes) {
        double sizeScaled = sizeBtyes;
        String sizeSuffix[] = {"B", "kB", "MB"};
        int scaleIndex = 0;

        // The bound on scaleIndex keeps the index inside sizeSuffix however large the input is;
        // zero or negative sizes skip the loop and print in bytes.
        while (scaleIndex < sizeSuffix.length - 1 && sizeScaled >= 1024) {
            sizeScaled = sizeScaled / 1024;
            scaleIndex += 1;
        }
        String value;
        if (scaleIndex == sizeSuffix.length - 1) {
            value = decimalFormat.get().format(sizeScaled);
        } else {
            value = wholeFormat.get().format(sizeScaled);
        }
        return value + " " + sizeSuffix[scaleIndex];
    }

    @Override
    public int getContentItemsTotal() {
        return this.fragment.getBackups().size();
    }

    @Override
    public RecyclerView.ViewHolder getEmptyViewHolder(View view) {
        return new EmptyViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        Backup backup = this.fragment.getBackups().get(position);
        // Holders are recycled, so the tag is reset on every bind; onCreateContextMenu reads it to
        // know which backup the card shows.
        holder.itemView.setTag(R.id.backup, backup);
        // Holders here come from getItemViewHolder(View), which builds BackupItemViewHolder.
        BackupItemViewHolder castedHolder = (BackupItemViewHolder) holder;
        castedHolder.dateTimeView.setText(ObjectUtils.formatDateTimeLong(backup.getTimestamp()));
        castedHolder.countView.setText(Integer.toString(backup.getCount()));
        castedHolder.typeView.setText(typeLabelResId(backup.getType()));
        String formatedSize = WeNoteApplication.getInstance().getString(
                R.string.size_template,
                formatByteSize(backup.getSize()));
        castedHolder.sizeView.setText(formatedSize);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder castedHolder = (HeaderViewHolder) holder;
        // Only a change in the number of backups triggers a new sum; otherwise the previously
        // computed totalSize is reused.
        if (this.lastCount != this.fragment.getBackups().size()) {
            this.totalSize = 0;
            for (Backup backup : this.fragment.getBackups()) {
                this.totalSize += backup.getSize();
            }
        }
        String formatedSize = WeNoteApplication.getInstance().getString(
                R.string.backup_total_size_template,
                formatByteSize(this.totalSize));
        castedHolder.headerTextView.setText(formatedSize);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        // The holder keeps the fragment so its context menu actions can call back into it.
        return new BackupItemViewHolder(view, this.fragment);
    }

    /**
     * Holds one backup card's views; a tap opens a context menu built from the Backup tagged on
     * the card during binding.
     */
    private static class BackupItemViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnCreateContextMenuListener {

        private final Context context;
        private final BackupFragment fragment;
        public final CardView cardView;
        public final TextView dateTimeView;
        public final TextView countView;
        public final TextView typeView;
        public final TextView sizeView;

        public BackupItemViewHolder(View view, BackupFragment fragment) {
            super(view);
            this.context = view.getContext();
            this.fragment = fragment;
            this.cardView = (CardView) view.findViewById(R.id.card_view);
            this.dateTimeView = (TextView) view.findViewById(R.id.date_time_text_view);
            this.countView = (TextView) view.findViewById(R.id.count_text_view);
            this.typeView = (TextView) view.findViewById(R.id.backup_type_text_view);
            this.sizeView = (TextView) view.findViewById(R.id.size_text_view);

            ObjectUtils.setTypefaceRecursive(this.dateTimeView, ObjectUtils.robotoRegular);
            ObjectUtils.setTypefaceRecursive(this.countView, ObjectUtils.robotoRegular);
            ObjectUtils.setTypefaceRecursive(this.typeView, ObjectUtils.robotoRegular);
            ObjectUtils.setTypefaceRecursive(this.sizeView, ObjectUtils.robotoRegular);

            // A plain tap, not only a long press, shows the context menu, so all of a card's
            // actions are one tap away.
            view.setOnClickListener((view1) -> view1.showContextMenu());
            view.setOnCreateContextMenuListener(this);

            // Tints the count badge's background drawable transparent.
            ThemeUtils.setDrawableColor(
                    this.countView.getBackground(),
                    androidx.core.content.ContextCompat.getColor(fragment.getContext(), android.R.color.transparent));
        }

        private void deleteBackup(Backup backup) {
            fragment.confirmDeleteBackup(backup);
        }

        private void exportBackup(Backup backup) {
            fragment.exportBackup(backup);
        }

        private void restoreBackup(Backup backup) {
            fragment.confirmRestoreBackup(backup);
        }

        private void viewBackup(Backup backup) {
            // The backup travels as a parcelable extra under "INTENT_EXTRA_BACKUP", the key
            // BackupViewFragmentActivity reads in onCreate.
            Intent intent = new Intent(this.context, BackupViewFragmentActivity.class);
            intent.putExtra("INTENT_EXTRA_BACKUP", backup);
            this.context.startActivity(intent);
        }

        @Override
        public void onCreateContextMenu(
                ContextMenu menu,
                View view,
                ContextMenu.ContextMenuInfo menuInfo) {

            // The tag is missing if the card has not been bound yet; in that case no menu is
            // built.
            Object backupObject = view.getTag(R.id.backup);
            Backup b = backupObject instanceof Backup ? (Backup) backupObject : null;
            if (b == null) {
                return;
            }

            menu.setHeaderTitle(ObjectUtils.formatDateTimeLong(b.getTimestamp()));
            // Every item uses Menu.NONE ids, so each is handled by its own click listener below
            // rather than by an id lookup; each listener returns true to consume the click.
            MenuItem viewMenuItem = menu.add(
                    Menu.NONE,
                    Menu.NONE,
                    Menu.NONE,
                    R.string.action_view_backup);
            MenuItem restoreMenuItem = menu.add(
                    Menu.NONE,
                    Menu.NONE,
                    Menu.NONE,
                    R.string.action_restore_backup);
            MenuItem deleteMenuItem = menu.add(
                    Menu.NONE,
                    Menu.NONE,
                    Menu.NONE,
                    R.string.action_delete_backup);
            MenuItem exportMenuItem = menu.add(
                    Menu.NONE,
                    Menu.NONE,
                    Menu.NONE,
                    R.string.action_export);

            viewMenuItem.setOnMenuItemClickListener(((item) -> {
                viewBackup(b);
                return true;
            }));
            restoreMenuItem.setOnMenuItemClickListener(((item) -> {
                restoreBackup(b);
                return true;
            }));
            deleteMenuItem.setOnMenuItemClickListener(((item) -> {
                deleteBackup(b);
                return true;
            }));
            exportMenuItem.setOnMenuItemClickListener(((item) -> {
                exportBackup(b);
                return true;
            }));
        }
    }

    /**
     * Sets the medium typeface on the empty-state text.
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View view) {
            super(view);
            View textView = view.findViewById(R.id.text_view);
            ObjectUtils.setTypefaceRecursive(textView, ObjectUtils.robotoMedium);
        }

    }

    /**
     * Holds the header's single text view, which shows the total backup size.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public final TextView headerTextView;

        public HeaderViewHolder(View view) {
            super(view);
            this.headerTextView = (TextView) view.findViewById(R.id.header_text_view);
            ObjectUtils.setTypefaceRecursive(this.headerTextView, ObjectUtils.robotoMedium);
        }

    }
}
