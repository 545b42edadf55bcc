/*
 * Drives the tab settings list, where each tab is a row whose name can be edited in place,
 * recoloured, deleted or dragged, and a footer row opens an editor for a new tab. Rows read the
 * fragment's filtered tab list, whose entries are the same TabInfo objects as the view model's
 * live list. Handlers therefore edit those objects in place, call fragment.refreshTabs() to
 * re-diff the view, and queue database writes through runWhenIdle. Rename focus is kept on
 * TabInfo.isFocused and the new-tab draft on the fragment's selected tab, so a rebind restores
 * both.
 */
package com.melsavo.wenote.dialog;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import com.milo.postNotes.R;
import com.melsavo.wenote.MainActivity;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.font.Typefaces;
import com.melsavo.wenote.listitem.ItemMoveListener;
import com.melsavo.wenote.listitem.SwipeStateListener;
import com.melsavo.wenote.model.TabInfo;
import com.melsavo.wenote.repository.TabInfoItemKey;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.ui.ThemeUtils;

import java.util.List;

/**
 * A single section whose content items are the tab rows, plus one footer; it also receives drag
 * moves as the ItemMoveListener.
 */
public class TabInfoSettingsAdapter extends StatelessSection
        implements ItemMoveListener
{
    /**
     * Holder for one existing tab. Its listeners look the tab up from the row's current position
     * at event time rather than keeping a bound tab, so they follow moves and rebinds.
     */
    class TabViewHolder extends RecyclerView.ViewHolder
            implements SwipeStateListener
    {
        public final View rootView;
        public final ImageButton deleteImageButton;
        public final ImageButton colorImageButton;
        public final EditText editText;
        public final TextView textView;
        public final ImageButton dragImageButton;
        public final ImageButton confirmImageButton;

        public TabViewHolder(View view)
        {
            super(view);

            rootView = view;

            deleteImageButton = (ImageButton) view.findViewById(R.id.delete_image_button);
            colorImageButton = (ImageButton) view.findViewById(R.id.color_image_button);
            editText = (EditText) view.findViewById(R.id.edit_text);
            textView = (TextView) view.findViewById(R.id.text_view);
            dragImageButton = (ImageButton) view.findViewById(R.id.drag_image_button);
            confirmImageButton = (ImageButton) view.findViewById(R.id.confirm_image_button);

            // Rows start idle, with the drag handle shown and confirm hidden; onBindItemViewHolder
            // and the focus listener switch between the two.
            dragImageButton.setVisibility(View.VISIBLE);
            confirmImageButton.setVisibility(View.GONE);

            ObjectUtils.setTypefaceRecursive(editText, Typefaces.getRegularTypeface());
            ObjectUtils.setTypefaceRecursive(textView, Typefaces.getRegularTypeface());

            // The plain label is shown only for immutable tabs; tapping it ends any rename in
            // progress by clearing every tab's focus flag.
            textView.setOnClickListener((v) ->
            {
                ObjectUtils.hideKeyboardFor(fragment);
                setFocusedTab(null, false);
                fragment.refreshTabs();
            });

            editText.setOnEditorActionListener((v, actionId, event) ->
            {
                // Only IME_NULL, the id an Enter key press reports, saves; other actions return
                // false and keep their default handling.
                if (actionId != EditorInfo.IME_NULL)
                {
                    return false;
                }

                saveTabName(editText);
                return true;
            });

            // Puts focus back when a row holding the focused tab is attached again, for example
            // after scrolling.
            editText.addOnAttachStateChangeListener(new TabEditorAttachListener(this, TabInfoSettingsAdapter.this));

            confirmImageButton.setOnClickListener((v) ->
            {
                saveTabName(editText);
            });

            dragImageButton.setOnTouchListener((v, event) ->
            {
                //noinspection SimplifiableIfStatement
                if (event.getActionMasked() != MotionEvent.ACTION_DOWN)
                {
                    return false;
                }

                fragment.getDragStarter().startDrag(this);

                return true;
            });

            editText.setOnFocusChangeListener((view1, hasFocus) ->
            {
                // A negative index means the row maps to no tab, so the event is ignored.
                int position = getTabIndex();
                if (position < 0) { return; }

                TabInfo tab = getTab(position);

                // Gaining focus makes this the only focused tab, which rebinding reads. Losing
                // focus writes the stored name back, dropping text that was never saved.
                if (hasFocus)
                {
                    dragImageButton.setVisibility(View.GONE);
                    confirmImageButton.setVisibility(View.VISIBLE);
                    setFocusedTab(tab, true);
                }
                else
                {
                    dragImageButton.setVisibility(View.VISIBLE);
                    confirmImageButton.setVisibility(View.GONE);
                    editText.setText(tab.getName());
                }
            });

            deleteImageButton.setOnClickListener((v) ->
            {
                if (hasUnsavedTab()) { return; }

                int position = getTabIndex();
                if (position < 0) { return; }

                TabInfo tab = getTab(position);

                // Counts the notes filed under this tab's name once. A tab with notes goes to the
                // confirmation dialog. An empty one is removed from the live list at once so its
                // row disappears, and the database delete waits for runWhenIdle.
                ObjectUtils.observeOnce(fragment.getTabCountViewModel().getNoteCountByTabName(tab.getName()), fragment, (count) ->
                {
                    if (count > 0)
                    {
                        fragment.confirmDelete(tab);
                    }
                    else
                    {
                        // The live list is edited rather than getTabs(), because refreshTabs
                        // rebuilds getTabs() from it.
                        fragment.getTabInfoViewModel().getTabInfosLiveData().getValue().remove(tab);
                        fragment.refreshTabs();

                        fragment.runWhenIdle(() ->
                        {
                            fragment.getTabInfoViewModel().delete(tab);
                        });

                        // If the deleted row was being renamed, its keyboard would otherwise stay
                        // up.
                        if (tab.isFocused())
                        {
                            ObjectUtils.hideKeyboardFor(fragment);
                        }
                    }
                });
            });

            colorImageButton.setOnClickListener((v1) ->
            {
                if (hasUnsavedTab()) { return; }

                int position = getTabIndex();
                if (position < 0) { return; }

                TabInfo tab = getTab(position);
                // The row position goes through the picker and comes back to onColorSelected,
                // which indexes getTabs() with it.
                fragment.showColorPicker(position, tab.getColor());
            });
        }

        /**
         * Maps this row to its index in getTabs(). The bound check also rejects the footer: with 3
         * tabs, rows sit at absolute 0 to 2 and the footer at 3, so 3 gives -1, as does
         * NO_POSITION (-1) for a row not laid out. This relies on the section starting at absolute
         * 0, which holds with one section and no header.
         */
        private int getTabIndex()
        {
            int absolutePosition = fragment.getRecyclerView().getChildAdapterPosition(rootView);
            if (absolutePosition < 0 || absolutePosition >= TabInfoSettingsAdapter.this.getContentItemsTotal()) { return -1; }

            int relativePosition = fragment.getSettingsAdapter().getPositionInSection(absolutePosition);
            return relativePosition;
        }

        /**
         * Commits the typed name for this row. Blank input restores the old name, and an unchanged
         * name is only rewritten trimmed. A new name is checked against every tab first; a clash
         * shows a snackbar and returns with the editor and keyboard still open.
         */
        private void saveTabName(EditText editText)
        {
            if (hasUnsavedTab()) { return; }

            int position = getTabIndex();
            if (position < 0) { return; }

            TabInfo tab = getTab(position);
            List<TabInfo> tabs = fragment.getTabs();

            // Names are trimmed and compared case-sensitively, so " Work " becomes "Work" and
            // clashes with an existing "Work" but not with "work".
            String newName = editText.getText().toString().trim();
            String oldName = tab.getName();

            boolean shouldSaveToDb;

            if (ObjectUtils.isBlank(newName))
            {
                editText.setText(oldName);

                shouldSaveToDb = false;
            }
            else if (!newName.equals(oldName))
            {
                boolean defined = false;

                // The loop also visits this tab, but its old name differs from newName in this
                // branch, so it never counts as a clash.
                for (TabInfo info : tabs)
                {
                    if (newName.equals(info.getName()))
                    {
                        defined = true;
                        break;
                    }
                }

                if (defined)
                {
                    String msg = fragment.getString(R.string.another_tab_with_same_name_template, newName);
                    showMessage(msg);

                    return;
                }

                tab.setName(newName);
                editText.setText(newName);

                shouldSaveToDb = true;
            }
            else
            {
                editText.setText(newName);

                shouldSaveToDb = false;
            }

            ObjectUtils.hideKeyboardFor(fragment);

            // One timestamp serves both the in-memory tab and the deferred rename, so the two
            // agree; it is set even when nothing is written.
            long syncedTimestamp = System.currentTimeMillis();

            tab.setFocused(false);
            tab.setSyncedTimestamp(syncedTimestamp);

            fragment.refreshTabs();

            if (shouldSaveToDb)
            {
                fragment.runWhenIdle(() ->
                {
                    // oldName was read before setName, so the rename still receives the previous
                    // name.
                    fragment.getTabInfoViewModel().rename(tab.getId(), newName, oldName, syncedTimestamp);
                });
            }
        }

        /**
         * Leaves at most focusedTab flagged: it gets the given flag and every other tab is
         * cleared. Tabs are matched by identity, so passing null clears all of them.
         */
        private void setFocusedTab(TabInfo focusedTab, boolean focused)
        {
            List<TabInfo> tabs = fragment.getTabs();

            for (TabInfo tab : tabs)
            {
                if (tab == focusedTab)
                {
                    focusedTab.setFocused(focused);
                }
                else
                {
                    tab.setFocused(false);
                }
            }
        }

        /**
         * position must come from getTabIndex() and must be non-negative, or get() throws.
         */
        private TabInfo getTab(int position)
        {
            List<TabInfo> tabs = fragment.getTabs();
            TabInfo tab = tabs.get(position);
            return tab;
        }

        @Override
        public void onSelected()
        {
            // Rebuilds order keys from the live list's current sequence, which onItemMove
            // rearranges in place, and hands them to the view model to store.
            List<TabInfo> liveTabs = fragment.getTabInfoViewModel().getTabInfosLiveData().getValue();

            List<TabInfoItemKey> sortedItemKeys = ObjectUtils.updateTabInfoOrders(liveTabs);
            fragment.getTabInfoViewModel().updateOrders(sortedItemKeys);
        }

        @Override
        public void onClear()
        {
            return;
        }

        /**
         * Fills the colour dot and strokes it borderWidth (1dp) wide in borderColor; callers pass
         * transparent to hide the stroke.
         */
        public void applyColors(int color, int borderColor)
        {
            // mutate() keeps the dots inflated from one drawable resource from sharing a colour.
            GradientDrawable drawable = (GradientDrawable) colorImageButton.getDrawable().mutate();
            drawable.setColor(color);
            drawable.setStroke(borderWidth, borderColor);
        }
    }

    /**
     * Footer holder with two states: the add button and label, or the item section used as an
     * editor for a draft tab held as the fragment's selected tab. The draft is not in any list
     * until saveNewTab adds it.
     */
    private class AddTabViewHolder extends RecyclerView.ViewHolder
    {
        public final ImageButton addImageButton;
        public final TextView addItemTextView;
        public final View itemSection;
        public final ImageButton deleteImageButton;
        public final ImageButton colorImageButton;
        public final EditText editText;
        public final TextView textView;
        public final ImageButton dragImageButton;
        public final ImageButton confirmImageButton;

        public AddTabViewHolder(View view)
        {
            super(view);

            addImageButton = (ImageButton) view.findViewById(R.id.add_image_button);
            addItemTextView = (TextView) view.findViewById(R.id.add_item_text_view);
            itemSection = view.findViewById(R.id.tab_info_settings_item_section);
            deleteImageButton = (ImageButton) view.findViewById(R.id.delete_image_button);
            colorImageButton = (ImageButton) view.findViewById(R.id.color_image_button);
            editText = (EditText) view.findViewById(R.id.edit_text);
            textView = (TextView) view.findViewById(R.id.text_view);
            dragImageButton = (ImageButton) view.findViewById(R.id.drag_image_button);
            confirmImageButton = (ImageButton) view.findViewById(R.id.confirm_image_button);

            // The editor here has no drag handle and always shows confirm.
            dragImageButton.setVisibility(View.GONE);
            confirmImageButton.setVisibility(View.VISIBLE);

            ObjectUtils.setTypefaceRecursive(addItemTextView, Typefaces.getRegularTypeface());
            ObjectUtils.setTypefaceRecursive(editText, Typefaces.getRegularTypeface());

            deleteImageButton.setOnClickListener((v) ->
            {
                hideEditor();
                ObjectUtils.hideKeyboardFor(fragment);
            });

            confirmImageButton.setOnClickListener((v) ->
            {
                saveNewTab(editText);
            });

            editText.setOnEditorActionListener((v, actionId, event) ->
            {
                if (actionId == EditorInfo.IME_NULL)
                {
                    saveNewTab(editText);
                    return true;
                }

                return false;
            });

            // Losing focus closes the editor and discards the draft; this also happens when
            // saveNewTab clears focus.
            editText.setOnFocusChangeListener((view1, hasFocus) ->
            {
                if (hasFocus) { return; }

                hideEditor();
            });

            addImageButton.setOnClickListener((v) ->
            {
                addNewTab();
            });

            addItemTextView.setOnClickListener((v) ->
            {
                addNewTab();
            });

            // Passes -1 so onColorSelected updates the draft rather than a listed tab. A draft
            // exists whenever this button is visible, because addNewTab sets it before showing the
            // section.
            colorImageButton.setOnClickListener((v) ->
            {
                TabInfo tab = fragment.getSelectedTab();
                fragment.showColorPicker(-1, tab.getColor());
            });
        }

        /**
         * Creates a draft using the palette colour after the last listed tab's, wrapping round.
         * For example, with 8 palette colours a last index of 7 gives (7 + 1) % 8 = 0. A last tab
         * with an unset colour index starts the draft at 0.
         */
        private void addNewTab()
        {
            List<TabInfo> tabs = fragment.getTabs();

            TabInfo lastTab = tabs.get(tabs.size() - 1);

            int colorIndex;
            int lastColorIndex = lastTab.getColorIndex();

            if (ThemeUtils.isColorUnset(lastColorIndex))
            {
                colorIndex = 0;
            }
            else
            {
                ++lastColorIndex;
                colorIndex = lastColorIndex % TabInfo.getColorsAttrsLength();
            }

            TabInfo.Type type = TabInfo.Type.Custom;

            // The draft is stored before the section is shown, so the colour button and
            // onBindFooterViewHolder find it.
            fragment.setSelectedTab(TabInfo.newInstance(type, null, colorIndex, 0, -1));

            itemSection.setVisibility(View.VISIBLE);
            setColorPreview(fragment.getSelectedTab().getColor());
            addImageButton.setVisibility(View.GONE);
            addItemTextView.setVisibility(View.GONE);
            // Clears text left over from an earlier draft.
            editText.setText(null);

            ObjectUtils.showKeyboard(fragment.getContext(), editText);
        }

        /**
         * Returns the footer to its add state and drops the draft. clearFocus may call back
         * through the focus listener into this method again, and the repeat only resets the same
         * state.
         */
        private void hideEditor()
        {
            itemSection.setVisibility(View.GONE);
            addImageButton.setVisibility(View.VISIBLE);
            addItemTextView.setVisibility(View.VISIBLE);
            editText.clearFocus();

            fragment.setSelectedTab((TabInfo) null);
        }

        /**
         * Commits the draft. A blank name just closes the editor, and a name matching any listed
         * tab shows a snackbar and keeps the editor open. Any other name is set on the draft,
         * which then joins the live list and, once idle, the database.
         */
        private void saveNewTab(EditText editText)
        {
            List<TabInfo> tabs = fragment.getTabs();
            // The draft is read before the clearFocus below, which hides the editor and sets the
            // fragment's selected tab to null; this local reference keeps it for the insert.
            TabInfo tab = fragment.getSelectedTab();

            String newName = editText.getText().toString().trim();

            boolean shouldSaveToDb;

            if (ObjectUtils.isBlank(newName))
            {
                shouldSaveToDb = false;
            }
            else
            {
                boolean defined = false;

                for (TabInfo info : tabs)
                {
                    if (newName.equals(info.getName()))
                    {
                        defined = true;
                        break;
                    }
                }

                if (defined)
                {
                    String msg = fragment.getString(R.string.another_tab_with_same_name_template, newName);
                    showMessage(msg);

                    return;
                }

                tab.setName(newName);

                shouldSaveToDb = true;
            }

            editText.clearFocus();
            ObjectUtils.hideKeyboardFor(fragment);

            if (shouldSaveToDb)
            {
                // tabs still holds the count from before the insert, so with 4 tabs the stored
                // index is 5.
                int selectedTabIndex = tabs.size() + 1;
                WeNoteOptions.setSelectedNoteTabIndex(selectedTabIndex);

                // The next updateTabs scrolls to the footer, which follows the new row.
                fragment.setPendingScroll(true);

                // Adds the draft to the live list once, orders the list and recomputes order keys
                // in memory, and refreshes the view. The database insert then runs with those same
                // keys once idle.
                ObjectUtils.observeOnce(fragment.getTabInfoViewModel().getTabInfosLiveData(), fragment, (liveTabs) ->
                {
                    tab.setSyncedTimestamp(System.currentTimeMillis());

                    liveTabs.add(tab);
                    ObjectUtils.sortSettingsLast(liveTabs);
                    List<TabInfoItemKey> sortedTabKeys = ObjectUtils.updateTabInfoOrders(liveTabs);

                    fragment.refreshTabs();

                    fragment.runWhenIdle(() ->
                    {
                        fragment.getTabInfoViewModel().insert(tab, sortedTabKeys);
                    });
                });
            }
        }

        public void setColorPreview(int color)
        {
            // mutate() keeps the dots inflated from one drawable resource from sharing a colour.
            GradientDrawable drawable = (GradientDrawable) colorImageButton.getDrawable().mutate();
            drawable.setColor(color);
        }
    }

    /**
     * Stroke width of the colour dots, 1dp converted to pixels.
     */
    private final int borderWidth;
    /**
     * Theme colour used as the dot border for custom colours that need one (see
     * onBindItemViewHolder).
     */
    private int borderColor;
    private final TabInfoSettingsFragment fragment;

    public TabInfoSettingsAdapter(TabInfoSettingsFragment fragment)
    {
        super(createSectionParams());

        this.fragment = fragment;
        this.borderWidth = ObjectUtils.dpToPixelsInt(1.0F);
        this.readThemeColors(this.fragment.getContext());
    }

    /**
     * Tab rows and the footer use separate layouts; no header is set, so content rows start the
     * section.
     */
    private static SectionParameters createSectionParams()
    {
        SectionParameters.Builder builder = SectionParameters.builder();
        builder.itemResourceId(R.layout.tab_info_settings_item_section);
        builder.footerResourceId(R.layout.tab_info_settings_footer_section);

        return builder.build();
    }

    private void readThemeColors(Context context)
    {
        TypedValue typedValue = new TypedValue();

        context.getTheme().resolveAttribute(R.attr.colorPickerBorderColor, typedValue, true);
        borderColor = typedValue.data;
    }

    private void showMessage(String msg)
    {
        // Assumes the host activity is MainActivity, whose snackbar carries a dismiss action.
        MainActivity activity = (MainActivity) fragment.getActivity();

        activity.showSnackbar(msg, R.string.dismiss, (view) ->
        {
            activity.dismissSnackbar();
        });
    }

    /**
     * Reports whether any tab in the live list lacks a positive id. Renaming, deleting,
     * recolouring and moving all return early while it is true.
     */
    private boolean hasUnsavedTab()
    {
        List<TabInfo> liveTabs = fragment.getTabInfoViewModel().getTabInfosLiveData().getValue();

        for (TabInfo tab : liveTabs)
        {
            if (!ObjectUtils.isPositive(tab.getId()))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Counts only the filtered tabs, so Settings tabs get no row.
     */
    @Override
    public int getContentItemsTotal() { return fragment.getTabs().size(); }

    @Override
    public void onItemSwiped(int pos) {}

    @Override
    public boolean onItemMove(int pos1, int pos2)
    {
        // Returns false while a tab is unsaved. Otherwise it swaps the two entries in the live
        // list and re-diffs, so the row moves through the same refresh path as other edits.
        if (hasUnsavedTab()) { return false; }

        List<TabInfo> liveTabs = fragment.getTabInfoViewModel().getTabInfosLiveData().getValue();

        TabInfo temp = liveTabs.get(pos1);
        liveTabs.set(pos1, liveTabs.get(pos2));
        liveTabs.set(pos2, temp);

        fragment.refreshTabs();

        return true;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder vh, int i)
    {
        List<TabInfo> tabs = fragment.getTabs();
        TabInfo tab = tabs.get(i);

        TabViewHolder tabViewHolder = (TabViewHolder) vh;

        // The tag lets TabEditorAttachListener find this row's tab when the field is attached
        // again.
        tabViewHolder.editText.setTag(R.id.tab_info, tab);

        // Immutable tabs show a read-only label; INVISIBLE rather than GONE keeps the delete
        // button's space in the row.
        if (tab.isImmutableType())
        {
            tabViewHolder.deleteImageButton.setVisibility(View.INVISIBLE);
            tabViewHolder.editText.setVisibility(View.GONE);
            tabViewHolder.textView.setVisibility(View.VISIBLE);
        }
        else
        {
            tabViewHolder.deleteImageButton.setVisibility(View.VISIBLE);
            tabViewHolder.editText.setVisibility(View.VISIBLE);
            tabViewHolder.textView.setVisibility(View.GONE);
        }

        // Both views show the title from getTabTitle, not the raw name.
        String name = ObjectUtils.getTabTitle(tab);
        tabViewHolder.textView.setText(name);
        tabViewHolder.editText.setText(name);

        if (tab.isFocused())
        {
            tabViewHolder.dragImageButton.setVisibility(View.GONE);
            tabViewHolder.confirmImageButton.setVisibility(View.VISIBLE);
        }
        else
        {
            tabViewHolder.dragImageButton.setVisibility(View.VISIBLE);
            tabViewHolder.confirmImageButton.setVisibility(View.GONE);

            // Clear the focus on the next loop, once binding is done.
            tabViewHolder.editText.post(tabViewHolder.editText::clearFocus);
        }

        int color = tab.getColor();

        // Palette colours always get a transparent border. Custom colours get the theme border
        // only when they match the background's lightness: light colours on a light theme and dark
        // colours on a dark theme.
        if (ThemeUtils.isColorUnset(tab.getColorIndex()))
        {
            if (ThemeUtils.isDarkTheme())
            {
                if (ThemeUtils.isLightColor(color))
                {
                    tabViewHolder.applyColors(
                            color,
                            ThemeUtils.getAppColor(android.R.color.transparent));
                }
                else
                {
                    tabViewHolder.applyColors(color, borderColor);
                }
            }
            else
            {
                if (ThemeUtils.isLightColor(color))
                {
                    tabViewHolder.applyColors(color, borderColor);
                }
                else
                {
                    tabViewHolder.applyColors(
                            color,
                            ThemeUtils.getAppColor(android.R.color.transparent));
                }
            }
        }
        else
        {
            tabViewHolder.applyColors(
                    color,
                    ThemeUtils.getAppColor(android.R.color.transparent));
        }
    }

    @Override
    public RecyclerView.ViewHolder getFooterViewHolder(View view) { return new AddTabViewHolder(view); }

    /**
     * Restores the footer from the fragment's draft on rebind. With no draft it shows the add
     * button; with a draft it reopens the editor with focus, the cursor at the end and the draft's
     * colour.
     */
    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder vh)
    {
        TabInfo tab = fragment.getSelectedTab();
        AddTabViewHolder viewHolder = (AddTabViewHolder) vh;

        if (tab == null)
        {
            viewHolder.itemSection.setVisibility(View.GONE);
            viewHolder.addImageButton.setVisibility(View.VISIBLE);
            viewHolder.addItemTextView.setVisibility(View.VISIBLE);
            viewHolder.editText.clearFocus();
        }
        else
        {
            viewHolder.itemSection.setVisibility(View.VISIBLE);
            viewHolder.addImageButton.setVisibility(View.GONE);
            viewHolder.addItemTextView.setVisibility(View.GONE);

            viewHolder.editText.requestFocus();
            ObjectUtils.moveCursorToEnd(viewHolder.editText);

            viewHolder.setColorPreview(tab.getColor());
        }
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) { return new TabViewHolder(view); }
}
