/*
 * Builds a dialog that lists the notes of one day under a date title. newInstance stores the
 * notes, the day's start timestamp and an optional lunar title in the arguments, and onCreate
 * reads them along with theme values. onCreateDialog creates the views, puts one NoteSection into
 * a NoteItemIdAdapter, picks a layout manager from the Calendar layout option and returns an
 * AlertDialog. The fragment acts as the section's NoteSectionCallbacks: it hands over the notes
 * list and fixed answers such as no drag, no selectable notes and time-only dates.
 */
package com.melsavo.wenote.calendar;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.Layout;
import com.melsavo.wenote.LayoutType;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.listitem.SpacingItemDecoration;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.note.NoteItemIdAdapter;
import com.melsavo.wenote.note.NoteSection;
import com.melsavo.wenote.note.NoteSectionCallbacks;
import com.melsavo.wenote.note.NoteSectionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists one day's notes. Button and note clicks go to the parent fragment when it implements
 * CalendarListener, and dismiss() is called either way.
 */
public class CalendarDashboardDialogFragment extends DialogFragment
    implements NoteSectionCallbacks {

  /**
   * Null until onCreateDialog; onLayoutChanged, getSpanCount and getLayoutManagerClass expect it
   * to be set.
   */
  private RecyclerView recyclerView;
  private Button newNoteButton;
  private Button newChecklistButton;
  private View dividerView;

  private NoteSection section;
  /**
   * Package-private so CalendarSpanSizeLookup and CalendarSpanSizeLookupAlt can read item view
   * types through it.
   */
  SectionedRecyclerViewAdapter adapter;
  private final NoteSectionListener itemListener = new SectionItemListener();

  /**
   * The list read from the arguments; getSectionNotes passes this same list object to the section.
   */
  private ArrayList<Note> notes;
  /**
   * Start of the displayed day. It doubles as the section id, is formatted for the title and is
   * passed to onNewNote and onNewChecklist.
   */
  private long startOfDayTimestamp;
  private String lunarTitle;

  /**
   * dividerResId keeps the resolved resource id for setBackgroundResource, while the three values
   * after it keep the resolved data.
   */
  private int dividerResId;
  private int backgroundColor;
  private int secondaryTextColor;
  private int dialogTheme;

  /**
   * Whether the last linear layout applied was CompactList. List and CompactList share
   * LinearLayoutManager, so only this flag shows that rows must be rebound after switching between
   * them.
   */
  private boolean isCompactList;

  /**
   * Values travel in the arguments Bundle under keys that onCreate() reads back. Both sides must use the
   * same key strings.
   */
  public static CalendarDashboardDialogFragment newInstance(ArrayList<Note> notes, long startOfDayTimestamp, String lunarTitle) {
    CalendarDashboardDialogFragment fragment = new CalendarDashboardDialogFragment();

    Bundle args = new Bundle();
    args.putParcelableArrayList("INTENT_EXTRA_NOTES", notes);
    args.putLong("INTENT_EXTRA_START_OF_DAY_TIMESTAMP", startOfDayTimestamp);
    args.putString("INTENT_EXTRA_TITLE_FOR_LUNAR", lunarTitle);
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * Returns the column count of the current grid or staggered grid manager, or -1 when no manager
   * is set. Classes are compared exactly, so a subclass of either manager reaches the
   * ObjectUtils.check(false) branch.
   */
  private int getSpanCount() {
    RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
    if (layoutManager == null) {
      return -1;
    } else if (StaggeredGridLayoutManager.class.equals(layoutManager.getClass())) {
      StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
      return staggeredGridLayoutManager.getSpanCount();
    } else if (GridLayoutManager.class.equals(layoutManager.getClass())) {
      GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
      return gridLayoutManager.getSpanCount();
    } else {
      ObjectUtils.check(false);
      return -1;
    }
  }

  /**
   * Returns null when no manager is set; Class.equals(null) is false, so callers then install a
   * new manager.
   */
  private Class getLayoutManagerClass() {
    RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
    return layoutManager == null ? null : layoutManager.getClass();
  }

  private void loadThemeAttributes() {
    // Called from onCreate(), before onCreateDialog() creates the views that use these values.
    Context context = getContext();

    // One TypedValue is reused and each resolveAttribute call overwrites it, so each value is
    // copied out right after its call.
    TypedValue typedValue = new TypedValue();
    Resources.Theme theme = context.getTheme();

    theme.resolveAttribute(android.R.attr.listDivider, typedValue, true);
    this.dividerResId = typedValue.resourceId;

    theme.resolveAttribute(R.attr.recyclerViewBackground, typedValue, true);
    backgroundColor = typedValue.data;

    theme.resolveAttribute(R.attr.secondaryTextColor, typedValue, true);
    secondaryTextColor = typedValue.data;

    theme.resolveAttribute(R.attr.calendarDashboardDialogTheme, typedValue, true);
    this.dialogTheme = typedValue.data;
  }

  private void updateLayoutManager() {

    // Does nothing until onCreateDialog() has created the RecyclerView.
    if (this.recyclerView == null) {
      return;
    }

    // Any state other than LOADED gets a plain linear list, whatever the layout option says.
    if (this.section.getState() != Section.State.LOADED) {
      if (!LinearLayoutManager.class.equals(this.getLayoutManagerClass())) {
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
      }
      return;
    }

    Layout layout = WeNoteOptions.INSTANCE.getLayout(this.getLayoutType());

    switch (layout) {
      // Example: going from CompactList to List keeps the LinearLayoutManager, finds isCompactList
      // true, calls notifyDataSetChanged to rebind the rows, then clears the flag.
      case List:
        if (!LinearLayoutManager.class.equals(this.getLayoutManagerClass())) {
          this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        }
        else if (this.isCompactList) {
          this.adapter.notifyDataSetChanged();
        }

        this.isCompactList = false;
        break;
      case CompactList:
        if (!LinearLayoutManager.class.equals(this.getLayoutManagerClass())) {
          this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        }
        else if (!this.isCompactList) {
          this.adapter.notifyDataSetChanged();
        }

        this.isCompactList = true;
        break;
      // Rebuilt when the manager is not exactly a GridLayoutManager or its span count differs from
      // the option. For example, a current span of 2 with a configured count of 3 creates a new
      // 3-column manager.
      case Grid:
        if (!GridLayoutManager.class.equals(this.getLayoutManagerClass()) ||
            ObjectUtils.getGridColumnCount(this.getLayoutType()) != this.getSpanCount()) {

          GridLayoutManager gridLayoutManager = new GridLayoutManager(this.getContext(),
              ObjectUtils.getGridColumnCount(this.getLayoutType()));
          gridLayoutManager.setSpanSizeLookup(new CalendarSpanSizeLookup(this, gridLayoutManager));
          this.recyclerView.setLayoutManager(gridLayoutManager);
        }
        break;
      // Same rebuild rule as Grid, but with CalendarSpanSizeLookupAlt as the span lookup.
      case CompactGrid:
        if (!GridLayoutManager.class.equals(this.getLayoutManagerClass()) ||
            ObjectUtils.getGridColumnCount(this.getLayoutType()) != this.getSpanCount()) {

          GridLayoutManager gridLayoutManager = new GridLayoutManager(this.getContext(),
              ObjectUtils.getGridColumnCount(this.getLayoutType()));
          gridLayoutManager.setSpanSizeLookup(new CalendarSpanSizeLookupAlt(this, gridLayoutManager));
          this.recyclerView.setLayoutManager(gridLayoutManager);
        }

        break;
      // Gets no span lookup; only the manager class and the column count decide whether it is
      // rebuilt.
      case StaggeredGrid:
        if (!StaggeredGridLayoutManager.class.equals( this.getLayoutManagerClass()) ||
            ObjectUtils.getGridColumnCount(this.getLayoutType()) != this.getSpanCount()) {

          StaggeredGridLayoutManager staggeredGridLayoutManager =
              new StaggeredGridLayoutManager(ObjectUtils.getGridColumnCount(this.getLayoutType()),
                  StaggeredGridLayoutManager.VERTICAL);

          this.recyclerView.setLayoutManager(staggeredGridLayoutManager);
        }
        break;
      default:
        ObjectUtils.check(false);
        break;
    }
  }

  @Override
  public Note getCurrentNote() {
    return null;
  }

  @Override
  public LayoutType getLayoutType() {
    return LayoutType.Calendar;
  }

  @Override
  public long getSectionId(NoteSection section) {
    return startOfDayTimestamp;
  }

  @Override
  public CharSequence getSectionTitle(NoteSection section) {
    return null;
  }

  @Override
  public int getSectionPosition(NoteSection section) {
    return 0;
  }

  @Override
  public RecyclerView getRecyclerView() {
    return this.recyclerView;
  }

  /**
   * Staggered grids remember which column each item went to, and invalidating makes them reassign
   * columns on the next layout. Needs recyclerView from onCreateDialog.
   */
  @Override
  public void onLayoutChanged() {
    RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
    if (layoutManager instanceof StaggeredGridLayoutManager) {
      StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
      staggeredGridLayoutManager.invalidateSpanAssignments();
    }
  }

  @Override
  public SectionedRecyclerViewAdapter getAdapter() {
    return this.adapter;
  }

  @Override
  public boolean isDragEnabled() {
    return false;
  }

  @Override
  public DateDisplayMode getDateDisplayMode() {
    return NoteSectionCallbacks.DateDisplayMode.TIME;
  }

  @Override
  public void bindFooterViewHolder(NoteSection.FooterViewHolder viewHolder) {
  }

  @Override
  public boolean isMultiSelectMode() {
    return true;
  }

  @Override
  public boolean isNoteSelectable(NoteSection section, int index) {
    return false;
  }

  @Override
  public boolean hasPendingChanges() {
    return false;
  }

  @Override
  public NoteSectionListener getSectionListener() {
    return this.itemListener;
  }

  @Override
  public int getSectionSize(NoteSection section) {
    return 0;
  }

  @Override
  public List<Note> getSectionNotes(NoteSection section) {
    return this.notes;
  }

  @Override
  public View.OnClickListener getClickListener() {
    return null;
  }

  @Override
  public void updateNote(Note note) {

  }

  /**
   * Expects the Bundle built in newInstance. Fragment arguments are kept across recreation, so
   * these values are read again after a restart.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.loadThemeAttributes();

    Bundle args = this.getArguments();
    this.notes = args.getParcelableArrayList("INTENT_EXTRA_NOTES");
    this.startOfDayTimestamp = args.getLong("INTENT_EXTRA_START_OF_DAY_TIMESTAMP");
    lunarTitle = args.getString("INTENT_EXTRA_TITLE_FOR_LUNAR");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    FragmentActivity activity = this.getActivity();

    // Inflated with no parent because the AlertDialog supplies the container once setView is
    // called below.
    View contentView = LayoutInflater.from(activity).inflate(
        R.layout.dashboard_dialog_fragment,
        null);

    this.dividerView = contentView.findViewById(R.id.divider_view);
    this.recyclerView = contentView.findViewById(R.id.recycler_view);
    this.newNoteButton = contentView.findViewById(R.id.new_note_button);
    this.newChecklistButton = contentView.findViewById(R.id.new_checklist_button);

    // dividerResId comes from loadThemeAttributes in onCreate(), which must have run first.
    this.dividerView.setBackgroundResource(this.dividerResId);

    this.adapter = new NoteItemIdAdapter();
    this.section = new NoteSection(this, R.layout.note_empty_section, NoteSection.Type.Notes);
    this.adapter.addSection(this.section);
    this.recyclerView.setAdapter(this.adapter);
    this.recyclerView.addItemDecoration(new SpacingItemDecoration());
    // LOADED is set before updateLayoutManager runs, so the layout option is applied instead of
    // the linear fallback used for other states.
    this.section.setState(Section.State.LOADED);
    this.section.setHasHeader(false);
    this.section.setHasFooter(false);

    this.newNoteButton.setOnClickListener(v -> {
      Fragment parentFragment = getTargetFragment();
      if (parentFragment instanceof CalendarListener) {
        ((CalendarListener) parentFragment).onNewNote(this.startOfDayTimestamp);
      }

      dismiss();
    });

    this.newChecklistButton.setOnClickListener(v -> {
      Fragment parentFragment = getTargetFragment();
      if (parentFragment instanceof CalendarListener) {
        ((CalendarListener) parentFragment).onNewChecklist(this.startOfDayTimestamp);
      }

      dismiss();
    });

    this.updateLayoutManager();

    // With no item animator, the full rebinds from notifyDataSetChanged show without item
    // animations.
    this.recyclerView.setItemAnimator(null);
    ObjectUtils.addLayoutCallback(this.recyclerView, () -> adapter.notifyDataSetChanged());

    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
        activity, this.dialogTheme);

    builder.setView(contentView);
    androidx.appcompat.app.AlertDialog dialog = builder.create();

    if (ObjectUtils.isBlank(this.lunarTitle)) {
      dialog.setTitle(ObjectUtils.formatShortDate(this.startOfDayTimestamp));
    }
    else {
      SpannableStringBuilder builder2 = new SpannableStringBuilder(
          ObjectUtils.formatShortDate(this.startOfDayTimestamp));

      // Only the appended part is styled. Example: with a 6-character date, paddingStart is 6, and
      // appending a non-breaking space and a 2-character lunar title makes paddingEnd 9.
      // Characters 6 to 8 are then drawn at half size in secondaryTextColor.
      int paddingStart = builder2.length();
      // The non-breaking space stops a line break from separating the lunar text from the date.
      builder2.append("\u00A0").append(this.lunarTitle);
      int paddingEnd = builder2.length();

      builder2.setSpan(new RelativeSizeSpan(0.5f), paddingStart, paddingEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      builder2.setSpan(new ForegroundColorSpan(this.secondaryTextColor), paddingStart, paddingEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      dialog.setTitle(builder2);
    }

    // SRC_ATOP paints only where the window background already draws, so its shape and corners
    // stay while its color becomes backgroundColor.
    dialog.getWindow().getDecorView()
        .getBackground()
        .setColorFilter(this.backgroundColor, PorterDuff.Mode.SRC_ATOP);
    dialog.setCanceledOnTouchOutside(true);

    return dialog;
  }

  private class SectionItemListener implements NoteSectionListener {

    @Override
    public void onRefresh() {
    }

    @Override
    public void onItemsSwapped(int itemStart, int count) {
    }

    @Override
    public void onSectionItemLongClick(NoteSection section, View view, int index) {
    }

    // Long presses are never enabled in this dialog.
    @Override
    public void onSectionItemClick(NoteSection section, View view, int index) {
      // index is used directly as a position in section.getNotes().
      Note note = section.getNotes().get(index);

      Fragment parentFragment = getTargetFragment();
      if (parentFragment instanceof CalendarListener) {
        ((CalendarListener) parentFragment).onNoteClick(note);
      }

      dismiss();
    }
  }
}
