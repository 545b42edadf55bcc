/*
 * Drives one section of a checklist editor inside a sectioned RecyclerView. The constructor flag
 * picks the section: the unchecked items, whose header is an attachment collage, or the checked
 * items, whose header collapses them. Lists, note color, lock state and selection mode all come
 * from the host fragment and are re-read on every bind. Focus is a Focused value stored on a
 * Checklist, and the focus-setting methods here clear every other item first; binding turns that
 * value into real EditText focus and selection. Edits flow from the EditText listeners into
 * Checklist objects, and host.refreshAdapter or updateAdapter then rebinds the rows.
 */
package com.melsavo.wenote.checklist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.attachment.CollageView;
import com.melsavo.wenote.attachment.CollageViewListener;
import com.melsavo.wenote.doubletap.EditCallback;
import com.melsavo.wenote.doubletap.ItemTouchListener;
import com.melsavo.wenote.font.Typefaces;
import com.melsavo.wenote.listitem.ItemMoveListener;
import com.melsavo.wenote.model.Attachment;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.note.LinkMovement;
import com.melsavo.wenote.ui.Focused;
import com.melsavo.wenote.ui.FocusedInfo;
import com.melsavo.wenote.ui.ThemeUtils;

import java.util.List;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

public class ChecklistSection extends StatelessSection implements ItemMoveListener {
    /**
     * Owner of the item lists, the note, the adapter and the RecyclerView; every read and write of
     * checklist data goes through it.
     */
    private final NewChecklistFragment host;
    private final boolean checkedSection;
    /**
     * Always the negation of checkedSection, kept so both cases read directly.
     */
    private final boolean uncheckedSection;
    /**
     * One listener instance of each kind is shared by every row holder of this section.
     */
    private final RemoveItemListener deleteClickListener = new RemoveItemListener();
    private final ToggleClickListener readonlyClickListener = new ToggleClickListener();
    private final ItemTextWatcher itemTextWatcher = new ItemTextWatcher();
    private final BackspaceHandler backspaceHandler = new BackspaceHandler();
    /**
     * EditText that last gained focus; the footer click uses it after a post to show the keyboard
     * on the newly added item.
     */
    private EditText focusedEditText;
    /**
     * Resource ids resolved from theme attributes in loadThemeIcons.
     */
    private int checkedIconRes;
    private int upIconRes;
    private int downIconRes;
    /**
     * Also serves as a cache key: styleItem reloads uncheckedDrawable only when the
     * color-dependent id differs from this one.
     */
    private int uncheckedIconRes = 0;
    private int dragIconRes = 0;
    /**
     * Plain and mutated copies of the same icons; only the mutated ones get the grey tint when
     * locked, so that tint stays off the plain drawables.
     */
    private Drawable uncheckedDrawable;
    private Drawable uncheckedTintedDrawable;
    private Drawable dragDrawable;
    private Drawable dragTintedDrawable;
    /**
     * Both are handed to ItemTouchListener when a row is in read-only (double-tap) mode.
     */
    private final DeferredUpdate deferredUpdate = new DeferredUpdate();
    private final EditActionListener editActionListener = new EditActionListener();

    /**
     * Reads theme icons right away, so host.getContext() must already be available when the
     * section is constructed.
     */
    public ChecklistSection(NewChecklistFragment host, boolean checkedSection) {
        super(createSectionConfig());

        this.host = host;
        this.checkedSection = checkedSection;
        uncheckedSection = !this.checkedSection;

        loadThemeIcons();
    }

    /**
     * Applies the note's search-keyword highlighting directly to the given editable text.
     */
    private void updateItemLinks(Editable editable) {
        ThemeUtils.highlightSearchKeyword(editable, host.getNote());
    }

    /**
     * Item, header and footer layouts that the sectioned adapter inflates for this section.
     */
    private static SectionParameters createSectionConfig() {
        SectionParameters.Builder builder = SectionParameters.builder();
        builder.itemResourceId(R.layout.checklist_item_section);
        builder.headerResourceId(R.layout.checklist_header_section);
        builder.footerResourceId(R.layout.checklist_footer_section);
        return builder.build();
    }

