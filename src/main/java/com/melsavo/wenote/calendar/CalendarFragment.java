/*
 * Shows a month calendar that marks days with reminders, with a sectioned list below it that
 * groups reminder notes by day. Reminder notes arrive from NoteListViewModel2, and each change
 * clears the month cache and calls loadMonths. loadMonths builds CalendarData for the selected
 * month and its two neighbours on a background executor, then posts each result to
 * CalendarViewModel on the UI thread. CacheObserver caches every result but applies only the one
 * that matches selectedMonth. Applying it means setting the calendar markers, rebuilding sections,
 * growing or hiding NoteSection objects, and diffing the new flat item list against oldItems.
 * onCreate must run before onCreateView, because the observers registered there use both view
 * models.
 */
package com.melsavo.wenote.calendar;

import androidx.core.util.Pair;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.haibin.calendarview.MonthViewPager;
import com.haibin.calendarview.Calendar.Scheme;
import com.milo.postNotes.R;
import com.melsavo.wenote.Layout;
import com.melsavo.wenote.LayoutType;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.WeNoteOptions;
import com.melsavo.wenote.listitem.SpacingItemDecoration;
import com.melsavo.wenote.model.DayOfWeekBitwise;
import com.melsavo.wenote.model.NoteListViewModel2;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.note.NoteSectionCallbacks;
import com.melsavo.wenote.note.NoteSectionListener;
import com.melsavo.wenote.note.NewNoteChecklistLauncherFragmentActivity;
import com.melsavo.wenote.note.NoteSection;
import com.melsavo.wenote.reminder.Reminder;
import com.melsavo.wenote.reminder.Repeat;
import com.melsavo.wenote.reminder.ReminderUtils;
import com.melsavo.wenote.reminder.TimeZones;
import com.melsavo.wenote.ui.UiUtils;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Plays several roles at once: it listens to the calendar view for select, month, year and
 * year-view events, it answers the NoteSection callbacks that map each adapter section to a day,
 * and it receives CalendarListener requests to create notes for a chosen day.
 */
