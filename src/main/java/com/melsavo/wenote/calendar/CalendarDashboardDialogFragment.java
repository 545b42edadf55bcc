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
import androidx.fragment.app.d_2;
import androidx.fragment.app.h;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import c.a.a.a.f_2;

import com.milo.postNotes.R;
import com.melsavo.wenote.AppUtils;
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
 * CalendarListener, and Xa() is called either way.
 */
public class CalendarDashboardDialogFragment extends d_2
    implements NoteSectionCallbacks {

  private RecyclerView recyclerView;
  private Button newNoteButton;
  private Button newChecklistButton;
  private View dividerView;

  private NoteSection section;
  f_2 adapter;
  private final NoteSectionListener itemListener = new SectionItemListener();

  private ArrayList<Note> notes;
  private long startOfDayTimestamp;
  private String lunarTitle;

  private int dividerResId;
  private int backgroundColor;
  private int secondaryTextColor;
  private int dialogTheme;

  private boolean isCompactList;

  /**
   * Values travel in the arguments Bundle under keys that c() reads back. Both sides must use the
   * same key strings.
   */
  public static CalendarDashboardDialogFragment newInstance(ArrayList<Note> notes, long startOfDayTimestamp, String lunarTitle) {
    CalendarDashboardDialogFragment fragment = new CalendarDashboardDialogFragment();

    Bundle args = new Bundle();
    args.putParcelableArrayList("INTENT_EXTRA_NOTES", notes);
    args.putLong("INTENT_EXTRA_START_OF_DAY_TIMESTAMP", startOfDayTimestamp);
    args.putString("INTENT_EXTRA_TITLE_FOR_LUNAR", lunarTitle);
    fragment.m(args);

    return fragment;
  }

  /**
   * Returns -1 when no layout manager is set, so column comparisons then never match and force a
   * rebuild.
   */
  private int getSpanCount() {
    RecyclerView.i layoutManager = this.recyclerView.getLayoutManager();
    if (layoutManager == null) {
      return -1;
    } else if (StaggeredGridLayoutManager.class.equals(layoutManager.getClass())) {
      StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
      return staggeredGridLayoutManager.J();
    } else if (GridLayoutManager.class.equals(layoutManager.getClass())) {
      GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
      return gridLayoutManager.N();
    } else {
      AppUtils.check(false);
      return -1;
    }
  }

  private Class getLayoutManagerClass() {
    RecyclerView.i layoutManager = this.recyclerView.getLayoutManager();
    return layoutManager == null ? null : layoutManager.getClass();
  }

  private void loadThemeAttributes() {
    // Called from c(), before n() creates the views that use these values.
    Context context = d();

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

    // Does nothing until n() has created the RecyclerView.
    if (this.recyclerView == null) {
      return;
    }

    // Until the section is loaded, a plain list is used whatever the layout option says.
    if (this.section.i() != c.a.a.a.b_2.a_2.LOADED) {
      if (!LinearLayoutManager.class.equals(this.getLayoutManagerClass())) {
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.d()));
      }
      return;
    }

    Layout layout = WeNoteOptions.INSTANCE.getLayout(this.getLayoutType());

    switch (layout) {
      case List:
        if (!LinearLayoutManager.class.equals(this.getLayoutManagerClass())) {
          this.recyclerView.setLayoutManager(new LinearLayoutManager(this.d()));
        }
        else if (this.isCompactList) {
          this.adapter.d();
        }

        this.isCompactList = false;
        break;
      case CompactList:
        if (!LinearLayoutManager.class.equals(this.getLayoutManagerClass())) {
          this.recyclerView.setLayoutManager(new LinearLayoutManager(this.d()));
        }
        else if (!this.isCompactList) {
          this.adapter.d();
        }

        this.isCompactList = true;
        break;
      case Grid:
        // Rebuilt when the manager class differs or the configured column count no longer matches
        // the current one.
        if (!GridLayoutManager.class.equals(this.getLayoutManagerClass()) ||
            AppUtils.getGridColumnCount(this.getLayoutType()) != this.getSpanCount()) {

          GridLayoutManager gridLayoutManager = new GridLayoutManager(this.d(),
              AppUtils.getGridColumnCount(this.getLayoutType()));
          gridLayoutManager.a(new CalendarSpanSizeLookup(this, gridLayoutManager));
          this.recyclerView.setLayoutManager(gridLayoutManager);
        }
        break;
      case CompactGrid:
        if (!GridLayoutManager.class.equals(this.getLayoutManagerClass()) ||
            AppUtils.getGridColumnCount(this.getLayoutType()) != this.getSpanCount()) {

          GridLayoutManager gridLayoutManager = new GridLayoutManager(this.d(),
              AppUtils.getGridColumnCount(this.getLayoutType()));
          gridLayoutManager.a(new CalendarSpanSizeLookupAlt(this, gridLayoutManager));
          this.recyclerView.setLayoutManager(gridLayoutManager);
        }

        break;
      case StaggeredGrid:
        if (!StaggeredGridLayoutManager.class.equals( this.getLayoutManagerClass()) ||
            AppUtils.getGridColumnCount(this.getLayoutType()) != this.getSpanCount()) {

          StaggeredGridLayoutManager staggeredGridLayoutManager =
              new StaggeredGridLayoutManager(AppUtils.getGridColumnCount(this.getLayoutType()),
                  StaggeredGridLayoutManager.VERTICAL);

          this.recyclerView.setLayoutManager(staggeredGridLayoutManager);
        }
        break;
      default:
        AppUtils.check(false);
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

  @Override
  public void invalidateSpanAssignments() {
    // Only staggered grids need this. Other managers are left alone.
    RecyclerView.i layoutManager = this.recyclerView.getLayoutManager();
    if (layoutManager instanceof StaggeredGridLayoutManager) {
      StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
      staggeredGridLayoutManager.L();
    }
  }

  @Override
  public f_2 getAdapter() {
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
  public void onBindViewHolder(NoteSection.ViewHolder viewHolder) {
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

  @Override
  public void c(Bundle savedInstanceState) {
    super.c(savedInstanceState);

    this.loadThemeAttributes();

    Bundle args = this.S();
    this.notes = args.getParcelableArrayList("INTENT_EXTRA_NOTES");
    this.startOfDayTimestamp = args.getLong("INTENT_EXTRA_START_OF_DAY_TIMESTAMP");
    lunarTitle = args.getString("INTENT_EXTRA_TITLE_FOR_LUNAR");
  }

  @Override
  public Dialog n(Bundle savedInstanceState) {
    h activity = this.N();

    View contentView = LayoutInflater.from(activity).inflate(
        R.layout.dashboard_dialog_fragment,
        null);

    this.dividerView = contentView.findViewById(R.id.divider_view);
    this.recyclerView = contentView.findViewById(R.id.recycler_view);
    this.newNoteButton = contentView.findViewById(R.id.new_note_button);
    this.newChecklistButton = contentView.findViewById(R.id.new_checklist_button);

    // dividerResId comes from loadThemeAttributes in c(), which must have run first.
    this.dividerView.setBackgroundResource(this.dividerResId);

    this.adapter = new NoteItemIdAdapter();
    this.section = new NoteSection(this, R.layout.note_empty_section, NoteSection.Type.Notes);
    this.adapter.a(this.section);
    this.recyclerView.setAdapter(this.adapter);
    this.recyclerView.a(new SpacingItemDecoration());
    // Marked loaded before updateLayoutManager below, so the layout option picks the manager
    // instead of the linear fallback.
    this.section.a(c.a.a.a.b_2.a_2.LOADED);
    this.section.b(false);
    this.section.a(false);

    this.newNoteButton.setOnClickListener(v -> {
      Fragment parentFragment = ka();
      if (parentFragment instanceof CalendarListener) {
        ((CalendarListener) parentFragment).onNewNote(this.startOfDayTimestamp);
      }

      Xa();
    });

    this.newChecklistButton.setOnClickListener(v -> {
      Fragment parentFragment = ka();
      if (parentFragment instanceof CalendarListener) {
        ((CalendarListener) parentFragment).onNewChecklist(this.startOfDayTimestamp);
      }

      Xa();
    });

    this.updateLayoutManager();

    this.recyclerView.setItemAnimator(null);
    AppUtils.addLayoutCallback(this.recyclerView, () -> adapter.d());

    androidx.appcompat.app.n.a_2 builder = new androidx.appcompat.app.n.a_2(
        activity, this.dialogTheme);

    builder.b(contentView);
    androidx.appcompat.app.n dialog = builder.a();

    // A blank lunar title shows only the short date.
    if (AppUtils.isBlank(this.lunarTitle)) {
      dialog.setTitle(AppUtils.formatShortDate(this.startOfDayTimestamp));
    }
    else {
      SpannableStringBuilder builder2 = new SpannableStringBuilder(
          AppUtils.formatShortDate(this.startOfDayTimestamp));

      // The span covers the no-break space and the lunar title. For a 6-character date and a
      // 3-character title it covers 6 to 10.
      int paddingStart = builder2.length();
      builder2.append("\u00A0").append(this.lunarTitle);
      int paddingEnd = builder2.length();

      builder2.setSpan(new RelativeSizeSpan(0.5f), paddingStart, paddingEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      builder2.setSpan(new ForegroundColorSpan(this.secondaryTextColor), paddingStart, paddingEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      dialog.setTitle(builder2);
    }

    // Tints the window background with the list background color so the dialog matches the list.
    dialog.getWindow().getDecorView()
        .getBackground()
        .setColorFilter(this.backgroundColor, PorterDuff.Mode.SRC_ATOP);
    dialog.setCanceledOnTouchOutside(true);

    return dialog;
  }

  private class SectionItemListener implements NoteSectionListener {

    @Override
    public void onChanged() {
    }

    @Override
    public void onItemRangeChanged(int itemStart, int count) {
    }

    @Override
    public void onItemLongClick(NoteSection section, View view, int index) {
    }

    @Override
    public void onItemClick(NoteSection section, View view, int index) {
      // index addresses section.getNotes(), whose list comes from getSectionNotes here.
      Note note = section.getNotes().get(index);

      Fragment parentFragment = ka();
      if (parentFragment instanceof CalendarListener) {
        ((CalendarListener) parentFragment).onNoteClick(note);
      }

      Xa();
    }
  }
}