    /**
     * Runs when a row's EditText loses focus. The shared watcher is cleared only if it still
     * targets this field, so a field that gained focus first is not disconnected. The delete
     * button comes from the tag set in ItemViewHolder.
     */
    private void detachEditText(BackspaceDetectableEditText editText) {
        if (editText == itemTextWatcher.editText) {
            itemTextWatcher.setEditText(null);
        }
        editText.removeTextChangedListener(itemTextWatcher);
        editText.clearBackspaceListener();

        ImageButton clearImageButton = (ImageButton) editText.getTag(R.id.delete_image_button);
        clearImageButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Swiping is not handled; only drag moves through onItemMove have an effect.
     */
    @Override
    public void onItemSwiped(int position) {
    }

    /**
     * Greys the add icon and uses the secondary text color, both derived from the note color.
     */
    private void styleAddItem(AddItemViewHolder h) {
        int color = getNoteColor();
        int greyIconColor = ThemeUtils.getGreyIconColor(color);

        Drawable addIcon = h.addImageButton.getDrawable();
        DrawableCompat.setTint(addIcon, greyIconColor);

        int secondaryTextColor = ThemeUtils.getSecondaryTextColor(color);
        h.addItemTextView.setTextColor(secondaryTextColor);
    }

    private void styleHeader(HeaderViewHolder h) {
        int color = getNoteColor();
        int greyIconColor = ThemeUtils.getGreyIconColor(color);

        Drawable addIcon = h.headerImageButton.getDrawable();
        DrawableCompat.setTint(addIcon, greyIconColor);

        int secondaryTextColor = ThemeUtils.getSecondaryTextColor(color);
        h.headerTextView.setTextColor(secondaryTextColor);
    }

    /**
     * The delete icon is mutated before tinting so the tint applies only to this button's
     * drawable. When locked, the shared tinted drawables are greyed in place. The color-dependent
     * checkbox and drag icons are then reloaded only if their resource id changed. With
     * move-checked-to-bottom on, only the checked section's icon is greyed; otherwise the icon is
     * chosen per item from its checked state.
     */
    private void styleItem(ItemViewHolder h, Checklist c) {
        int color = getNoteColor();
        int greyIconColor = ThemeUtils.getGreyIconColor(color);

        Drawable deleteIcon = h.deleteImageButton.getDrawable().mutate();
        int primaryTextColor = ThemeUtils.getPrimaryTextColor(color);
        DrawableCompat.setTint(deleteIcon, primaryTextColor);

        if (host.isLocked2()) {
            DrawableCompat.setTint(uncheckedTintedDrawable, greyIconColor);
            DrawableCompat.setTint(dragTintedDrawable, greyIconColor);
        }

        // This local shadows the field; the comparison below decides whether the cached drawable
        // is stale.
        int uncheckedIconRes = ThemeUtils.getCheckboxIcon(color);
        if (uncheckedIconRes != this.uncheckedIconRes) {
            this.uncheckedIconRes = uncheckedIconRes;
            uncheckedDrawable = host.getContext().getResources().getDrawable(this.uncheckedIconRes);
        }

        int dragIconRes = ThemeUtils.getDragHandleIcon(color);
        if (dragIconRes != this.dragIconRes) {
            this.dragIconRes = dragIconRes;
            dragDrawable = host.getContext().getResources().getDrawable(this.dragIconRes);
        }

        if (WeNoteOptions.isMoveCheckedItemToBottom()) {
            if (checkedSection) {
                Drawable drawable = h.checkImageButton.getDrawable().mutate();
                DrawableCompat.setTint(drawable, greyIconColor);
            }
        } else {
            if (c.isChecked()) {
                h.checkImageButton.setImageResource(checkedIconRes);
                Drawable drawable = h.checkImageButton.getDrawable().mutate();
                DrawableCompat.setTint(drawable, greyIconColor);
            } else if (host.isLocked2()) {
                h.checkImageButton.setImageDrawable(uncheckedTintedDrawable);
            } else {
                h.checkImageButton.setImageDrawable(uncheckedDrawable);
            }
        }
    }

    /**
     * index is a position in the combined list of both sections. A checked-section item starts
     * hidden if the checked header is collapsed. After insertion the item is found by identity in
     * this section's list, given focus at its start, and the view is refreshed and scrolled to it.
     */
    private void addItem(String text, int index) {
        boolean visible = checkedSection ? host.getHeaderInfo().isItemVisible() : true;
        Checklist checklist = host.addChecklistItem(index, text, checkedSection, visible);

        List<Checklist> items = getItems();
        int position = items.indexOf(checklist);
        Focused focused = ThemeUtils.createFocusAtStart();
        setFocusedPosition(position, focused);

        host.refreshAdapter();

        scrollIfOffscreen(position);
    }

    /**
     * Takes a position within this section and converts it to an adapter position, which also
     * counts headers. It scrolls only when that row lies outside the first-to-last visible range.
     */
    private void scrollIfOffscreen(int position) {
        position = host.getIndexer().getPositionInAdapter(this, position);

        RecyclerView recyclerView = host.getRecyclerView();
        LinearLayoutManager m = ((LinearLayoutManager)recyclerView.getLayoutManager());
        int first = m.findFirstVisibleItemPosition();
        int last = m.findLastVisibleItemPosition();
        if (position < first || position > last) {
            recyclerView.scrollToPosition(position);
        }
    }

    private int getNoteColor() {
        return host.getNote().getPlainNote().getColor();
    }

    /**
     * With unconditional false, an unchecked section holding a single item keeps that item and
     * only clears its text, bumping its version before the refresh. Otherwise the focused item is
     * removed. Focus then moves to the item now at the same index, or to the new last item: with 3
     * items, removing index 2 gives min(2, 1) = 1, so item 1 gets focus at its end.
     */
    private void removeItem(boolean unconditional) {
        List<Checklist> items = getItems();
        if ( (!unconditional) && (!checkedSection) && (items.size() <= 1)) {
            Checklist checklist = items.get(0);
            checklist.setText(null);
            checklist.increaseVersion();
            host.refreshAdapter();
            return;
        }

        int position = findFocusedIndex();
        if (position < 0) {
            return;
        }

        Checklist checklist = items.get(position);
        host.removeChecklist(checklist);

        // Becomes -1 when the section is now empty; that case focuses the note editor instead.
        position = Math.min(position, getItems().size() - 1);
        if (position >= 0) {
            Checklist c = items.get(position);
            Focused focused = ThemeUtils.createFocusAtEnd(c.getText());
            setFocusedPosition(position, focused);
        }

        host.refreshAdapter();

        host.getIndexer().notifyDataSetChanged();
        if (position >= 0) {
            scrollIfOffscreen(position);
        } else {
            host.focusEditor();
        }
    }

    private List<Checklist> getAllChecklists() {
        return host.getChecklists2();
    }

    /**
     * Index of the first item in this section that has a Focused value, or -1 if there is none.
     */
    private int findFocusedIndex() {
        int position = -1;
        List<Checklist> items = getItems();
        for (int i = 0, size = items.size(); i < size; ++i) {
            Checklist c = items.get(i);
            Focused f = c.getFocused();
            if (f != null) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Unlike findFocusedIndex, this looks across both sections.
     */
    private boolean hasFocusedItem() {
        for (Checklist checklist : getAllChecklists()) {
            if (checklist.getFocused() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * One TypedValue is reused, and each resolveAttribute overwrites it, so every id is copied out
     * before the next lookup. Each icon is loaded twice so the mutated copy is a separate instance
     * from the plain one.
     */
    private void loadThemeIcons() {
        Context context = host.getContext();

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        Resources resources = context.getResources();

        theme.resolveAttribute(R.attr.checkedIcon, typedValue, true);
        checkedIconRes = typedValue.resourceId;

        theme.resolveAttribute(R.attr.upIcon, typedValue, true);
        upIconRes = typedValue.resourceId;

        theme.resolveAttribute(R.attr.downIcon, typedValue, true);
        downIconRes = typedValue.resourceId;

        theme.resolveAttribute(R.attr.uncheckedIcon, typedValue, true);
        uncheckedIconRes = typedValue.resourceId;

        theme.resolveAttribute(R.attr.dragIcon, typedValue, true);
        dragIconRes = typedValue.resourceId;

        uncheckedDrawable = resources.getDrawable(uncheckedIconRes);
        uncheckedTintedDrawable = resources.getDrawable(uncheckedIconRes).mutate();
        dragDrawable = resources.getDrawable(dragIconRes);
        dragTintedDrawable = resources.getDrawable(dragIconRes).mutate();
    }

    /**
     * The checked section reports zero rows when the global visibility option is off, which
     * collapses its items while its header stays.
     */
    @Override
    public int getContentItemsTotal() {
        if (checkedSection) {
            if (WeNoteOptions.isChecklistItemVisible() == false) {
                return 0;
            } else {
                return getItems().size();
            }
        } else {
            return getItems().size();
        }
    }

    /**
     * Focus is cleared on every item of both sections first, so an out-of-range position leaves
     * nothing focused and only logs an event.
     */
    void setFocusedPosition(int position, Focused focused) {
        for (Checklist c : getAllChecklists()) {
            c.setFocused(null);
        }

        List<Checklist> items = getItems();
        if (position >= items.size()) {
            ObjectUtils.logEvent("ChecklistSection", "setFocusedPosition", "fatal");
            return;
        }

        Checklist c = items.get(position);
        c.setFocused(focused);
    }

    /**
     * Takes adapter positions and refuses moves that are out of range or that cross into another
     * section. The two items are found by identity in the combined list and swapped there;
     * host.partitionChecklists then rebuilds the section lists. For example, with combined [A, C,
     * B] where A and B are in this section, dragging A onto B swaps indexes 0 and 2, giving [B, C,
     * A]. Returning true accepts the move.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        SectionedRecyclerViewAdapter indexer = host.getIndexer();
        int max;

        if (fromPosition < 0 || toPosition < 0) {
            return false;
        }

        if (fromPosition >= (max = indexer.getItemCount()) || toPosition >= max) {
            return false;
        }

        if (indexer.getSectionForPosition(fromPosition) != this || indexer.getSectionForPosition(toPosition) != this) {
            return false;
        }

        fromPosition = indexer.getPositionInSection(fromPosition);

        toPosition = indexer.getPositionInSection(toPosition);

        List<Checklist> items = getItems();
        if (fromPosition < 0 || fromPosition >= items.size() || toPosition < 0 || toPosition >= items.size()) {
            return false;
        }
        Checklist fromChecklist = items.get(fromPosition);
        Checklist toChecklist = items.get(toPosition);

        int fromPosition2 = -1;
        int toPosition2 = -1;
        List<Checklist> allItems = getAllChecklists();
        for (int i = 0, size = allItems.size(); i < size; ++i) {
            Checklist c = allItems.get(i);

            if (fromChecklist == c) {
                fromPosition2 = i;
            } else if (toChecklist == c) {
                toPosition2 = i;
            }

            if (fromPosition2 >= 0 && toPosition2 >= 0) {
                break;
            }
        }

        Checklist temp = allItems.get(fromPosition2);
        allItems.set(fromPosition2, allItems.get(toPosition2));
        allItems.set(toPosition2, temp);

        host.partitionChecklists();
        host.refreshAdapter();
        return true;
    }

    /**
     * Sets focus on the matching item, found by identity, and clears all others in one pass. It
     * returns false if the item is in neither section, leaving every item unfocused.
     */
    public boolean setItemFocus(Checklist checklist, Focused focused) {
        boolean findFocusedItem = false;
        List<Checklist> allItems = getAllChecklists();
        for (Checklist c : allItems) {
            if (c == checklist) {
                checklist.setFocused(focused);
                findFocusedItem = true;
            } else {
                c.setFocused(null);
            }
        }
        return findFocusedItem;
    }

    @Override
    public RecyclerView.ViewHolder getFooterViewHolder(View view) {
        return new AddItemViewHolder(view);
    }

    /**
     * Read-only mode is only switched off here, when selection mode has ended. A locked note
     * disables the add controls and shows an overlay whose click goes to ToggleClickListener.
     */
    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
        final AddItemViewHolder h = (AddItemViewHolder) holder;
        View readonlyView = h.readonlyView;
        ImageButton addImageButton = h.addImageButton;
        TextView addItemTextView = h.addItemTextView;

        if (host.isSelectionMode() == false) {
            h.setReadonlyMode(false);
        }

        styleAddItem(h);

        if (host.isLocked2()) {
            addImageButton.setEnabled(false);
            addItemTextView.setEnabled(false);
            readonlyView.setVisibility(View.VISIBLE);
            readonlyView.setOnClickListener(readonlyClickListener);
        } else {
            addImageButton.setEnabled(true);
            addItemTextView.setEnabled(true);
            readonlyView.setVisibility(View.GONE);
            readonlyView.setOnClickListener(null);
        }
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    /**
     * The unchecked header syncs the collage with as little work as possible. If attachments
     * shrank, the whole set is replaced. If they grew, only the tail is appended: old 2 and new 3
     * adds just new[2]. With equal counts, each index is compared, and a changed attachment of the
     * same size is replaced in place. A size change resets the whole collage and stops the loop.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        final HeaderViewHolder h = (HeaderViewHolder) holder;
        if (uncheckedSection) {
            h.collageView.setVisibility(View.VISIBLE);
            h.headerFrame.setVisibility(View.GONE);

            List<Attachment> oldAttachments = h.collageView.getAttachments();
            List<Attachment> newAttachments = host.getAttachments();

            int newSize = newAttachments.size();
            int oldSize = oldAttachments.size();
            if (oldSize > newSize) {
                h.collageView.setAttachments(newAttachments);
            }

            if (oldSize < newSize) {
                for (int i = oldSize; i < newSize; ++i) {
                    h.collageView.addAttachment(newAttachments.get(i));
                }
            } else {
                for (int i = 0; i < newSize; ++i) {
                    Attachment oldA = oldAttachments.get(i);
                    Attachment newA = newAttachments.get(i);
                    if (oldA.equals(newA)) {
                        continue;

                    }

                    if (oldA.getWidth() == newA.getWidth() && oldA.getHeight() == newA.getHeight()) {
                        h.collageView.setAttachment(i, newA);
                    } else {
                        h.collageView.setAttachments(newAttachments);
                        break;
                    }
                }
            }
        } else {
            h.collageView.setVisibility(View.GONE);
            h.headerFrame.setVisibility(View.VISIBLE);

            HeaderInfo headerInfo = host.getHeaderInfo();
            final View headerView = h.headerView;
            final ImageButton headerImageButton = h.headerImageButton;
            final TextView headerTextView = h.headerTextView;

            // The down icon means the checked items are shown, and the up icon means they are
            // collapsed.
            if (headerInfo.isItemVisible()) {
                headerImageButton.setImageResource(downIconRes);
            } else {
                headerImageButton.setImageResource(upIconRes);
            }

            styleHeader(h);
            headerTextView.setText(headerInfo.getText());
        }
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    /**
     * The checklist is tagged on the EditText before anything else, so the focus, selection,
     * backspace and text listeners can find their item. Hidden items collapse to GONE and return
     * early.
     */
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PlainNote plainNote = host.getNote().getPlainNote();

        final List<Checklist> items = getItems();
        Checklist checklist = items.get(position);
        final ItemViewHolder h = (ItemViewHolder) holder;
        View itemView = h.itemView;
        View readonlyView = h.itemReadonlyView;
        ImageButton dragImageButton = h.dragImageButton;
        ImageButton checkImageButton = h.checkImageButton;
        BackspaceDetectableEditText editText = h.editText;
        ImageButton deleteImageButton = h.deleteImageButton;

        editText.setTag(R.id.checklist, checklist);

        if (checklist.isVisible() == false) {
            itemView.setVisibility(View.GONE);
            return;
        }

        if (host.isSelectionMode() == false) {
            h.setReadonlyMode(false);
        }

        styleItem(h, checklist);

        itemView.setBackgroundColor(plainNote.getColor());
        itemView.setVisibility(View.VISIBLE);

        // The watcher and selection listener are detached during setText, so loading text
        // programmatically neither writes back into the checklist nor records a focus snapshot;
        // the selection listener is restored right after.
        editText.removeTextChangedListener(itemTextWatcher);
        BackspaceDetectableEditText.OnSelectionChangedListener oldListener = editText.takeSelectionChangedListener();
        editText.setText(checklist.getText());
        updateItemLinks(editText.getText());
        editText.setSelectionChangedListener(oldListener);

        if (WeNoteOptions.isAutoUrlLink() || WeNoteOptions.isAutoPhoneLink()) {
            Linkify.addLinks(editText, ThemeUtils.getFlagsFromPreferences());
        }

        Focused focused = checklist.getFocused();
        // clearFocus is posted so it runs after the current bind. Unfocused rows hide the delete
        // button.
        if (focused == null) {
            Runnable runnable = editText::clearFocus;
            editText.post(runnable);
            deleteImageButton.setVisibility(View.INVISIBLE);
        } else {
            // The stored selection is applied both before and after requestFocus, so the range
            // holds whether or not focusing moves the cursor.
            editText.addTextChangedListener(itemTextWatcher);
            itemTextWatcher.setEditText(editText);
            editText.setSelection(focused.start, focused.end);
            editText.requestFocus();
            editText.setSelection(focused.start, focused.end);
            deleteImageButton.setVisibility(View.VISIBLE);
        }

        int color = getNoteColor();
        boolean hostLocked = host.isLocked2();
        if (hostLocked) {
            dragImageButton.setEnabled(false);
            checkImageButton.setEnabled(false);
            editText.setEnabled(false);

            // With move-checked-to-bottom on, strike-through is fixed per section when the holder
            // is created, so only the unchecked section's icons are swapped here. Otherwise
            // strike-through follows each item's checked state.
            if (WeNoteOptions.isMoveCheckedItemToBottom()) {
                if (!checkedSection) {
                    dragImageButton.setImageDrawable(dragTintedDrawable);
                    checkImageButton.setImageDrawable(uncheckedTintedDrawable);
                }
            } else {
                dragImageButton.setImageDrawable(dragTintedDrawable);
                if (checklist.isChecked()) {
                    editText.setPaintFlags(editText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    editText.setPaintFlags(editText.getPaintFlags() &  (~Paint.STRIKE_THRU_TEXT_FLAG));
                }
            }

            int textColor = ThemeUtils.getSecondaryTextColor(color);
            editText.setTextColor(textColor);

            readonlyView.setVisibility(View.VISIBLE);
            readonlyView.setOnClickListener(readonlyClickListener);
        } else {
            dragImageButton.setEnabled(true);
            checkImageButton.setEnabled(true);
            editText.setEnabled(true);

            if (WeNoteOptions.isMoveCheckedItemToBottom()) {
                if (!checkedSection) {
                    dragImageButton.setImageDrawable(dragDrawable);
                    checkImageButton.setImageDrawable(uncheckedDrawable);
                    int textColor = ThemeUtils.getPrimaryTextColor(color);
                    editText.setTextColor(textColor);
                } else {
                    int textColor = ThemeUtils.getSecondaryTextColor(color);
                    editText.setTextColor(textColor);
                }
            } else {
                dragImageButton.setImageDrawable(dragDrawable);
                if (checklist.isChecked()) {
                    int textColor = ThemeUtils.getSecondaryTextColor(color);
                    editText.setTextColor(textColor);
                    editText.setPaintFlags(editText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    int textColor = ThemeUtils.getPrimaryTextColor(color);
                    editText.setTextColor(textColor);
                    editText.setPaintFlags(editText.getPaintFlags() &  (~Paint.STRIKE_THRU_TEXT_FLAG));
                }
            }

            readonlyView.setVisibility(View.GONE);
            readonlyView.setOnClickListener(null);
        }
    }

    /**
     * Clears focus on every item in both sections.
     */
    public void clearAllFocus() {
        for (Checklist c : getAllChecklists()) {
            c.setFocused(null);
        }
    }

    /**
     * Returns the host's list for this section, so changes the host makes to it are visible here.
     */
    public List<Checklist> getItems() {
        if (checkedSection) {
            return host.getCheckedItems();
        } else {
            return host.getUncheckedItems();
        }
    }

    /**
     * Reports the first focused item of this section as its index within the section plus the
     * section type, or null when none is focused.
     */
    FocusedInfo getFocusedInfo() {
        List<Checklist> items = getItems();
        for (int i = 0, size = items.size(); i < size; ++i) {
            Checklist c = items.get(i);
            Focused f = c.getFocused();
            if (f != null) {
                FocusedInfo.Type type;
                if (checkedSection) {
                    type = FocusedInfo.Type.CheckedSection;
                } else {
                    type = FocusedInfo.Type.UncheckedSection;
                }
                FocusedInfo focusedInfo = FocusedInfo.newInstance(type, i, f);
                return focusedInfo;
            }
        }
        return null;
    }

    /**
     * Footer row that appends a new item. A click hides the footer, then adds an empty item at the
     * end of the combined list. The keyboard is shown in a post, after the rebind has given the
     * new item's EditText focus and EditFocusListener has stored it in focusedEditText.
     */
    private class AddItemViewHolder extends RecyclerView.ViewHolder {
        public final View doubleTapView;
        public final View readonlyView;
        public final ImageButton addImageButton;
        public final TextView addItemTextView;

        public AddItemViewHolder(View itemView) {
            super(itemView);

            doubleTapView = itemView.findViewById(R.id.double_tap_to_edit_view);
            readonlyView = itemView.findViewById(R.id.readonly_view);
            addImageButton = itemView.findViewById(R.id.add_image_button);
            addItemTextView = itemView.findViewById(R.id.add_item_text_view);

            setReadonlyMode(host.isSelectionMode());

            ObjectUtils.setTypefaceRecursive(addItemTextView, Typefaces.getRegularTypeface());

            View.OnClickListener listener = (View v) -> {
                ChecklistSection.this.setHasFooter(false);
                addItem((String) null, getAllChecklists().size());
                v.post(() -> {
                    if (focusedEditText != null) {
                        ObjectUtils.showKeyboard(host.getContext(), focusedEditText);
                    }
                });
            };

            addImageButton.setOnClickListener(listener);
            addItemTextView.setOnClickListener(listener);
        }

        /**
         * In read-only mode an overlay covers the row, and a new ItemTouchListener aimed at the
         * add button handles its clicks and touches.
         */
        public void setReadonlyMode(boolean readonlyMode) {
            if (readonlyMode == true) {
                doubleTapView.setVisibility(View.VISIBLE);
                final ItemTouchListener itemTouchListener = new ItemTouchListener(addImageButton, deferredUpdate, editActionListener, true);
                doubleTapView.setOnClickListener(itemTouchListener);
                doubleTapView.setOnTouchListener(itemTouchListener);
            } else {
                doubleTapView.setVisibility(View.GONE);
                doubleTapView.setOnClickListener(null);
                doubleTapView.setOnTouchListener(null);
            }
        }

    }

    /**
     * Visibility is set once here by section and again on every bind. Clicking the checked header
     * flips the global visibility option and the host's header info together. It applies the new
     * value to every item in this section, matching what getContentItemsTotal reads.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        final CollageListener collageListener = new CollageListener();
        final View headerView;
        final CollageView collageView;
        final FrameLayout headerFrame;
        final ImageButton headerImageButton;
        final TextView headerTextView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerView = itemView;
            collageView = itemView.findViewById(R.id.collage_view);
            headerFrame = itemView.findViewById(R.id.header_for_checked_section);
            headerImageButton = itemView.findViewById(R.id.image_button);
            headerTextView = itemView.findViewById(R.id.text_view);

            collageView.setCollageViewListener(collageListener);

            if (uncheckedSection) {
                collageView.setVisibility(View.VISIBLE);
                headerFrame.setVisibility(View.GONE);
            } else {
                collageView.setVisibility(View.GONE);
                headerFrame.setVisibility(View.VISIBLE);
            }

            ObjectUtils.setTypefaceRecursive(headerTextView, ObjectUtils.robotoItalic);

            headerFrame.setOnClickListener((View view) -> {
                boolean visible = !WeNoteOptions.isChecklistItemVisible();
                WeNoteOptions.setChecklistItemVisible(visible);
                host.getHeaderInfo().setItemVisible(visible);
                List<Checklist> items = getItems();
                for (Checklist c : items) {
                    c.setVisible(visible);
                }
                host.refreshAdapter();
            });
        }
    }

    /**
     * Runnable given to ItemTouchListener; it asks the host to show the double-tap hint.
     */
    private class DeferredUpdate implements Runnable {
        @Override
        public void run() {
            host.showDoubleTapHint();
        }
    }

    /**
     * Edit callback given to ItemTouchListener; it makes the host refresh its checklists.
     */
    private class EditActionListener implements EditCallback {
        @Override
        public void edit() {
            host.refreshHostChecklists();
        }
    }

    /**
     * Per-row setup that runs once per holder: listeners are bound to this holder's EditText, and
     * the delete button is stored as a tag for EditFocusListener and detachEditText.
     * Checked-section rows hide the drag handle and start struck through; unchecked rows start a
     * drag on touch down.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        final View itemView;
        final View itemDoubleTapView;
        final View itemReadonlyView;
        final ImageButton dragImageButton;
        final ImageButton checkImageButton;
        final BackspaceDetectableEditText editText;
        final ImageButton deleteImageButton;

        ItemViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            itemDoubleTapView = itemView.findViewById(R.id.double_tap_to_edit_view);
            itemReadonlyView = itemView.findViewById(R.id.readonly_view);
            dragImageButton = itemView.findViewById(R.id.drag_image_button);
            checkImageButton = itemView.findViewById(R.id.check_image_button);
            editText = itemView.findViewById(R.id.backspace_detectable_edit_text);
            deleteImageButton = itemView.findViewById(R.id.delete_image_button);

            ObjectUtils.setTypefaceRecursive(editText, Typefaces.getRegularTypeface());

            editText.setTag(R.id.delete_image_button, deleteImageButton);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ThemeUtils.getTitleTextSize());

            editText.setOnFocusChangeListener(new EditFocusListener(editText));
            editText.setSelectionChangedListener(new SelectionListener(editText));
            editText.addOnAttachStateChangeListener(new FocusRestoreListener(this, ChecklistSection.this));

            if (WeNoteOptions.isAutoUrlLink() || WeNoteOptions.isAutoPhoneLink()) {
                editText.setLinksClickable(false);
                editText.setAutoLinkMask(ThemeUtils.getFlagsFromPreferences());
                editText.setMovementMethod(LinkMovement.getInstance());
            }

            setReadonlyMode(host.isSelectionMode());

            if (checkedSection) {
                dragImageButton.setVisibility(View.INVISIBLE);
                checkImageButton.setImageResource(checkedIconRes);
                editText.setPaintFlags(editText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                dragImageButton.setVisibility(View.VISIBLE);
                dragImageButton.setOnTouchListener((View view, MotionEvent event) -> {
                    // Only ACTION_DOWN is consumed, so the drag begins as soon as the handle is
                    // pressed.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        host.getHolderCallback().startDrag(this);
                        return true;
                    }
                    return false;
                });
                checkImageButton.setImageDrawable(uncheckedDrawable);
                editText.setPaintFlags(editText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }

            deleteImageButton.setOnClickListener(deleteClickListener);

            // The position is looked up at click time because the holder may have been rebound to
            // another item. With move-checked-to-bottom on, a checked-section click unchecks the
            // item and shows it. An unchecked-section click checks it and takes visibility from
            // the checked header. Otherwise the state flips in place and the item stays visible.
            // If the unchecked section empties, the footer is shown again; if nothing is focused
            // anywhere, focus goes to the note editor.
            checkImageButton.setOnClickListener((View v) -> {
                final int position = getSectionPosition();
                Checklist checklist = getChecklist(position);
                if (checklist == null) {
                    return;
                }

                if (WeNoteOptions.isMoveCheckedItemToBottom()) {
                    if (checkedSection) {
                        checklist.setChecked(false);
                        checklist.setVisible(true);
                        checklist.setFocused(null);
                    } else {
                        checklist.setChecked(true);
                        checklist.setVisible(host.getHeaderInfo().isItemVisible());
                        checklist.setFocused(null);
                    }
                } else {
                    checklist.setChecked(!checklist.isChecked());
                    checklist.setVisible(true);
                    checklist.setFocused(null);
                }

                host.partitionChecklists();
                host.updateCheckedState();
                if (!checkedSection && !ChecklistSection.this.hasFooter() && getItems().isEmpty()) {
                    ChecklistSection.this.setHasFooter(true);
                }
                host.updateAdapter(true);
                host.notifyNoteChanged();
                if (!hasFocusedItem()) {
                    host.focusEditor();
                }
            });
        }

        // Position of this holder within the section, or -1 if it is not attached.
        private int getSectionPosition() {
            // Any negative adapter position means the holder is not attached to a row.
            int position = host.getRecyclerView().getChildAdapterPosition(itemView);
            if (position < 0) {
                return -1;
            }
            position = host.getIndexer().getPositionInSection(position);
            return position;
        }

        /**
         * Returns null and logs the event when the position is outside this section's list.
         */
        private Checklist getChecklist(int position) {
            List<Checklist> items = getItems();
            int size = items.size();
            if (position < 0 || position >= size) {
                ObjectUtils.logEvent("getChecklist", "fatal", position + ">=" + size);
                return null;
            }
            Checklist checklist = items.get(position);
            return checklist;
        }

        /**
         * Same overlay scheme as the footer, but the ItemTouchListener targets this row's
         * EditText.
         */
        void setReadonlyMode(boolean readonlyMode) {
            if (readonlyMode == true) {
                itemDoubleTapView.setVisibility(View.VISIBLE);
                final ItemTouchListener itemTouchListener = new ItemTouchListener(editText, deferredUpdate, editActionListener);
                itemDoubleTapView.setOnClickListener(itemTouchListener);
                itemDoubleTapView.setOnTouchListener(itemTouchListener);
            } else {
                itemDoubleTapView.setVisibility(View.GONE);
                itemDoubleTapView.setOnClickListener(null);
                itemDoubleTapView.setOnTouchListener(null);
            }
        }

    }

    /**
     * Forwards the tapped attachment's index to the host.
     */
    private final class CollageListener implements CollageViewListener {
        @Override
        public void onAttachmentClicked(int position) {
            host.onImageClicked(position);
        }
    }

    /**
     * removeItem acts on the focused item, and the delete button is shown only on the focused row.
     * Passing true lets even the last item go; the unchecked section re-shows its footer so a new
     * item can still be added.
     */
    private final class RemoveItemListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (checkedSection == false) {
                setHasFooter(true);
            }
            removeItem(true);
        }
    }

    /**
     * Clicks on the read-only overlay of a locked note only notify the host.
     */
    private final class ToggleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            host.notifyHostChanged();
        }
    }

    /**
     * One watcher is shared by all rows. editText names the field whose edits are stored, and null
     * makes afterTextChanged do nothing.
     */
    private final class ItemTextWatcher implements TextWatcher {
        private EditText editText;
        private final String lineSeparator;

        public ItemTextWatcher() {
            // Both branches read the platform line separator; System.lineSeparator exists from
            // that API level on.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                lineSeparator = System.lineSeparator();
            } else {
                lineSeparator = System.getProperty("line.separator");
            }
        }

        public void setEditText(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * The new text is stored on the tagged checklist at once, and links and highlights are
         * applied in place. The posted step acts only if the text is still unchanged by then, so
         * it handles each settled text once. It splits on the separator with limit -1, which keeps
         * trailing empty parts. When the separator is \n, pressing Enter at the end of "milk"
         * gives ["milk", ""]: the item keeps "milk" and a new empty item is inserted right after
         * it.
         */
        @Override
        public void afterTextChanged(Editable s) {
            if (editText == null) {
                return;
            }

            final String copy = s.toString();
            final EditText fEditText = editText;

            Checklist checklist = (Checklist) editText.getTag(R.id.checklist);
            checklist.setText(copy);

            if (WeNoteOptions.isAutoUrlLink() || WeNoteOptions.isAutoPhoneLink()) {
                Linkify.addLinks(s, ThemeUtils.getFlagsFromPreferences());
            }

            updateItemLinks(s);

            fEditText.post(() -> {
                String pasted = fEditText.getText().toString();
                if (pasted.equals(copy) == false) {
                    return;
                }
                Checklist checklist2 = (Checklist) fEditText.getTag(R.id.checklist);
                boolean addItem = false;
                if (checkedSection == false && hasFooter() == false) {
                    setHasFooter(true);
                    addItem = true;
                }

                // Every extra line of the text becomes a new item after this one.
                String[] parts = pasted.split(lineSeparator, -1);
                int size = parts.length;
                // Index in the combined list, so the extra parts land at pos + 1, pos + 2 and so
                // on. Each addItem moves focus, so focus ends on the last new item.
                int pos = getAllChecklists().indexOf(checklist2);
                if (size > 1) {
                    checklist2.setText(parts[0]);
                    checklist2.increaseVersion();
                    for (int i = 1; i < size; ++i) {
                        // Each extra part follows the one before it. addItem already
                        // refreshes the adapter, so the refresh at the end is only needed when no
                        // item was added here.
                        addItem(parts[i], pos + i);
                        addItem = false;
                    }
                } else {
                    checklist2.setText(pasted);
                }

                if (addItem) {
                    host.refreshAdapter();
                }
            });
        }
    }

    /**
     * Records the selection as the item's focus only when the item is already focused and its
     * field has focus, so bind-time selection on unfocused rows changes nothing. A successful
     * update is followed by a host snapshot.
     */
    private final class SelectionListener implements BackspaceDetectableEditText.OnSelectionChangedListener {
        private final BackspaceDetectableEditText editText;

        public SelectionListener(BackspaceDetectableEditText editText) {
            this.editText = editText;
        }

        @Override
        public void onSelectionChanged2(int selStart, int selEnd) {
            Checklist checklist = (Checklist) editText.getTag(R.id.checklist);
            if (checklist == null) {
                return;
            }
            Focused focused = checklist.getFocused();
            if (focused == null) {
                return;
            }
            if (!editText.hasFocus()) {
                return;
            }
            focused = Focused.newInstance(selStart, selEnd);

            if (setItemFocus(checklist, focused) == false) {
                return;
            }

            host.snapshotLists();
        }
    }

    /**
     * On gaining focus, the current selection becomes the item's focus and a snapshot is taken.
     * The field is then wired as the active one: the watcher is removed before it is added, so it
     * is never registered twice, and the backspace handler and delete button are attached. Losing
     * focus undoes this through detachEditText.
     */
    private final class EditFocusListener implements View.OnFocusChangeListener {
        private final BackspaceDetectableEditText editText;

        public EditFocusListener(BackspaceDetectableEditText editText) {
            this.editText = editText;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                final int start = editText.getSelectionStart();
                final int end = editText.getSelectionEnd();

                Checklist checklist = (Checklist) editText.getTag(R.id.checklist);
                if (checklist == null) {
                    return;
                }

                boolean result = setItemFocus(checklist, Focused.newInstance(start, end));
                if (result == false) {
                    return;
                }
                host.snapshotLists();

                focusedEditText = editText;
                editText.removeTextChangedListener(itemTextWatcher);
                editText.addTextChangedListener(itemTextWatcher);
                itemTextWatcher.setEditText(editText);
                editText.setBackspaceListener(backspaceHandler);

                ImageButton clearImageButton = (ImageButton) editText.getTag(R.id.delete_image_button);
                clearImageButton.setVisibility(View.VISIBLE);
            } else {
                detachEditText(editText);
            }
        }
    }

    /**
     * Runs on backspace in a row. An item that is empty after trimming is never removed when it is
     * the section's only item. As the first item it goes through removeItem(false); otherwise it
     * is removed and the cursor moves to the end of the previous item. A non-empty item merges
     * only when the cursor sits at 0 and it is not first: "eggs" followed by "milk" becomes
     * "eggsmilk" with the cursor at 4.
     */
    private final class BackspaceHandler implements BackspaceDetectableEditText.OnBackspaceListener {
        @Override
        public void onBackspace(BackspaceDetectableEditText editText) {
            Checklist checklist = (Checklist) editText.getTag(R.id.checklist);
            List<Checklist> items = getItems();
            int position = items.indexOf(checklist);

            String checklistText = editText.getText().toString();
            String checklistTextTrimmed = checklistText.trim();
            boolean checklistTextEmpty = checklistTextTrimmed.isEmpty();

            if (checklistTextEmpty) {
                if (items.size() <= 1) {
                    return;
                }
                if (position < 0) {
                    return;
                }
                if (position == 0) {
                    removeItem(false);
                    return;
                }
            } else {
                int start = editText.getSelectionStart();
                int end = editText.getSelectionEnd();
                // Merge into the previous item only when the cursor is at the very start.
                if (start != 0 || end != 0) {
                    return;
                }
                if (position <= 0) {
                    return;
                }
            }

            host.removeChecklist(checklist);
            --position;
            // The previous item's index is unaffected by the removal because it came before the
            // removed item.
            checklist = items.get(position);

            String text = ObjectUtils.nullToEmpty(checklist.getText());

            if (checklistTextEmpty == false) {
                // Only the trimmed text is appended, so leading and trailing spaces of the removed
                // item are dropped.
                checklist.setText(text + checklistTextTrimmed);
            }

            // The cursor goes to the length of the previous text before the merge, which is the
            // join point.
            final int pos = text.length();
            Focused focused = Focused.newInstance(pos, pos);
            setItemFocus(checklist, focused);
            checklist.increaseVersion();
            host.refreshAdapter();
            scrollIfOffscreen(position);
        }
    }
}