public class CalendarFragment extends Fragment
        implements
        CalendarView.OnCalendarSelectListener,
        CalendarView.OnYearChangeListener,
        CalendarView.OnMonthChangeListener,
        CalendarView.OnYearViewChangeListener,
        NoteSectionCallbacks,
        CalendarListener {

    /**
     * Row listener given to every NoteSection; only a plain tap does anything, and the refresh,
     * swap and long-click hooks are left empty.
     */
    private class NoteClickListener implements NoteSectionListener {

        @Override
        public void onSectionItemClick(NoteSection section, View view, int index) {
            // A tap opens the note in the editor; long presses are
            // never enabled.
            Note note = section.getNotes().get(index);
            // The note travels to the editor as an extra under the "INTENT_EXTRA_NOTE" key, the
            // same key used by onNewNote, onNewChecklist and onNoteClick.
            Intent intent = new Intent(getContext(), NewNoteChecklistLauncherFragmentActivity.class);
            intent.putExtra("INTENT_EXTRA_NOTE", note);
            startActivity(intent);
        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onItemsSwapped(int from, int to) {

        }

        @Override
        public void onSectionItemLongClick(
                NoteSection section, View view, int index) {
        }
    }

    /**
     * Receives every CalendarData posted to CalendarViewModel, including prefetched neighbour
     * months, and is also called directly by loadMonths on a cache hit.
     */
    private class CacheObserver implements androidx.lifecycle.Observer<CalendarData> {

        @Override
        public void onChanged(CalendarData data) {
            // Caching happens before the month filter, so a prefetched neighbour is stored even
            // when it is not shown, and a later swipe to it becomes a synchronous hit in
            // loadMonths.
            monthCache.put(data.yearMonth, data);
            // Whole-year data has month -1, so it is applied only while selectedMonth is also in
            // year mode, and month data is ignored while the year picker is active.
            if (!data.yearMonth.equals(selectedMonth)) {
                return;
            }

            // With no reminders in the range, the markers are cleared, the list is hidden, and the
            // calendar is forced back to expanded, so it cannot stay collapsed over an empty list.
            if (data.schemes.isEmpty()) {
                calendarView.clearSchemeDate();
                calendarLayout.hideContentView();
                if (!calendarLayout.isExpand()) {
                    calendarLayout.expand();
                }
                recyclerView.setVisibility(View.GONE);
            } else {
                calendarView.setSchemeDate(data.schemes);
                // The list is reachable only when one of these two options is on; otherwise the
                // calendar stays expanded and the list stays hidden even when days have reminders.
                if (WeNoteOptions.isFullscreenCalendar()
                        || WeNoteOptions.isScrollCalendarToViewReminders()) {
                    calendarLayout.showContentView();
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    calendarLayout.hideContentView();
                    if (!calendarLayout.isExpand()) {
                        calendarLayout.expand();
                    }
                    recyclerView.setVisibility(View.GONE);
                }
            }

            // notesByDay is replaced with this range's mapping, because onCalendarSelect reads it
            // to find the notes for a tapped day.
            notesByDay.clear();
            notesByDay.putAll(data.notesByDay);
            sections.clear();
            // Day keys are sorted ascending, so section i holds the i-th earliest day;
            // getSectionTitle, getSectionNotes and getSectionId depend on adapter section position
            // i matching index i of sections.
            List<Long> days = new ArrayList<>(notesByDay.keySet());
            Collections.sort(days);
            for (long day : days) {
                List<Note> notes = notesByDay.get(day);
                CalendarDay calendarDay = data.calendarDays.get(day);
                sections.add(Pair.create(calendarDay, notes));
            }

            // noteSections only grows here: if 3 sections exist and 5 days are present, two new
            // sections are appended at positions 3 and 4 and added to the adapter.
            for (int i = noteSections.size(); i < days.size(); ++i) {
                NoteSection section = new NoteSection(
                        CalendarFragment.this,
                        R.layout.note_empty_section,
                        R.layout.note_footer_section,
                        NoteSection.Type.Notes
                );
                section.setHasHeader(true);
                section.setHasFooter(true);
                section.setVisible(true);
                section.setState(io.github.luizgrp.sectionedrecyclerviewadapter.Section.State.LOADED);
                noteSections.add(section);
                adapter.addSection(section);
            }

            // The first days.size() sections are shown; their content comes from sections through
            // the callbacks, keyed by adapter position.
            for (int i = 0; i < days.size(); ++i) {
                NoteSection section = noteSections.get(i);
                section.setHasHeader(true);
                section.setHasFooter(true);
                section.setVisible(true);
            }
            // Extra sections are hidden instead of removed, so they can be reused later: with 5
            // sections and 2 days, sections 4, 3 and 2 lose their header and footer and become
            // invisible.
            for (int i = noteSections.size() - 1; i >= days.size(); --i) {
                NoteSection section = noteSections.get(i);
                section.setHasHeader(false);
                section.setHasFooter(false);
                section.setVisible(false);
            }

            // Called on every update, so a layout option changed elsewhere takes effect the next
            // time data arrives.
            updateLayoutManager();

            // Flattens the visible sections into one key per adapter row (a header keyed by its
            // title, one key per note, and a footer with a null title), using the adapter's id at
            // each running row position.
            newItems.clear();
            int primary = 0;
            for (NoteSection section : noteSections) {
                if (!section.isVisible()) {
                    continue;
                }
                {
                    TimeKey item = new TimeKey(
                            adapter.getItemId(primary),
                            getSectionTitle(section)
                    );
                    newItems.add(item);
                    ++primary;
                }
                for (Note note : section.getNotes()) {
                    TimeKey item = new TimeKey(
                            adapter.getItemId(primary),
                            note.copy()
                    );
                    newItems.add(item);
                    ++primary;
                }
                {
                    TimeKey item = new TimeKey(
                            adapter.getItemId(primary),
                            (CharSequence) null
                    );
                    newItems.add(item);
                    ++primary;
                }
            }
            // Compares the row keys of the previous build with the current ones and sends the
            // resulting insert, remove and change events to the adapter. buildItems then makes
            // oldItems match the current rows, ready for the next update.
            androidx.recyclerview.widget.DiffUtil.calculateDiff(new NoteDiffCallback(newItems, oldItems)).dispatchUpdatesTo(adapter);
            buildItems();
        }
    }

    /**
     * SimpleDateFormat and java.util.Calendar are not thread-safe, so each thread gets its own
     * instance through these static ThreadLocals.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormat = new MonthYearFormat();
    private static final ThreadLocal<Calendar> calendarThreadLocal = new CalendarInstance();
    /**
     * Static, so the limit of three fab bounces in animateFab counts across all instances of this
     * fragment in the process, not per view.
     */
    private static int bounceCount = 0;

    /**
     * Pixel paddings returned through the section callbacks: extra space above the first section
     * and below the last day's section.
     */
    private final int firstSectionTopPadding = ObjectUtils.dpToPixelsInt(8.0f);
    private final int lastSectionBottomPadding = ObjectUtils.dpToPixelsInt(16.0f);

    FloatingActionButton fab;
    private RecyclerView recyclerView;
    private CalendarView calendarView;
    private CalendarLayout calendarLayout;
    private TextView monthYearTextView;
    private ImageButton forwardButton;
    private ImageButton previousButton;
    /**
     * The year shown when the title is tapped to open the year picker; onCalendarSelect keeps it
     * up to date.
     */
    private int currentYear;
    private int currentDayTextColor;
    /**
     * Remembers whether the current linear layout is the compact kind, so that switching between
     * CompactList and List rebinds rows only when the flag actually flips.
     */
    private boolean compactList;

    private NoteListViewModel2 noteViewModel;
    private CalendarViewModel calendarViewModel;
    /**
     * Latest reminder notes from the view model, kept so that month navigation can rebuild data
     * without waiting for a new emission.
     */
    private final List<Note> notes = new ArrayList<>();
    private final Map<Long, ArrayList<Note>> notesByDay = new HashMap<>();
    private final List<Pair<CalendarDay, List<Note>>> sections = new ArrayList<>();
    /**
     * Holds at most the requested month and its two neighbours after each loadMonths call;
     * refreshMonths empties it when the notes change.
     */
    private final Map<YearMonth, CalendarData> monthCache = new HashMap<>();
    private final NoteSectionListener sectionClickListener = new NoteClickListener();
    private final List<NoteSection> noteSections = new ArrayList<>();
    NoteCalendarAdapter adapter;
    /**
     * Row keys of the update being applied (newItems) and of the rows currently shown (oldItems),
     * used as the two sides of the diff.
     */
    private final List<TimeKey> newItems = new ArrayList<>();
    private final List<TimeKey> oldItems = new ArrayList<>();
    private final CacheObserver cacheObserver = new CacheObserver();

    /**
     * Starts as (-1, -1), a value no built data carries, so CacheObserver ignores everything until
     * onCreateView sets the real month.
     */
    private volatile YearMonth selectedMonth = YearMonth.of(-1, -1);

    public static CalendarFragment newInstance() {
        return new CalendarFragment();
    }

    /**
     * Builds a calendar-view marker for one day: the label, the main colour, and a list of
     * coloured parts.
     */
    private static com.haibin.calendarview.Calendar createScheme(
            int year,
            int month,
            int day,
            String schemeLabel,
            int schemeColor,
            List<Scheme> parts) {
        com.haibin.calendarview.Calendar scheme = new com.haibin.calendarview.Calendar();
        scheme.setYear(year);
        scheme.setMonth(month);
        scheme.setDay(day);
        scheme.setScheme(schemeLabel);
        scheme.setSchemeColor(schemeColor);
        scheme.setSchemes(parts);
        return scheme;
    }

    // Reminders whose time on this day has already passed are sorted after the upcoming ones.
    private static void sortByReminderTime(long dayInMillis, List<Note> notes) {
        // Each note's reminder time of day is placed on this day. Any that are already past get
        // maxDay added. Example: reminders at 09:00 and 18:00, with the time now 12:00, make the
        // 09:00 value t09 + t18, which is larger than t18, so the order is 18:00 then 09:00.
        ObjectUtils.check(dayInMillis > 0);
        Map<Long, Long> timeMillis = new HashMap<>();
        long maxDay = -1;
        for (Note note : notes) {
            long trueReminderTimeSecs = note.getPlainNote().getReminderTimestamp();
            ObjectUtils.check(trueReminderTimeSecs > 0);
            long tempMillis = ReminderUtils.combineDateAndTime(
                    dayInMillis,
                    trueReminderTimeSecs);
            // Keyed by the stored reminder timestamp, so notes with the same timestamp share one
            // value and compare equal; Collections.sort is stable, so they keep their original
            // relative order.
            timeMillis.put(trueReminderTimeSecs, tempMillis);
            maxDay = Math.max(maxDay, tempMillis);
        }

        final long nowMillis = System.currentTimeMillis();
        for (Map.Entry<Long, Long> entry : timeMillis.entrySet()) {
            long tempMillis = entry.getValue();
            if (ReminderUtils.isAtOrAfter(tempMillis, nowMillis)) {
                continue;
            }
            // Adding the largest combined time pushes every past value above every value that is
            // not shifted, provided the combined times are positive.
            entry.setValue(tempMillis + maxDay);
        }

        Comparator<Note> comparator = (n0, n1) -> {
            long t0 = n0.getPlainNote().getReminderTimestamp();
            long t1 = n1.getPlainNote().getReminderTimestamp();
            long tempMillis0 = timeMillis.get(t0);
            long tempMillis1 = timeMillis.get(t1);
            // Compares directly instead of subtracting, so the large shifted values cannot
            // overflow a subtraction and flip the sign of the result.
            if (tempMillis0 < tempMillis1) {
                return -1;
            }
            if (tempMillis0 == tempMillis1) {
                return 0;
            }
            return 1;
        };
        Collections.sort(notes, comparator);
    }

    /**
     * The calendar view uses 1-based months and java.util.Calendar uses 0-based ones, so March (3)
     * is set as 2 before the date is truncated to midnight and formatted.
     */
    private String formatDate(int year, int month, int day) {
        Calendar calendar = calendarThreadLocal.get();
        calendar.set(year, month - 1, day);
        ReminderUtils.truncateToDay(calendar);
        String text = dateFormat.get().format(calendar.getTime());
        return text;
    }

    /**
     * Checks for exact classes, so a subclass of either grid manager reaches the failing check; -1
     * is returned when no manager is installed.
     */
    private int getSpanCount() {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager == null) {
            return -1;
        }
        if (StaggeredGridLayoutManager.class.equals(manager.getClass())) {
            StaggeredGridLayoutManager n = (StaggeredGridLayoutManager) manager;
            return n.getSpanCount();
        } else if (GridLayoutManager.class.equals(manager.getClass())) {
            GridLayoutManager n = (GridLayoutManager) manager;
            return n.getSpanCount();
        } else {
            ObjectUtils.check(false);
            return -1;
        }
    }

    /**
     * Returns null when no manager is installed, so every class comparison in updateLayoutManager
     * fails and a new manager is installed.
     */
    private Class getLayoutManagerClass() {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager == null) {
            return null;
        }
        return manager.getClass();
    }

    /**
     * Every cached month may now hold outdated notes, so the whole cache is dropped before the
     * requested range is loaded again.
     */
    private void refreshMonths(
            CalendarViewModel calendarViewModel,
            List<Note> notes,
            YearMonth yearMonth) {
        monthCache.clear();
        loadMonths(calendarViewModel, notes, yearMonth);
    }

    /**
     * Resolves the theme colour used to tint today's section header; it needs a Context, so it
     * runs from onCreate.
     */
    private void resolveCurrentDayColor() {
        Context context = getContext();
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.calendarCurrentDayTextColor, typedValue, true);
        currentDayTextColor = typedValue.data;
    }

    /**
     * Runs on the background executor. It reads only its arguments and fills a fresh CalendarData,
     * then hands the result to the UI thread, because LiveData.setValue must be called on the main
     * thread.
     */
    private static void buildMonthCache(
            CalendarViewModel calendarViewModel,
            List<Note> allNotes,
            YearMonth yearMonth) {
        // A month of -1 stands for the whole year.
        int startMonth, endMonth;
        if (yearMonth.month != -1) {
            startMonth = yearMonth.month;
            endMonth = yearMonth.month;
        } else {
            startMonth = 1;
            endMonth = 12;
        }

        CalendarData calendarData = new CalendarData(yearMonth);
        Map<String, com.haibin.calendarview.Calendar> schemes = calendarData.schemes;
        Map<Long, ArrayList<Note>> notesByDay = calendarData.notesByDay;
        Map<Long, CalendarDay> calendarDays = calendarData.calendarDays;

        for (Note note : allNotes) {
            PlainNote plainNote = note.getPlainNote();
            // Notes without a reminder never appear on the calendar.
            if (plainNote.getReminderType() == Reminder.Type.None) {
                continue;
            }

            // Gets the day values on which this reminder occurs within the range; a repeating
            // reminder can put the same note under many days.
            List<Long> occurrences = ReminderUtils.getOccurrences(
                    plainNote,
                    yearMonth.year,
                    startMonth,
                    endMonth);
            for (long day : occurrences) {
                ArrayList<Note> notesInDay = notesByDay.get(day);
                if (notesInDay == null) {
                    notesInDay = new ArrayList<>();
                    notesByDay.put(day, notesInDay);
                }
                notesInDay.add(note);

                if (!calendarDays.containsKey(day)) {
                    CalendarDay calendarDay = new CalendarDay(day);
                    calendarDays.put(day, calendarDay);
                }
            }
        }

        // Each day's notes are sorted first, so the marker's main colour comes from the first note
        // after sorting. A day with 3 notes gets the label "3" and three coloured parts, one per
        // note in the sorted order.
        if (!notesByDay.isEmpty()) {
            // Splits the day value into year, month and day in the default time zone; the +1 turns
            // the 0-based Calendar month into the 1-based month the calendar view expects.
            Calendar calendar = Calendar.getInstance();
            for (Map.Entry<Long, ArrayList<Note>> iter : notesByDay.entrySet()) {
                long day = iter.getKey();
                ArrayList<Note> notesInDay = iter.getValue();

                sortByReminderTime(day, notesInDay);

                int schemeCount = notesInDay.size();
                int firstSchemeColor = notesInDay.get(0)
                        .getPlainNote()
                        .getSchemeColor();
                List<Scheme> schemeParts = new ArrayList<>();
                for (Note value : notesInDay) {
                    schemeParts.add(new Scheme(
                            value.getPlainNote().getSchemeColor(),
                            null));
                }
                calendar.setTimeInMillis(day);
                com.haibin.calendarview.Calendar scheme = createScheme(
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH),
                        String.valueOf(schemeCount),
                        firstSchemeColor,
                        schemeParts);
                // Markers are stored under their own string form, so each day has at most one
                // marker in the map.
                schemes.put(scheme.toString(), scheme);
            }
        }

        UiUtils.runOnUiThread(() -> {
            calendarViewModel.getCalendarData().setValue(calendarData);
        });
    }

    /**
     * Called from onResume, so a first-day-of-week setting changed elsewhere is applied when the
     * user returns; the null check covers the case where no view exists.
     */
    private void applyFirstDayOfWeek() {
        if (calendarView == null) {
            return;
        }

        FirstDayOfWeek firstDayOfWeek = WeNoteOptions.INSTANCE.getFirstDayOfWeek();
        if (firstDayOfWeek == FirstDayOfWeek.Sunday) {
            calendarView.setWeekStarWithSun();
        } else if (firstDayOfWeek == FirstDayOfWeek.Monday) {
            calendarView.setWeekStarWithMon();
        } else {
            ObjectUtils.check(firstDayOfWeek == FirstDayOfWeek.Saturday);
            calendarView.setWeekStarWithSat();
        }
    }

    private void loadMonths(
            CalendarViewModel calendarViewModel,
            List<Note> allNotes,
            YearMonth yearMonth) {
        YearMonth previous = yearMonth.previous();
        YearMonth next = yearMonth.next();

        // Only the requested month and its neighbours stay cached.
        Set<YearMonth> recycledKeys = new HashSet<>();
        recycledKeys.add(yearMonth);
        recycledKeys.add(previous);
        recycledKeys.add(next);
        monthCache.keySet().retainAll(recycledKeys);
        ObjectUtils.check(monthCache.size() <= 3);

        CalendarData currentCalendarData = monthCache.get(yearMonth);
        // The background tasks get their own copy of the list, so the observer clearing and
        // refilling notes cannot change the list while a month is being built.
        final List<Note> notesSnapshot = new ArrayList<>(allNotes);
        if (currentCalendarData != null) {
            // On a cache hit, the data goes through the same observer path synchronously; on a
            // miss, the result comes back later through CalendarViewModel and is cached when it
            // arrives.
            cacheObserver.onChanged(currentCalendarData);
        } else {
            CalendarLunarFormatter.getExecutor().submit(() -> {
                buildMonthCache(calendarViewModel, notesSnapshot, yearMonth);
            });
        }

        // Neighbours missing from the cache are built ahead of time, so scrolling one month
        // forward or back usually becomes a cache hit.
        if (!monthCache.containsKey(next)) {
            CalendarLunarFormatter.getExecutor().submit(() -> {
                buildMonthCache(calendarViewModel, notesSnapshot, next);
            });
        }

        if (!monthCache.containsKey(previous)) {
            CalendarLunarFormatter.getExecutor().submit(() -> {
                buildMonthCache(calendarViewModel, notesSnapshot, previous);
            });
        }
    }

    /**
     * Rebuilds oldItems with the same header, notes and footer flattening that CacheObserver uses;
     * with no sections, such as right after a new adapter is created, it leaves oldItems empty.
     */
    private void buildItems() {
        oldItems.clear();
        for (NoteSection section : noteSections) {
            if (!section.isVisible()) {
                continue;
            }
            {
                long id = adapter.getItemId(oldItems.size());
                CharSequence title = getSectionTitle(section);
                TimeKey item = new TimeKey(id, title);
                oldItems.add(item);
            }
            for (Note note : section.getNotes()) {
                long id = adapter.getItemId(oldItems.size());
                TimeKey item = new TimeKey(id, note.copy());
                oldItems.add(item);
            }
            {
                long id = adapter.getItemId(oldItems.size());
                TimeKey item = new TimeKey(id, (CharSequence) null);
                oldItems.add(item);
            }
        }
    }

    /**
     * The cast relies on the RecyclerView's item animator being a SimpleItemAnimator. Turning off
     * change animations stops rows from cross-fading when they are updated in place.
     */
    private void setItemAnimationEnabled(boolean enabled) {
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(enabled);
    }

    @Override
    public void onResume() {
        super.onResume();

        applyFirstDayOfWeek();
    }

    // APIs for calendar

    public void refreshMonthViewAnimation() {
        // The month page edge effect is shown only when the list can actually be scrolled to: the
        // option is on, some day has reminders, the calendar is expanded, and the month view (not
        // the year picker) is showing.
        if (!WeNoteOptions.isFullscreenCalendar() && !WeNoteOptions.isScrollCalendarToViewReminders()) {
            return;
        }

        if (sections.isEmpty()) {
            return;
        }

        if (calendarLayout != null && !calendarLayout.isExpand()) {
            return;
        }

        if (calendarView == null || calendarView.isYearSelectLayoutVisible()) {
            return;
        }

        // Finds the visible month page by looking up the view tagged with the pager's current item
        // index.
        MonthViewPager viewPager = calendarView.getMonthViewPager();
        View view = viewPager.findViewWithTag(viewPager.getCurrentItem());
        if (view instanceof CustomMonthView) {
            CustomMonthView monthView = (CustomMonthView) view;
            monthView.showEdgeEffect();
        }
    }

    /**
     * Hides the fab in every state where the list cannot be reached. Otherwise it plays a bounce
     * and then a fade-out, chained through the two listeners, at most three times in total.
     */
    public void animateFab() {
        if (fab == null) {
            return;
        }

        if (!WeNoteOptions.isFullscreenCalendar() && !WeNoteOptions.isScrollCalendarToViewReminders()) {
            fab.setVisibility(View.GONE);
            return;
        }

        if (sections.isEmpty()) {
            fab.setVisibility(View.GONE);
            return;
        }

        if (bounceCount >= 3) {
            fab.setVisibility(View.GONE);
            return;
        }

        if (calendarLayout != null && !calendarLayout.isExpand()) {
            fab.setVisibility(View.GONE);
            return;
        }

        if (calendarView == null || calendarView.isYearSelectLayoutVisible()) {
            fab.setVisibility(View.GONE);
            return;
        }

        // Stops any animation still running so the new bounce starts from a clean state.
        fab.clearAnimation();
        fab.setVisibility(View.VISIBLE);
        Context context = getContext();
        Animation bounce = AnimationUtils.loadAnimation(context, R.anim.bounce);
        Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        bounce.setAnimationListener(new StartAnimationListener(this, fadeOut));
        fadeOut.setAnimationListener(new HideOnAnimationEndListener(this));
        fab.startAnimation(bounce);
        ++bounceCount;
    }

    /**
     * Returns the live list rather than a copy, so callers see the next rebuild done by
     * CacheObserver.
     */
    public List<Pair<CalendarDay, List<Note>>> getSections() {
        return sections;
    }

    // APIs for NoteSectionCallbacks

    @Override
    public long getSectionId(NoteSection section) {
        // Hidden sections sit at adapter positions past the end of sections, so they get id 0
        // instead of going out of bounds.
        int position = adapter.getSectionPosition(section);
        if (position >= sections.size()) {
            return 0;
        }
        return sections.get(position).first.millis;
    }

    // APIs for Fragment

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fullscreen option chooses between two layouts, and both must contain every view id
        // looked up below.
        View view = inflater.inflate(
                WeNoteOptions.isFullscreenCalendar() ? R.layout.calendar_fullscreen_fragment : R.layout.calendar_fragment,
                container,
                false);

        fab = view.findViewById(R.id.fab);
        recyclerView = view.findViewById(R.id.recycler_view);

        monthYearTextView = view.findViewById(R.id.month_year_text_view);

        calendarView = view.findViewById(R.id.calendar_view);
        calendarLayout = view.findViewById(R.id.calendar_layout);

        // Each new view gets a fresh adapter, and the old NoteSection objects are dropped because
        // they were registered with the previous adapter.
        adapter = new NoteCalendarAdapter(this);
        noteSections.clear();
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new SpacingItemDecoration());

        // The order matters: the adapter must be attached before updateLayoutManager, which can
        // notify it, and before buildItems, which asks it for item ids.
        updateLayoutManager();
        setItemAnimationEnabled(false);
        buildItems();

        ObjectUtils.setTypefaceRecursive(monthYearTextView, ObjectUtils.robotoBold);
        // Tapping the title opens the year picker on currentYear, shows just the year, and loads
        // data for the whole year (month -1).
        monthYearTextView.setOnClickListener((v) -> {
            if (calendarView.isYearSelectLayoutVisible()) {
                return;
            }

            calendarView.showYearSelectLayout(currentYear);
            monthYearTextView.setText(String.valueOf(currentYear));
            YearMonth yearMonth = YearMonth.of(currentYear, -1);
            loadMonths(calendarViewModel, notes, yearMonth);
        });
        calendarView.setOnYearChangeListener(this);
        calendarView.setOnCalendarSelectListener(this);
        calendarView.setOnMonthChangeListener(this);
        calendarView.setOnYearViewChangeListener(this);

        // The initial selected month is the calendar's current date, which replaces the
        // placeholder value of selectedMonth.
        int year = calendarView.getCurYear();
        int month = calendarView.getCurMonth();
        int day = calendarView.getCurDay();
        selectedMonth = YearMonth.of(year, month);
        currentYear = year;

        monthYearTextView.setText(formatDate(year, month, day));

        forwardButton = view.findViewById(R.id.forward_button);
        forwardButton.setOnClickListener((v) -> {
            calendarView.scrollToNext();
        });

        previousButton = view.findViewById(R.id.previous_button);
        previousButton.setOnClickListener((v) -> {
            calendarView.scrollToPre();
        });

        // Observers are removed first because the fragment itself is the lifecycle owner, and each
        // recreated view would otherwise add another observer.
        calendarViewModel.getCalendarData().removeObservers(this);
        calendarViewModel.getCalendarData().observe(this, cacheObserver);

        noteViewModel.getReminderNotes().removeObservers(this);
        // Every change to the reminder notes replaces the local list and rebuilds the range being
        // shown from scratch.
        noteViewModel.getReminderNotes().observe(this, (List<Note> newNotes) -> {
            notes.clear();
            notes.addAll(newNotes);

            com.haibin.calendarview.Calendar selCal = calendarView.getSelectedCalendar();
            int selYear = selCal.getYear();
            // When calendarView.isYearSelectLayoutVisible() holds, month -1 is requested, so the whole year is rebuilt.
            int selMonth = calendarView.isYearSelectLayoutVisible() ? -1 : selCal.getMonth();
            refreshMonths(calendarViewModel, notes, YearMonth.of(selYear, selMonth));
        });

        return view;
    }

    @Override
    public void onNewNote(long time) {
        // time identifies the chosen day; it is combined with the current clock time and then
        // passed through toReminderDateTime, so the new note's reminder falls on that day.
        long reminderTimestamp = ReminderUtils.toEpochMillis(
                ReminderUtils.toReminderDateTime(
                        ReminderUtils.combineDateAndTime(time, System.currentTimeMillis())));

        // A one-time date-and-time reminder with no end time, zero repeat frequency and no
        // weekdays.
        Reminder reminder = Reminder.newInstance(
                Reminder.Type.DateTime,
                Repeat.NotRepeat,
                reminderTimestamp,
                0L,
                0,
                DayOfWeekBitwise.NIL_DAY_OF_WEEK_BITWISE);

        Note note = new Note();

        PlainNote plainNote = note.getPlainNote();
        plainNote.setType(PlainNote.Type.Text);
        plainNote.setColorIndex(WeNoteOptions.getSelectedColorIndex());
        plainNote.setCustomColor(WeNoteOptions.getSelectedCustomColor());
        plainNote.setCreatedTimestamp(System.currentTimeMillis());
        plainNote.setReminderType(reminder.getType());
        plainNote.setReminderRepeat(reminder.getRepeat());
        plainNote.setReminderTimestamp(reminder.getTimestamp());
        plainNote.setReminderEndTimestamp(reminder.getEndTimestamp());
        plainNote.setReminderRepeatFrequency(reminder.getRepeatFrequency());
        plainNote.setReminderDayOfWeekBitwise(reminder.getDayOfWeekBitwise());

        // The new note is not saved here; it is only passed to the editor.
        Intent intent = new Intent(getContext(), NewNoteChecklistLauncherFragmentActivity.class);
        intent.putExtra("INTENT_EXTRA_NOTE", note);
        startActivity(intent);
    }

    @Override
    public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
        int calendarYear = calendar.getYear();
        int calendarMonth = calendar.getMonth();
        int calendarDay = calendar.getDay();
        monthYearTextView.setText(formatDate(calendarYear, calendarMonth, calendarDay));
        currentYear = calendarYear;

        if (!isClick) {
            return;
        }

        // The tapped date is turned into start-of-day millis in the system zone and used as the
        // notesByDay key; a day missing from the map gives an empty list.
        ZoneId timeZone = TimeZones.systemZone();
        long timeMillis = ReminderUtils.toEpochMillis(
                LocalDate.of(calendarYear, calendarMonth, calendarDay).atStartOfDay(timeZone));
        ArrayList<Note> notesInDay = notesByDay.get(timeMillis);
        if (notesInDay == null) {
            notesInDay = new ArrayList<>();
        }
        String lunar = CalendarLunarFormatter.lunarText(calendar);

        CalendarDashboardDialogFragment newFragment = CalendarDashboardDialogFragment.newInstance(
                notesInDay,
                timeMillis,
                lunar);
        // The dialog is given this fragment as its target, so it can call back into it.
        newFragment.setTargetFragment(this, 0);
        // show() can throw IllegalStateException once state has been saved; the exception is
        // logged and reported instead of crashing.
        try {
            newFragment.show(getFragmentManager(), "CALENDAR_DASHBOARD_DIALOG_FRAGMENT");
            ObjectUtils.trackScreen(getActivity(), "CalendarDashboardDialogFragment");
        } catch (IllegalStateException ex) {
            // For example, java.lang.IllegalStateException: Can not perform this action after onSaveInstanceState
            Log.e("CalendarFragment", "", ex);
            ObjectUtils.logEvent(
                    "onCalendarSelect",
                    "fatal",
                    ex.getMessage());
        }
    }

    @Override
    public void updateNote(Note note) {
    }

    @Override
    public void bindFooterViewHolder(NoteSection.FooterViewHolder footerViewHolder) {
    }

    /**
     * Switching back to the month view selects that month; switching to the year view selects the
     * whole year (month -1). Either way, the range is then loaded.
     */
    @Override
    public void onYearViewChange(boolean isMonthView) {
        com.haibin.calendarview.Calendar currCalendar = calendarView.getSelectedCalendar();
        if (isMonthView) {
            selectedMonth = YearMonth.of(currCalendar.getYear(), currCalendar.getMonth());
        } else {
            selectedMonth = YearMonth.of(currCalendar.getYear(), -1);
        }
        loadMonths(calendarViewModel, notes, selectedMonth);
    }

    // APIs for NoteSectionCallbacks

    @Override
    public boolean isNoteSelectable(NoteSection section, int index) {
        return false;
    }

    /**
     * Installs a new layout manager only when the kind or the column count changes, so repeated
     * calls from CacheObserver normally leave the existing manager in place.
     */
    public void updateLayoutManager() {
        if (recyclerView == null) {
            return;
        }

        Layout layout = WeNoteOptions.INSTANCE.getLayout(getLayoutType());
        switch (layout) {
            case CompactList: {
                // Switching between CompactList and List keeps the same LinearLayoutManager.
                // adapter.notifyDataSetChanged() is called only when the compact flag actually flips.
                if (!LinearLayoutManager.class.equals(getLayoutManagerClass())) {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                    recyclerView.setLayoutManager(layoutManager);
                } else if (!compactList) {
                    adapter.notifyDataSetChanged();
                }
                compactList = true;
                break;
            }
            case List: {
                if (!LinearLayoutManager.class.equals(getLayoutManagerClass())) {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                    recyclerView.setLayoutManager(layoutManager);
                } else if (compactList) {
                    adapter.notifyDataSetChanged();
                }
                compactList = false;
                break;
            }
            case Grid: {
                // A grid is rebuilt when the manager is not exactly a GridLayoutManager or the
                // column count changed; for example, going from 2 to 3 columns installs a new
                // manager.
                if (!GridLayoutManager.class.equals(getLayoutManagerClass())
                        || ObjectUtils.getGridColumnCount(getLayoutType()) != getSpanCount()) {
                    GridLayoutManager layoutManager = new GridLayoutManager(
                            getContext(),
                            ObjectUtils.getGridColumnCount(getLayoutType()));
                    layoutManager.setSpanSizeLookup(new CalendarFragmentSpanSizeLookup(this, layoutManager));
                    recyclerView.setLayoutManager(layoutManager);
                }
                break;
            }
            case CompactGrid: {
                if (!GridLayoutManager.class.equals(getLayoutManagerClass())
                        || ObjectUtils.getGridColumnCount(getLayoutType()) != getSpanCount()) {
                    GridLayoutManager layoutManager = new GridLayoutManager(
                            getContext(),
                            ObjectUtils.getGridColumnCount(getLayoutType()));
                    layoutManager.setSpanSizeLookup(new CalendarFragmentSpanSizeLookupB(this, layoutManager));
                    recyclerView.setLayoutManager(layoutManager);
                }
                break;
            }
            case StaggeredGrid: {
                if (!StaggeredGridLayoutManager.class.equals(getLayoutManagerClass())
                        || ObjectUtils.getGridColumnCount(getLayoutType()) != getSpanCount()) {
                    StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(
                            ObjectUtils.getGridColumnCount(getLayoutType()),
                            1);
                    recyclerView.setLayoutManager(layoutManager);
                }
                break;
            }
            default: {
                ObjectUtils.check(false);
                break;
            }
        }
    }

    @Override
    public int getSectionSize(NoteSection section) {
        // Only the section at the last index of sections, which is the latest day, gets the bottom
        // padding; all other sections get 0.
        int position = adapter.getSectionPosition(section);
        if (position != sections.size() - 1) {
            return 0;
        }
        return lastSectionBottomPadding;
    }

    // APIs for CalendarView.OnYearChangeListener

    @Override
    public void onYearChange(int i) {
        // The reload only happens while calendarView.isYearSelectLayoutVisible() holds, the same condition under which the
        // notes observer asks for a whole year.
        selectedMonth = YearMonth.of(i, -1);
        if (calendarView.isYearSelectLayoutVisible()) {
            monthYearTextView.setText(String.valueOf(i));
            loadMonths(calendarViewModel, notes, selectedMonth);
        }
    }

    // APIs for CalendarView.OnMonthChangeListener

    @Override
    public void onMonthChange(int i, int i1) {
        // Starts the new month with a fresh adapter, no sections and an empty baseline, so the
        // next diff inserts every row before the month's data is loaded.
        adapter = new NoteCalendarAdapter(this);
        recyclerView.setAdapter(adapter);
        noteSections.clear();
        buildItems();

        selectedMonth = YearMonth.of(i, i1);
        loadMonths(calendarViewModel, notes, selectedMonth);
    }

    @Override
    public void onNewChecklist(long time) {
        // The reminder is built the same way as in onNewNote; only the note type differs.
        long reminderTimestamp = ReminderUtils.toEpochMillis(
                ReminderUtils.toReminderDateTime(
                        ReminderUtils.combineDateAndTime(time, System.currentTimeMillis())));

        Reminder reminder = Reminder.newInstance(
                Reminder.Type.DateTime,
                Repeat.NotRepeat,
                reminderTimestamp,
                0L,
                0,
                DayOfWeekBitwise.NIL_DAY_OF_WEEK_BITWISE);

        Note checklistNote = new Note();

        PlainNote plainNote = checklistNote.getPlainNote();
        plainNote.setType(PlainNote.Type.Checklist);
        plainNote.setColorIndex(WeNoteOptions.getSelectedColorIndex());
        plainNote.setCustomColor(WeNoteOptions.getSelectedCustomColor());
        plainNote.setCreatedTimestamp(System.currentTimeMillis());
        plainNote.setReminderType(reminder.getType());
        plainNote.setReminderRepeat(reminder.getRepeat());
        plainNote.setReminderTimestamp(reminder.getTimestamp());
        plainNote.setReminderEndTimestamp(reminder.getEndTimestamp());
        plainNote.setReminderRepeatFrequency(reminder.getRepeatFrequency());
        plainNote.setReminderDayOfWeekBitwise(reminder.getDayOfWeekBitwise());

        Intent intent = new Intent(
                getContext(),
                NewNoteChecklistLauncherFragmentActivity.class);
        intent.putExtra("INTENT_EXTRA_NOTE", checklistNote);
        startActivity(intent);
    }

    @Override
    public void onNoteClick(Note note) {
        Intent intent = new Intent(getContext(), NewNoteChecklistLauncherFragmentActivity.class);
        intent.putExtra("INTENT_EXTRA_NOTE", note);
        startActivity(intent);
    }

    @Override
    public List<Note> getSectionNotes(NoteSection section) {
        // Hidden sections past the end of sections get an empty list of notes.
        int position = adapter.getSectionPosition(section);
        if (position >= sections.size()) {
            return Collections.emptyList();
        }
        return sections.get(position).second;
    }

    /**
     * The view models are taken from the activity, so they are shared with other fragments of that
     * activity. They must exist before onCreateView registers its observers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resolveCurrentDayColor();
        FragmentActivity activity = getActivity();
        noteViewModel = ViewModelProviders.of(activity).get(NoteListViewModel2.class);
        calendarViewModel = ViewModelProviders.of(activity).get(CalendarViewModel.class);
    }

    @Override
    public CharSequence getSectionTitle(NoteSection section) {
        // Builds the short date, adds the lunar text in parentheses after a no-break space when
        // that text is available, and tints the whole title when the day is today.
        int position = adapter.getSectionPosition(section);
        long timestamp = sections.get(position).first.millis;

        String lunarString = null;
        if (WeNoteOptions.isShowLunarCalendar()) {
            ZonedDateTime date = ReminderUtils.toDateTime(timestamp);
            int localDay = date.getDayOfMonth();
            int localMonth = date.getMonthValue();
            int localYear = date.getYear();
            com.haibin.calendarview.Calendar calendar = new com.haibin.calendarview.Calendar();
            calendar.setDay(localDay);
            calendar.setMonth(localMonth);
            calendar.setYear(localYear);
            com.haibin.calendarview.LunarCalendar.setupLunarCalendar(calendar);
            lunarString = CalendarLunarFormatter.lunarText(calendar);
        }
        // Covers both the lunar option being off (null) and a blank lunar result: in either case,
        // only the short date is shown.
        if (ObjectUtils.isBlank(lunarString)) {
            String text = ObjectUtils.formatShortDate(timestamp);
            if (ReminderUtils.isSameDate(timestamp, System.currentTimeMillis())) {
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                builder.setSpan(new ForegroundColorSpan(currentDayTextColor), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return builder;
            }
            return text;
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder(ObjectUtils.formatShortDate(timestamp));
            builder.append("\u00A0(").append(lunarString).append(")");
            if (ReminderUtils.isSameDate(timestamp, System.currentTimeMillis())) {
                builder.setSpan(new ForegroundColorSpan(currentDayTextColor), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return builder;
        }
    }

    @Override
    public int getSectionPosition(NoteSection section) {
        // Returns the top padding only for the first section and 0 for all others.
        int position = adapter.getSectionPosition(section);
        if (position != 0) {
            return 0;
        }
        return firstSectionTopPadding;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onLayoutChanged() {
        // Staggered grids cache which span each item occupies, so the cache is invalidated
        // whenever the layout changes.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager n = (StaggeredGridLayoutManager) manager;
            n.invalidateSpanAssignments();
        }
    }

    @Override
    public boolean hasPendingChanges() {
        return false;
    }

    @Override
    public Note getCurrentNote() {
        return null;
    }

    @Override
    public io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter getAdapter() {
        return adapter;
    }

    @Override
    public DateDisplayMode getDateDisplayMode() {
        return NoteSectionCallbacks.DateDisplayMode.TIME;
    }

    @Override
    public boolean isDragEnabled() {
        return false;
    }

    @Override
    public boolean isMultiSelectMode() {
        return true;
    }

    @Override
    public LayoutType getLayoutType() {
        return LayoutType.Calendar;
    }

    @Override
    public NoteSectionListener getSectionListener() {
        return sectionClickListener;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return null;
    }
}
