// Stand-in for the CalendarView library (com.haibin.calendarview), written for this project from the
// way its code calls it.
package com.haibin.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Map;

/**
 * A month calendar: a WeekBar over a pager of months (MonthViews, 6 rows of days), a pager of
 * single weeks (WeekViews) used while its CalendarLayout is shrunk, and a year select layout of
 * 12 small months per year. Today is selected at start; a tap selects a day, paging selects the
 * first day of the new month (or today). Days carry the schemes given to setSchemeDate.
 *
 * Layout attributes, read by name when the app declares them: month_view, week_view and
 * week_bar_view (class names of the app's MonthView, WeekView and WeekBar subclasses; month_view
 * is required), calendar_height (row height), day_text_size, lunar_text_size,
 * current_month_text_color, other_month_text_color, current_month_lunar_text_color,
 * other_month_lunar_text_color, selected_text_color, selected_lunar_text_color,
 * selected_theme_color, current_day_text_color and current_day_lunar_text_color.
 */
public class CalendarView extends LinearLayout {

    /**
     * The years are fixed in this stub, unlike the library, which reads its range from the
     * min_year and max_year attributes.
     */
    static final int MIN_YEAR = 1900;
    static final int MAX_YEAR = 2099;

    public interface OnCalendarSelectListener {
        /** A tapped day lies outside the years the calendar covers. */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    public interface OnYearViewChangeListener {
        /** isClose: the year select layout closed (true) or opened (false). */
        void onYearViewChange(boolean isClose);
    }

    // Style, read by the day views.
    int curMonthTextColor;
    int otherMonthTextColor;
    int curMonthLunarTextColor;
    int otherMonthLunarTextColor;
    int selectedTextColor;
    int selectedLunarTextColor;
    int selectedThemeColor;
    int curDayTextColor;
    int curDayLunarTextColor;
    float dayTextSize;
    float lunarTextSize;
    private final int itemHeight;
    /** java.util.Calendar.SUNDAY, MONDAY or SATURDAY. */
    int weekStart = java.util.Calendar.SUNDAY;

    final Calendar today;
    private Calendar selected;
    private Map<String, Calendar> schemes;

    private final String monthViewClass;
    private final String weekViewClass;
    private final WeekBar weekBar;
    private final MonthViewPager monthPager;
    private final PageAdapter monthAdapter;
    private final ViewPager weekPager;
    private final PageAdapter weekAdapter;
    private final ViewPager yearPager;
    private boolean weekMode;
    private boolean yearViewVisible;
    /** Set while this view moves a pager itself, so the move is not taken for a swipe. */
    private boolean ignorePageChange;
    private int reportedYear;
    private int reportedMonth;

    private OnCalendarSelectListener calendarSelectListener;
    private OnMonthChangeListener monthChangeListener;
    private OnYearChangeListener yearChangeListener;
    private OnYearViewChangeListener yearViewChangeListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        curMonthTextColor = color(attrs, "current_month_text_color", 0xFF333333);
        otherMonthTextColor = color(attrs, "other_month_text_color", 0xFFCCCCCC);
        curMonthLunarTextColor = color(attrs, "current_month_lunar_text_color", 0xFF999999);
        otherMonthLunarTextColor = color(attrs, "other_month_lunar_text_color", 0xFFDDDDDD);
        selectedTextColor = color(attrs, "selected_text_color", 0xFF333333);
        selectedLunarTextColor = color(attrs, "selected_lunar_text_color", 0xFF999999);
        selectedThemeColor = color(attrs, "selected_theme_color", 0x50CFCFCF);
        curDayTextColor = color(attrs, "current_day_text_color", 0xFFE53935);
        curDayLunarTextColor = color(attrs, "current_day_lunar_text_color", 0xFFE53935);
        dayTextSize = dimension(attrs, "day_text_size", TypedValue.COMPLEX_UNIT_SP, 16);
        lunarTextSize = dimension(attrs, "lunar_text_size", TypedValue.COMPLEX_UNIT_SP, 10);
        itemHeight = (int) dimension(attrs, "calendar_height", TypedValue.COMPLEX_UNIT_DIP, 56);
        monthViewClass = string(attrs, "month_view");
        weekViewClass = string(attrs, "week_view");
        String weekBarClass = string(attrs, "week_bar_view");
        // A missing month_view throws in this stub, unlike the library, which falls back to its
        // own DefaultMonthView when the attribute is absent.
        if (monthViewClass == null) {
            throw new IllegalStateException("CalendarView needs the month_view attribute (a MonthView subclass)");
        }

        today = CalendarUtil.today();
        selected = today;
        reportedYear = today.getYear();
        reportedMonth = today.getMonth();

        weekBar = weekBarClass == null ? new WeekBar(context) : instantiate(weekBarClass, WeekBar.class);
        addView(weekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        monthPager = new MonthViewPager(context);
        monthAdapter = new PageAdapter((MAX_YEAR - MIN_YEAR + 1) * 12, this::createMonthPage);
        monthPager.setAdapter(monthAdapter);
        monthPager.setCurrentItem(monthIndex(today), false);
        monthPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onMonthPageSelected(position);
            }
        });
        addView(monthPager, new LayoutParams(LayoutParams.MATCH_PARENT, 6 * itemHeight));

        // Without week_view this stub has no week pager, so setWeekMode(true) and
        // CalendarLayout.shrink() fail, unlike the library, which falls back to its
        // DefaultWeekView.
        if (weekViewClass != null) {
            weekPager = new ViewPager(context);
            weekAdapter = new PageAdapter(weekCount(), this::createWeekPage);
            weekPager.setAdapter(weekAdapter);
            weekPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    onWeekPageSelected(position);
                }
            });
            weekPager.setVisibility(GONE);
            addView(weekPager, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
        } else {
            weekPager = null;
            weekAdapter = null;
        }

        yearPager = new ViewPager(context);
        yearPager.setAdapter(new PageAdapter(MAX_YEAR - MIN_YEAR + 1,
                position -> new YearView(getContext(), this, MIN_YEAR + position)));
        yearPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (!ignorePageChange && yearChangeListener != null) {
                    yearChangeListener.onYearChange(MIN_YEAR + position);
                }
            }
        });
        yearPager.setVisibility(GONE);
        addView(yearPager, new LayoutParams(LayoutParams.MATCH_PARENT, 6 * itemHeight));

        weekBar.onWeekStartChange(weekStart);
        weekBar.onDateSelected(selected, weekStart, false);
    }

    // Attributes are looked up by name among the app's attrs, so no R class is needed here.

    private int attrId(String name) {
        return getResources().getIdentifier(name, "attr", getContext().getPackageName());
    }

    private int color(AttributeSet attrs, String name, int def) {
        int id = attrId(name);
        if (attrs == null || id == 0) {
            return def;
        }
        TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{id});
        try {
            return a.getColor(0, def);
        } finally {
            a.recycle();
        }
    }

    private float dimension(AttributeSet attrs, String name, int unit, float def) {
        float fallback = TypedValue.applyDimension(unit, def, getResources().getDisplayMetrics());
        int id = attrId(name);
        if (attrs == null || id == 0) {
            return fallback;
        }
        TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{id});
        try {
            return a.getDimension(0, fallback);
        } finally {
            a.recycle();
        }
    }

    private String string(AttributeSet attrs, String name) {
        if (attrs == null) {
            return null;
        }
        int id = attrId(name);
        if (id != 0) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{id});
            try {
                String value = a.getString(0);
                if (value != null) {
                    return value;
                }
            } finally {
                a.recycle();
            }
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i))) {
                return attrs.getAttributeValue(i);
            }
        }
        return null;
    }

    private <T> T instantiate(String className, Class<T> type) {
        try {
            return type.cast(Class.forName(className).getConstructor(Context.class).newInstance(getContext()));
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("Cannot create " + className + " as a " + type.getSimpleName(), e);
        }
    }

    // Pages.

    private static int monthIndex(Calendar calendar) {
        return (calendar.getYear() - MIN_YEAR) * 12 + calendar.getMonth() - 1;
    }

    private long firstWeekStart() {
        return CalendarUtil.startOfWeek(CalendarUtil.epochDay(MIN_YEAR, 1, 1), weekStart);
    }

    private int weekIndex(long epochDay) {
        return (int) ((CalendarUtil.startOfWeek(epochDay, weekStart) - firstWeekStart()) / 7);
    }

    private int weekCount() {
        return weekIndex(CalendarUtil.epochDay(MAX_YEAR, 12, 31)) + 1;
    }

    private View createMonthPage(int position) {
        MonthView view = instantiate(monthViewClass, MonthView.class);
        view.setup(this);
        view.setMonth(MIN_YEAR + position / 12, position % 12 + 1, weekStart, today);
        return view;
    }

    private View createWeekPage(int position) {
        WeekView view = instantiate(weekViewClass, WeekView.class);
        view.setup(this);
        view.setWeek(firstWeekStart() + 7L * position, today);
        return view;
    }

    private void onMonthPageSelected(int position) {
        if (ignorePageChange) {
            return;
        }
        int year = MIN_YEAR + position / 12;
        int month = position % 12 + 1;
        if (selected.getYear() != year || selected.getMonth() != month) {
            selected = today.getYear() == year && today.getMonth() == month
                    ? today : CalendarUtil.create(CalendarUtil.epochDay(year, month, 1), today);
            selectionChanged(false);
        }
        refreshPages();
        notifyMonthChange(year, month);
    }

    private void onWeekPageSelected(int position) {
        if (ignorePageChange) {
            return;
        }
        long first = firstWeekStart() + 7L * position;
        long selectedDay = CalendarUtil.epochDay(selected);
        if (selectedDay < first || selectedDay >= first + 7) {
            long todayDay = CalendarUtil.epochDay(today);
            selected = todayDay >= first && todayDay < first + 7 ? today : CalendarUtil.create(first, today);
            selectionChanged(false);
        }
        refreshPages();
        notifyMonthChange(selected.getYear(), selected.getMonth());
    }

    /** A day view was tapped. */
    void onDayClicked(Calendar day) {
        if (day.getYear() < MIN_YEAR || day.getYear() > MAX_YEAR) {
            if (calendarSelectListener != null) {
                calendarSelectListener.onCalendarOutOfRange(day);
            }
            return;
        }
        selected = day;
        // A leading or trailing day of another month brings its month into view.
        ignorePageChange = true;
        if (weekMode) {
            weekPager.setCurrentItem(weekIndex(CalendarUtil.epochDay(day)), true);
        } else {
            monthPager.setCurrentItem(monthIndex(day), true);
        }
        ignorePageChange = false;
        refreshPages();
        selectionChanged(true);
        notifyMonthChange(day.getYear(), day.getMonth());
    }

    /** A month of the year select layout was tapped: close it and show that month. */
    void onYearMonthClicked(int year, int month) {
        selected = today.getYear() == year && today.getMonth() == month
                ? today : CalendarUtil.create(CalendarUtil.epochDay(year, month, 1), today);
        ignorePageChange = true;
        monthPager.setCurrentItem(monthIndex(selected), false);
        if (weekPager != null) {
            weekPager.setCurrentItem(weekIndex(CalendarUtil.epochDay(selected)), false);
        }
        ignorePageChange = false;
        closeYearSelectLayout();
        refreshPages();
        selectionChanged(false);
        notifyMonthChange(year, month);
    }

    private void selectionChanged(boolean isClick) {
        weekBar.onDateSelected(selected, weekStart, isClick);
        if (calendarSelectListener != null) {
            calendarSelectListener.onCalendarSelect(selected, isClick);
        }
    }

    private void notifyMonthChange(int year, int month) {
        if (year == reportedYear && month == reportedMonth) {
            return;
        }
        boolean yearChanged = year != reportedYear;
        reportedYear = year;
        reportedMonth = month;
        if (yearChanged && yearChangeListener != null) {
            yearChangeListener.onYearChange(year);
        }
        if (monthChangeListener != null) {
            monthChangeListener.onMonthChange(year, month);
        }
    }

    /** Re-reads schemes and selection on every page alive in the pagers. */
    private void refreshPages() {
        for (ViewGroup pager : new ViewGroup[]{monthPager, weekPager, yearPager}) {
            if (pager == null) {
                continue;
            }
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                if (page instanceof BaseView) {
                    ((BaseView) page).refresh();
                } else {
                    page.invalidate();
                }
            }
        }
    }

    Calendar schemeFor(Calendar day) {
        return schemes == null ? null : schemes.get(day.toString());
    }

    /**
     * Switches between the month pager and the week pager (only when a week_view is set and the
     * year select layout is closed); the selected day stays in view. Returns whether the mode is
     * now the one asked for.
     */
    boolean setWeekMode(boolean on) {
        if (on && (weekPager == null || yearViewVisible)) {
            return false;
        }
        if (weekMode == on) {
            return true;
        }
        weekMode = on;
        ignorePageChange = true;
        if (on) {
            weekPager.setCurrentItem(weekIndex(CalendarUtil.epochDay(selected)), false);
        } else {
            monthPager.setCurrentItem(monthIndex(selected), false);
        }
        ignorePageChange = false;
        if (!yearViewVisible) {
            monthPager.setVisibility(on ? GONE : VISIBLE);
            if (weekPager != null) {
                weekPager.setVisibility(on ? VISIBLE : GONE);
            }
        }
        refreshPages();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Given an exact height (e.g. match_parent), the month rows share it; otherwise each row
        // is calendar_height tall.
        boolean fill = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY;
        for (View pager : new View[]{monthPager, yearPager}) {
            LayoutParams params = (LayoutParams) pager.getLayoutParams();
            params.height = fill ? 0 : 6 * itemHeight;
            params.weight = fill ? 1 : 0;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // Public API.

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        calendarSelectListener = listener;
        if (listener != null) {
            listener.onCalendarSelect(selected, false);
        }
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearChangeListener = listener;
    }

    public void setOnYearViewChangeListener(OnYearViewChangeListener listener) {
        yearViewChangeListener = listener;
    }

    public int getCurYear() {
        return today.getYear();
    }

    public int getCurMonth() {
        return today.getMonth();
    }

    public int getCurDay() {
        return today.getDay();
    }

    public Calendar getSelectedCalendar() {
        return selected;
    }

    public MonthViewPager getMonthViewPager() {
        return monthPager;
    }

    /** The schemes to show, keyed by Calendar.toString() of their day (e.g. "20240309"). */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes = schemeDates;
        refreshPages();
    }

    public void clearSchemeDate() {
        schemes = null;
        refreshPages();
    }

    private ViewPager activePager() {
        return yearViewVisible ? yearPager : weekMode ? weekPager : monthPager;
    }

    /** Shows the next month (or week, or year in the year select layout). */
    public void scrollToNext() {
        ViewPager pager = activePager();
        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
    }

    public void scrollToPre() {
        ViewPager pager = activePager();
        pager.setCurrentItem(pager.getCurrentItem() - 1, true);
    }

    public void setWeekStarWithSun() {
        setWeekStart(java.util.Calendar.SUNDAY);
    }

    public void setWeekStarWithMon() {
        setWeekStart(java.util.Calendar.MONDAY);
    }

    public void setWeekStarWithSat() {
        setWeekStart(java.util.Calendar.SATURDAY);
    }

    private void setWeekStart(int newWeekStart) {
        if (weekStart == newWeekStart) {
            return;
        }
        weekStart = newWeekStart;
        weekBar.onWeekStartChange(weekStart);
        ignorePageChange = true;
        monthAdapter.notifyDataSetChanged();
        if (weekAdapter != null) {
            weekAdapter.setCount(weekCount());
            weekPager.setCurrentItem(weekIndex(CalendarUtil.epochDay(selected)), false);
        }
        ignorePageChange = false;
        weekBar.onDateSelected(selected, weekStart, false);
        refreshPages();
    }

    /** Covers the days with the year select layout, at year. */
    public void showYearSelectLayout(int year) {
        if (yearViewVisible) {
            return;
        }
        ignorePageChange = true;
        yearPager.setCurrentItem(Math.max(MIN_YEAR, Math.min(MAX_YEAR, year)) - MIN_YEAR, false);
        ignorePageChange = false;
        yearViewVisible = true;
        weekBar.setVisibility(GONE);
        monthPager.setVisibility(GONE);
        if (weekPager != null) {
            weekPager.setVisibility(GONE);
        }
        yearPager.setVisibility(VISIBLE);
        if (yearViewChangeListener != null) {
            yearViewChangeListener.onYearViewChange(false);
        }
    }

    public void closeYearSelectLayout() {
        if (!yearViewVisible) {
            return;
        }
        yearViewVisible = false;
        yearPager.setVisibility(GONE);
        weekBar.setVisibility(VISIBLE);
        if (weekMode) {
            weekPager.setVisibility(VISIBLE);
        } else {
            monthPager.setVisibility(VISIBLE);
        }
        refreshPages();
        if (yearViewChangeListener != null) {
            yearViewChangeListener.onYearViewChange(true);
        }
    }

    public boolean isYearSelectLayoutVisible() {
        return yearViewVisible;
    }

    /** Pages made on demand by a factory; each page is tagged with its position. */
    private static final class PageAdapter extends PagerAdapter {
        interface PageFactory {
            View create(int position);
        }

        private int count;
        private final PageFactory factory;

        PageAdapter(int count, PageFactory factory) {
            this.count = count;
            this.factory = factory;
        }

        void setCount(int count) {
            this.count = count;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = factory.create(position);
            page.setTag(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Pages are rebuilt on notifyDataSetChanged (e.g. a new first day of the week).
            return POSITION_NONE;
        }
    }
}
