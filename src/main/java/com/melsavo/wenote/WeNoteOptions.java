/*
 * Any first use of this class, even a static getter, runs its static initialisation and so creates
 * INSTANCE, which reads all the appearance and shop settings at once through readEnum and
 * readJson. Both turn a missing or unreadable value into a fixed default, so the maps and widget
 * templates never start out null. Enum settings are stored by constant name and the maps and
 * templates as Gson JSON, so renaming an enum constant drops the stored choice back to its
 * default. Instance methods that touch the maps lock INSTANCE, while the static read-modify-write
 * counters lock the class, so the two groups do not exclude each other.
 */
package com.melsavo.wenote;

import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsavo.wenote.attachment.AttachmentQuality;
import com.melsavo.wenote.billing.Shop;
import com.melsavo.wenote.calendar.FirstDayOfWeek;
import com.melsavo.wenote.font.FontType;
import com.melsavo.wenote.model.NoteListConfig;
import com.melsavo.wenote.model.StickyNoteConfig;
import com.melsavo.wenote.model.TabInfo;
import com.melsavo.wenote.reminder.ReminderUtils;
import com.melsavo.wenote.ui.CardDisplay;
import com.melsavo.wenote.ui.TextSize;

import java.util.Calendar;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;

/**
 * The app's settings, kept in the SharedPreferences that WeNoteApplication opens.
 * <p>
 * Two kinds of settings live here. Simple flags, counters and timestamps are static and go straight
 * to the preferences on every call. The appearance and shop settings are held by INSTANCE: they are
 * read from the preferences once, when INSTANCE is created, changed in memory, and written back by
 * saveToSharedPreferences, which WeNoteApplication calls when the app goes to the background.
 * <p>
 * refreshPending and noteEditorOpen are not stored: they describe the running process only.
 */
public final class WeNoteOptions {

    // Static settings.
    private static final String AUTO_SYNC_TO_GOOGLE_DRIVE = "AUTO_SYNC_TO_GOOGLE_DRIVE";
    /**
     * Each key string names one preference entry; changing a key leaves the old value unread, so
     * that setting reverts to its default.
     */
    private static final String AUTO_SYNC_ERROR_FLAG = "AUTO_SYNC_ERROR_FLAG";
    private static final String AUTO_BACKUP = "AUTO_BACKUP";
    private static final String FULLSCREEN_CALENDAR = "FULLSCREEN_CALENDAR";
    private static final String SCROLL_CALENDAR_TO_VIEW_REMINDERS = "SCROLL_CALENDAR_TO_VIEW_REMINDERS";
    private static final String REMINDER_SOUND = "REMINDER_SOUND";
    private static final String LOCK_WENOTE_APP = "LOCK_WENOTE_APP";
    private static final String _24_HOUR_CLOCK = "_24_HOUR_CLOCK";
    private static final String AUTO_URL_LINK = "AUTO_URL_LINK";
    private static final String AUTO_PHONE_LINK = "AUTO_PHONE_LINK";
    private static final String AUTO_TITLE = "AUTO_TITLE";
    private static final String CURSOR_STARTS_AT_TITLE = "CURSOR_STARTS_AT_TITLE";
    private static final String DOUBLE_TAP_TO_EDIT = "DOUBLE_TAP_TO_EDIT";
    private static final String MOVE_CHECKED_ITEM_TO_BOTTOM = "MOVE_CHECKED_ITEM_TO_BOTTOM";
    private static final String CHECKLIST_ITEM_VISIBLE = "CHECKLIST_ITEM_VISIBLE";
    private static final String PIN_TO_STATUS_BAR = "PIN_TO_STATUS_BAR";
    private static final String PLAY_SOUND_REPEATEDLY = "PLAY_SOUND_REPEATEDLY";
    private static final String SHOW_LUNAR_CALENDAR = "SHOW_LUNAR_CALENDAR";
    private static final String DATA_LOSS_MESSAGE = "DATA_LOSS_MESSAGE";
    private static final String LIST_VIEW_ROW = "LIST_VIEW_ROW";
    private static final String SYNC_REQUIRED = "SYNC_REQUIRED";
    private static final String LAST_SYNC_TIMESTAMP = "LAST_SYNC_TIMESTAMP";
    private static final String SHOULD_DELETE_ORPHAN_ATTACHMENTS = "SHOULD_DELETE_ORPHAN_ATTACHMENTS";
    private static final String SHOULD_DELETE_ORPHAN_RECORDINGS = "SHOULD_DELETE_ORPHAN_RECORDINGS";
    private static final String SELECTED_COLOR_INDEX = "SELECTED_COLOR_INDEX";
    private static final String SELECTED_CUSTOM_COLOR = "SELECTED_CUSTOM_COLOR";
    private static final String SELECTED_NOTE_TAB_INDEX = "SELECTED_NOTE_TAB_INDEX";
    private static final String NOTIFICATION_REQUEST_CODE = "NOTIFICATION_REQUEST_CODE";
    private static final String APP_FIRST_LAUNCHED_TIMESTAMP = "APP_FIRST_LAUNCHED_TIMESTAMP";
    private static final String APP_LAUNCHED_COUNT = "APP_LAUNCHED_COUNT";
    private static final String CONFIRM_SYNC_DIALOG_FRAGMENT_SHOWN_TIMESTAMP = "CONFIRM_SYNC_DIALOG_FRAGMENT_SHOWN_TIMESTAMP";
    private static final String CONFIRM_BACKUP_DIALOG_FRAGMENT_SHOWN_TIMESTAMP = "CONFIRM_BACKUP_DIALOG_FRAGMENT_SHOWN_TIMESTAMP";
    private static final String SYNC_MESSAGE_SECTION_NEXT_SHOWN_TIMESTAMP = "SYNC_MESSAGE_SECTION_NEXT_SHOWN_TIMESTAMP";
    private static final String SYNC_MESSAGE_SECTION_MAX_SHOWN_COUNT = "SYNC_MESSAGE_SECTION_MAX_SHOWN_COUNT";
    private static final String BACKUP_MESSAGE_SECTION_NEXT_SHOWN_TIMESTAMP = "BACKUP_MESSAGE_SECTION_NEXT_SHOWN_TIMESTAMP";
    private static final String BACKUP_MESSAGE_SECTION_MAX_SHOWN_COUNT = "BACKUP_MESSAGE_SECTION_MAX_SHOWN_COUNT";
    private static final String TRASH_MESSAGE_SECTION_NEXT_SHOWN_TIMESTAMP = "TRASH_MESSAGE_SECTION_NEXT_SHOWN_TIMESTAMP";
    private static final String TRASH_MESSAGE_SECTION_MAX_SHOWN_COUNT = "TRASH_MESSAGE_SECTION_MAX_SHOWN_COUNT";

    // Settings held by INSTANCE.
    private static final String THEME = "THEME";
    /**
     * These keys are written only by saveToSharedPreferences, so a change made through an INSTANCE
     * setter is lost if the process ends before that call.
     */
    private static final String LAYOUTS = "LAYOUTS";
    private static final String ATTACHMENT_QUALITY = "ATTACHMENT_QUALITY";
    private static final String CARD_DISPLAY = "CARD_DISPLAY";
    private static final String FIRST_DAY_OF_WEEK = "FIRST_DAY_OF_WEEK";
    private static final String FONT_TYPE = "FONT_TYPE";
    private static final String TEXT_SIZE = "TEXT_SIZE";
    private static final String NOTES_SORT_INFO = "NOTES_SORT_INFO";
    private static final String ARCHIVE_SORT_INFO = "ARCHIVE_SORT_INFO";
    private static final String TRASH_SORT_INFO = "TRASH_SORT_INFO";
    private static final String BACKUP_SORT_INFO = "BACKUP_SORT_INFO";
    private static final String WIDGET_SORT_INFO = "WIDGET_SORT_INFO";
    private static final String NOTE_LIST_CONFIG = "NOTE_LIST_CONFIG";
    private static final String STICKY_NOTE_CONFIG = "STICKY_NOTE_CONFIG";
    private static final String SHOP_FLAGS = "SHOP_FLAGS";
    private static final String SHOP_FREE_TRIAL_TIMESTAMPS = "SHOP_FREE_TRIAL_TIMESTAMPS";
    private static final String SKU_PRICES = "SKU_PRICES";

    /**
     * Row count of the body in the List layout. -1 (see ThemeUtils.isUnlimitedRowCount) shows the whole
     * body.
     */
    private static final int DEFAULT_LIST_VIEW_ROW = 4;

    /**
     * The EnumMaps are created through EnumMapFactory, since Gson cannot build an EnumMap by
     * itself.
     */
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(new LayoutMapToken().getType(), new EnumMapFactory<LayoutType, Layout>(LayoutType.class))
            .registerTypeAdapter(new ShopBooleanMapToken().getType(), new EnumMapFactory<Shop, Boolean>(Shop.class))
            .registerTypeAdapter(new ShopLongMapToken2().getType(), new EnumMapFactory<Shop, Long>(Shop.class))
            .create();

    /**
     * volatile, so a value set on one thread is seen by the next read on another without locking;
     * neither flag is stored, so each new process starts with both false.
     */
    private static volatile boolean refreshPending = false;
    private static volatile boolean noteEditorOpen = false;

    /**
     * Must stay below gson: static fields initialise in textual order, and the constructor's load
     * calls readJson, which uses gson, so declaring INSTANCE first would make that load meet a
     * null gson.
     */
    public static final WeNoteOptions INSTANCE = new WeNoteOptions();

    private Theme theme;
    /**
     * Holds only the layout types that were set; getLayout reads an absent key as List, so the map
     * may be empty.
     */
    private EnumMap<LayoutType, Layout> layouts;
    private AttachmentQuality attachmentQuality;
    private CardDisplay cardDisplay;
    private FirstDayOfWeek firstDayOfWeek;
    private FontType fontType;
    private TextSize textSize;
    private SortInfo notesSortInfo;
    private SortInfo archiveSortInfo;
    private SortInfo trashSortInfo;
    private SortInfo backupSortInfo;
    private SortInfo widgetSortInfo;
    private NoteListConfig noteListConfig;
    private StickyNoteConfig stickyNoteConfig;
    /**
     * An absent shop means not owned: removeShopFlag deletes the entry rather than storing false,
     * and isShopEnabled treats absent and false alike.
     */
    private EnumMap<Shop, Boolean> shopFlags;
    /**
     * An absent shop means its trial never started; the methods here only add entries to this map
     * and never remove one.
     */
    private EnumMap<Shop, Long> shopFreeTrialTimestamps;
    private HashMap<String, String> skuPrices;

    /**
     * Private, so INSTANCE is the only object; building it needs WeNoteApplication.getInstance()
     * to already return the running application, since the load reads its preferences right away.
     */
    private WeNoteOptions() {
        loadFromSharedPreferences();
    }

    /**
     * The static settings call this on every read and write, so they see the current stored value
     * rather than a copy taken at start-up.
     */
    private static SharedPreferences getPreferences() {
        return WeNoteApplication.getInstance().getPreferences();
    }

    // region Settings held by INSTANCE

    /**
     * A missing or unreadable value falls back to its default.
     */
    private void loadFromSharedPreferences() {
        SharedPreferences preferences = getPreferences();

        // Example: if THEME holds a name that is no longer a Theme constant, readEnum logs the
        // IllegalArgumentException from valueOf and the default theme is used.
        theme = readEnum(preferences, THEME, Theme.class, ThemeDefaults.defaultTheme);
        attachmentQuality = readEnum(preferences, ATTACHMENT_QUALITY, AttachmentQuality.class, AttachmentQuality.Great);
        cardDisplay = readEnum(preferences, CARD_DISPLAY, CardDisplay.class, CardDisplay.TextAndAttachment);
        // The default argument is computed from the device locale on every load, even when a
        // stored value wins; it only matters when nothing valid is stored.
        firstDayOfWeek = readEnum(preferences, FIRST_DAY_OF_WEEK, FirstDayOfWeek.class, getDefaultFirstDayOfWeek());
        fontType = readEnum(preferences, FONT_TYPE, FontType.class, FontType.NotoSans);
        textSize = readEnum(preferences, TEXT_SIZE, TextSize.class, TextSize.Medium);
        // Each list keeps its own sort: notes default to None, archive, backup and the widget to
        // ModifiedTime, and the trash to TrashedTime.
        notesSortInfo = readEnum(preferences, NOTES_SORT_INFO, SortInfo.class, SortInfo.None);
        archiveSortInfo = readEnum(preferences, ARCHIVE_SORT_INFO, SortInfo.class, SortInfo.ModifiedTime);
        trashSortInfo = readEnum(preferences, TRASH_SORT_INFO, SortInfo.class, SortInfo.TrashedTime);
        backupSortInfo = readEnum(preferences, BACKUP_SORT_INFO, SortInfo.class, SortInfo.ModifiedTime);
        widgetSortInfo = readEnum(preferences, WIDGET_SORT_INFO, SortInfo.class, SortInfo.ModifiedTime);

        // A missing or broken LAYOUTS value yields null from readJson and becomes an empty map,
        // which getLayout reads as List for every layout type.
        layouts = readJson(preferences, LAYOUTS, new LayoutMapOwnedToken(this).getType());
        if (layouts == null) {
            layouts = new EnumMap<>(LayoutType.class);
        }

        // An empty map after a failed read means no shop counts as owned until its flag is set
        // again.
        shopFlags = readJson(preferences, SHOP_FLAGS, new ShopBooleanMapToken2(this).getType());
        if (shopFlags == null) {
            shopFlags = new EnumMap<>(Shop.class);
        }

        // An empty map here makes every free trial available, since getShopFreeTrialTimestamp
        // reads an absent entry as 0.
        shopFreeTrialTimestamps = readJson(preferences, SHOP_FREE_TRIAL_TIMESTAMPS, new ShopLongMapToken(this).getType());
        if (shopFreeTrialTimestamps == null) {
            shopFreeTrialTimestamps = new EnumMap<>(Shop.class);
        }

        // No stored prices leaves an empty map, so getSkuPrice returns null for every sku.
        skuPrices = readJson(preferences, SKU_PRICES, new StringMapToken(this).getType());
        if (skuPrices == null) {
            skuPrices = new HashMap<>();
        }

        // Unlike the maps, this falls back to a new template object built from fixed values, so
        // getNoteListConfig does not start out null; one of those values is DEFAULT_LIST_VIEW_ROW,
        // the same default getListViewRow uses.
        noteListConfig = readJson(preferences, NOTE_LIST_CONFIG, NoteListConfig.class);
        if (noteListConfig == null) {
            noteListConfig = new NoteListConfig(
                    AppWidgetManager.INVALID_APPWIDGET_ID,
                    TabInfo.Type.All,
                    null,
                    255,
                    FontType.NotoSans,
                    TextSize.Medium,
                    Layout.List,
                    DEFAULT_LIST_VIEW_ROW,
                    3,
                    SortInfo.None);
        }

        // Same fallback for the sticky note template: a fresh object from fixed values replaces a
        // missing or unreadable one.
        stickyNoteConfig = readJson(preferences, STICKY_NOTE_CONFIG, StickyNoteConfig.class);
        if (stickyNoteConfig == null) {
            stickyNoteConfig = new StickyNoteConfig(0, 0, true, true, true, 255);
        }
    }

    /**
     * Writes every INSTANCE setting through one editor and one apply, so the stored copy changes
     * as a whole. Synchronized so the synchronized layout and shop methods cannot change a map
     * while Gson serialises it. Each enum field must be non-null here, since name() is called on
     * it.
     */
    public synchronized void saveToSharedPreferences() {
        SharedPreferences.Editor editor = getPreferences().edit();
        // Saved by name() and read back by Enum.valueOf in readEnum, so the stored text must match
        // a constant name exactly or the default comes back on the next load.
        editor.putString(THEME, theme.name());
        editor.putString(ATTACHMENT_QUALITY, attachmentQuality.name());
        editor.putString(CARD_DISPLAY, cardDisplay.name());
        editor.putString(FIRST_DAY_OF_WEEK, firstDayOfWeek.name());
        editor.putString(FONT_TYPE, fontType.name());
        editor.putString(TEXT_SIZE, textSize.name());
        editor.putString(NOTES_SORT_INFO, notesSortInfo.name());
        editor.putString(ARCHIVE_SORT_INFO, archiveSortInfo.name());
        editor.putString(TRASH_SORT_INFO, trashSortInfo.name());
        editor.putString(BACKUP_SORT_INFO, backupSortInfo.name());
        editor.putString(WIDGET_SORT_INFO, widgetSortInfo.name());
        editor.putString(LAYOUTS, gson.toJson(layouts));
        editor.putString(SHOP_FLAGS, gson.toJson(shopFlags));
        editor.putString(SHOP_FREE_TRIAL_TIMESTAMPS, gson.toJson(shopFreeTrialTimestamps));
        editor.putString(SKU_PRICES, gson.toJson(skuPrices));
        editor.putString(NOTE_LIST_CONFIG, gson.toJson(noteListConfig));
        editor.putString(STICKY_NOTE_CONFIG, gson.toJson(stickyNoteConfig));
        // apply returns without waiting for the disk write; readers of the same preferences in
        // this process see the new values at once.
        editor.apply();
    }

    public Theme getTheme() {
        return theme;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    /**
     * A layout type never chosen before gets List.
     */
    public synchronized Layout getLayout(LayoutType layoutType) {
        // Synchronized like setLayout, so a lookup never overlaps a put into the same EnumMap.
        Layout layout = layouts.get(layoutType);
        if (layout == null) {
            // The fallback is returned but not stored, so the map stays unchanged until setLayout
            // is called.
            return Layout.List;
        }
        return layout;
    }

    /**
     * Last write wins; the new layout reaches storage only with the next saveToSharedPreferences.
     */
    public synchronized void setLayout(LayoutType layoutType, Layout layout) {
        layouts.put(layoutType, layout);
    }

    public AttachmentQuality getAttachmentQuality() {
        return attachmentQuality;
    }

    public void setAttachmentQuality(AttachmentQuality attachmentQuality) {
        this.attachmentQuality = attachmentQuality;
    }

    public CardDisplay getCardDisplay() {
        return cardDisplay;
    }

    public void setCardDisplay(CardDisplay cardDisplay) {
        this.cardDisplay = cardDisplay;
    }

    public FirstDayOfWeek getFirstDayOfWeek() {
        return firstDayOfWeek;
    }

    public void setFirstDayOfWeek(FirstDayOfWeek firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
    }

    public FontType getFontType() {
        return fontType;
    }

    public void setFontType(FontType fontType) {
        this.fontType = fontType;
    }

    public TextSize getTextSize() {
        return textSize;
    }

    public void setTextSize(TextSize textSize) {
        this.textSize = textSize;
    }

    public SortInfo getNotesSortInfo() {
        return notesSortInfo;
    }

    public void setNotesSortInfo(SortInfo sortInfo) {
        this.notesSortInfo = sortInfo;
    }

    /**
     * Same setting as getNotesSortInfo: the sort of the note tabs.
     */
    public SortInfo getSortInfo() {
        return getNotesSortInfo();
    }

    public void setSortInfo(SortInfo sortInfo) {
        setNotesSortInfo(sortInfo);
    }

    public SortInfo getArchiveSortInfo() {
        return archiveSortInfo;
    }

    public void setArchiveSortInfo(SortInfo sortInfo) {
        this.archiveSortInfo = sortInfo;
    }

    public SortInfo getTrashSortInfo() {
        return trashSortInfo;
    }

    public void setTrashSortInfo(SortInfo sortInfo) {
        this.trashSortInfo = sortInfo;
    }

    public SortInfo getBackupSortInfo() {
        return backupSortInfo;
    }

    public void setBackupSortInfo(SortInfo sortInfo) {
        this.backupSortInfo = sortInfo;
    }

    public SortInfo getWidgetSortInfo() {
        return widgetSortInfo;
    }

    public void setWidgetSortInfo(SortInfo sortInfo) {
        this.widgetSortInfo = sortInfo;
    }

    /**
     * The template for a new note list widget. The same object is returned each time, so callers
     * copy it before changing it.
     */
    public NoteListConfig getNoteListConfig() {
        return noteListConfig;
    }

    public void setNoteListConfig(NoteListConfig noteListConfig) {
        this.noteListConfig = noteListConfig;
    }

    /**
     * The template for a new sticky note widget, returned as the stored object itself.
     */
    public StickyNoteConfig getStickyNoteConfig() {
        return stickyNoteConfig;
    }

    public void setStickyNoteConfig(StickyNoteConfig stickyNoteConfig) {
        this.stickyNoteConfig = stickyNoteConfig;
    }

    /**
     * True when the shop is owned, as last reported by the billing client.
     */
    public synchronized boolean isShopEnabled(Shop shop) {
        // A missing entry gives null, which counts as not owned; the null check comes first
        // because unboxing null would throw.
        Boolean flag = shopFlags.get(shop);
        return flag != null && flag;
    }

    public synchronized void setShopFlag(Shop shop) {
        // Stores true rather than toggling, so calling it twice has the same effect as once.
        shopFlags.put(shop, true);
    }

    public synchronized void removeShopFlag(Shop shop) {
        // isShopEnabled reads the removed entry the same as a stored false.
        shopFlags.remove(shop);
    }

    /**
     * 0 when the free trial of the shop was never started.
     */
    public synchronized long getShopFreeTrialTimestamp(Shop shop) {
        // Example: with no entry this returns 0 and isShopFreeTrialAvailable is true; after
        // startShopFreeTrial(shop, 1000) it returns 1000 and the trial is no longer available.
        Long timestamp = shopFreeTrialTimestamps.get(shop);
        return timestamp == null ? 0L : timestamp;
    }

    /**
     * A free trial can be started once per shop.
     */
    public synchronized boolean isShopFreeTrialAvailable(Shop shop) {
        // Uses <= so a stored 0 or negative value counts as never started.
        return getShopFreeTrialTimestamp(shop) <= 0L;
    }

    /**
     * Records the start of the free trial. Returns false, changing nothing, when the trial was
     * already used.
     */
    public synchronized boolean startShopFreeTrial(Shop shop, long timestamp) {
        // Check and put run under the same INSTANCE lock, which synchronized methods may re-enter,
        // so two callers cannot both start one trial: the second sees the first timestamp and gets
        // false.
        if (!isShopFreeTrialAvailable(shop)) {
            return false;
        }
        // Held in memory only until saveToSharedPreferences writes SHOP_FREE_TRIAL_TIMESTAMPS.
        shopFreeTrialTimestamps.put(shop, timestamp);
        return true;
    }

    /**
     * The formatted price of the sku, or null when the store has not given one.
     */
    public synchronized String getSkuPrice(String sku) {
        return skuPrices.get(sku);
    }

    // endregion

    // region Static settings

    public static boolean isAutoSyncToGoogleDrive() {
        // Each static getter reads the preferences afresh and each static setter uses apply, which
        // makes the new value visible to the next read at once while the file is written later.
        return getPreferences().getBoolean(AUTO_SYNC_TO_GOOGLE_DRIVE, false);
    }

    public static void setAutoSyncToGoogleDrive(boolean autoSyncToGoogleDrive) {
        getPreferences().edit().putBoolean(AUTO_SYNC_TO_GOOGLE_DRIVE, autoSyncToGoogleDrive).apply();
    }

    /**
     * Set when a background sync failed, so the next MainActivity can tell the user.
     */
    public static boolean isAutoSyncErrorFlag() {
        return getPreferences().getBoolean(AUTO_SYNC_ERROR_FLAG, false);
    }

    public static void setAutoSyncErrorFlag(boolean autoSyncErrorFlag) {
        getPreferences().edit().putBoolean(AUTO_SYNC_ERROR_FLAG, autoSyncErrorFlag).apply();
    }

    public static boolean isAutoBackup() {
        return getPreferences().getBoolean(AUTO_BACKUP, false);
    }

    public static void setAutoBackup(boolean autoBackup) {
        getPreferences().edit().putBoolean(AUTO_BACKUP, autoBackup).apply();
    }

    public static boolean isFullscreenCalendar() {
        return getPreferences().getBoolean(FULLSCREEN_CALENDAR, false);
    }

    /**
     * Defaults to true, as do the link, moved-checklist, checklist-visible and data loss flags;
     * most other flags here default to false.
     */
    public static boolean isScrollCalendarToViewReminders() {
        return getPreferences().getBoolean(SCROLL_CALENDAR_TO_VIEW_REMINDERS, true);
    }

    /**
     * The ringtone uri string. "" means no sound. Until ReminderUtils.ensureDefaultRingtone has
     * stored one, the default ringtone is returned.
     */
    public static String getReminderSound() {
        // Only a key that was never written falls back to the default ringtone; any stored string,
        // including the no-sound value, is returned unchanged.
        String reminderSound = getPreferences().getString(REMINDER_SOUND, null);
        if (reminderSound == null) {
            return ReminderUtils.getDefaultRingtone();
        }
        return reminderSound;
    }

    public static void setReminderSound(String reminderSound) {
        getPreferences().edit().putString(REMINDER_SOUND, reminderSound).apply();
    }

    public static boolean isLockWeNoteApp() {
        return getPreferences().getBoolean(LOCK_WENOTE_APP, false);
    }

    public static boolean is24HourClock() {
        return getPreferences().getBoolean(_24_HOUR_CLOCK, false);
    }

    public static boolean isAutoUrlLink() {
        return getPreferences().getBoolean(AUTO_URL_LINK, true);
    }

    public static boolean isAutoPhoneLink() {
        return getPreferences().getBoolean(AUTO_PHONE_LINK, true);
    }

    public static boolean isAutoTitle() {
        return getPreferences().getBoolean(AUTO_TITLE, false);
    }

    public static boolean isCursorStartsAtTitle() {
        return getPreferences().getBoolean(CURSOR_STARTS_AT_TITLE, false);
    }

    public static boolean isDoubleTapToEditEnabled() {
        return getPreferences().getBoolean(DOUBLE_TAP_TO_EDIT, false);
    }

    public static boolean isMoveCheckedItemToBottom() {
        return getPreferences().getBoolean(MOVE_CHECKED_ITEM_TO_BOTTOM, true);
    }

    /**
     * Whether the checked items of a checklist are shown.
     */
    public static boolean isChecklistItemVisible() {
        return getPreferences().getBoolean(CHECKLIST_ITEM_VISIBLE, true);
    }

    public static void setChecklistItemVisible(boolean checklistItemVisible) {
        getPreferences().edit().putBoolean(CHECKLIST_ITEM_VISIBLE, checklistItemVisible).apply();
    }

    public static boolean isPinToStatusBar() {
        return getPreferences().getBoolean(PIN_TO_STATUS_BAR, false);
    }

    public static boolean isPlaySoundRepeatedly() {
        return getPreferences().getBoolean(PLAY_SOUND_REPEATEDLY, false);
    }

    public static boolean isShowLunarCalendar() {
        return getPreferences().getBoolean(SHOW_LUNAR_CALENDAR, false);
    }

    /**
     * On the first run, the lunar calendar is shown for a Chinese locale. A stored choice is never
     * changed.
     */
    public static void initShowLunarCalendar() {
        SharedPreferences preferences = getPreferences();
        // contains rather than getBoolean, so a stored false is kept and not mistaken for a first
        // run.
        if (preferences.contains(SHOW_LUNAR_CALENDAR)) {
            return;
        }
        // Compares only the language, so any Chinese region, such as zh_CN or zh_TW, turns the
        // lunar calendar on.
        boolean chinese = Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage());
        preferences.edit().putBoolean(SHOW_LUNAR_CALENDAR, chinese).apply();
    }

    /**
     * Whether the list may show the sync and backup messages that warn about data loss.
     */
    public static boolean isDataLossMessageEnabled() {
        return getPreferences().getBoolean(DATA_LOSS_MESSAGE, true);
    }

    /**
     * Body rows in the List layout; -1 shows the whole body.
     */
    public static int getListViewRow() {
        // Example: nothing stored gives 4 rows; a stored -1 is returned as is and stands for the
        // whole body.
        return getPreferences().getInt(LIST_VIEW_ROW, DEFAULT_LIST_VIEW_ROW);
    }

    /**
     * The line limit of the body in the List layout. Only read while the whole body is not shown,
     * so it is the row setting itself.
     */
    public static int getListViewMaxLines() {
        return getListViewRow();
    }

    /**
     * Set whenever local data changes, and cleared after a successful upload.
     */
    public static boolean isSyncRequired() {
        return getPreferences().getBoolean(SYNC_REQUIRED, false);
    }

    public static void setSyncRequired(boolean syncRequired) {
        getPreferences().edit().putBoolean(SYNC_REQUIRED, syncRequired).apply();
    }

    public static long getLastSyncTimestamp() {
        return getPreferences().getLong(LAST_SYNC_TIMESTAMP, 0L);
    }

    public static void setLastSyncTimestamp(long lastSyncTimestamp) {
        getPreferences().edit().putLong(LAST_SYNC_TIMESTAMP, lastSyncTimestamp).apply();
    }

    /**
     * Synced means auto sync is on and at least one sync went through.
     */
    public static boolean hasSynced() {
        // Example: auto sync on but LAST_SYNC_TIMESTAMP still 0 gives false; auto sync on with a
        // positive time gives true; turning auto sync off gives false again without clearing the
        // timestamp.
        return isAutoSyncToGoogleDrive() && getLastSyncTimestamp() > 0L;
    }

    /**
     * No backup time is recorded, so backed up means the automatic backup is on.
     */
    public static boolean hasBackedUp() {
        return isAutoBackup();
    }

    public static boolean isShouldDeleteOrphanAttachments() {
        return getPreferences().getBoolean(SHOULD_DELETE_ORPHAN_ATTACHMENTS, false);
    }

    public static void setShouldDeleteOrphanAttachments(boolean shouldDeleteOrphanAttachments) {
        getPreferences().edit().putBoolean(SHOULD_DELETE_ORPHAN_ATTACHMENTS, shouldDeleteOrphanAttachments).apply();
    }

    public static boolean isShouldDeleteOrphanRecordings() {
        return getPreferences().getBoolean(SHOULD_DELETE_ORPHAN_RECORDINGS, false);
    }

    public static void setShouldDeleteOrphanRecordings(boolean shouldDeleteOrphanRecordings) {
        getPreferences().edit().putBoolean(SHOULD_DELETE_ORPHAN_RECORDINGS, shouldDeleteOrphanRecordings).apply();
    }

    /**
     * The colour given to a new note: the last one chosen in an editor.
     */
    public static int getSelectedColorIndex() {
        // 0 is both the default and a valid index, so an unset value and a chosen first colour
        // read the same.
        return getPreferences().getInt(SELECTED_COLOR_INDEX, 0);
    }

    public static void setSelectedColorIndex(int colorIndex) {
        getPreferences().edit().putInt(SELECTED_COLOR_INDEX, colorIndex).apply();
    }

    public static int getSelectedCustomColor() {
        return getPreferences().getInt(SELECTED_CUSTOM_COLOR, 0);
    }

    public static void setSelectedCustomColor(int customColor) {
        getPreferences().edit().putInt(SELECTED_CUSTOM_COLOR, customColor).apply();
    }

    /**
     * Same setting as setSelectedColorIndex.
     */
    public static void setColorIndex(int colorIndex) {
        setSelectedColorIndex(colorIndex);
    }

    /**
     * Same setting as setSelectedCustomColor.
     */
    public static void setCustomColor(int customColor) {
        setSelectedCustomColor(customColor);
    }

    public static int getSelectedNoteTabIndex() {
        return getPreferences().getInt(SELECTED_NOTE_TAB_INDEX, 0);
    }

    public static void setSelectedNoteTabIndex(int selectedNoteTabIndex) {
        getPreferences().edit().putInt(SELECTED_NOTE_TAB_INDEX, selectedNoteTabIndex).apply();
    }

    /**
     * Same setting as getSelectedNoteTabIndex.
     */
    public static int getSelectedTabIndex() {
        return getSelectedNoteTabIndex();
    }

    /**
     * A new value on every call, so notifications do not share PendingIntents.
     */
    public static synchronized int nextNotificationRequestCode() {
        // Synchronized on the class so two callers cannot read the same stored value and both
        // return it.
        SharedPreferences preferences = getPreferences();
        int requestCode = preferences.getInt(NOTIFICATION_REQUEST_CODE, 0);
        // Returns the stored value and stores its successor. Example: stored 5 returns 5 and
        // stores 6; stored Integer.MAX_VALUE returns that and stores 0, wrapping instead of
        // overflowing to a negative number.
        int nextRequestCode = (requestCode == Integer.MAX_VALUE) ? 0 : requestCode + 1;
        preferences.edit().putInt(NOTIFICATION_REQUEST_CODE, nextRequestCode).apply();
        return requestCode;
    }

    public static void ensureAppFirstLaunchedTimestamp() {
        SharedPreferences preferences = getPreferences();
        // The 0 default stands for not yet recorded, so only the first call stores a time and
        // later launches keep it.
        if (preferences.getLong(APP_FIRST_LAUNCHED_TIMESTAMP, 0L) > 0L) {
            return;
        }
        preferences.edit().putLong(APP_FIRST_LAUNCHED_TIMESTAMP, System.currentTimeMillis()).apply();
    }

    public static synchronized void incrementAppLaunchedCount() {
        SharedPreferences preferences = getPreferences();
        // Read and write happen under the class lock, and apply makes the new count visible to the
        // next getInt at once, so concurrent calls each add one.
        int count = preferences.getInt(APP_LAUNCHED_COUNT, 0);
        preferences.edit().putInt(APP_LAUNCHED_COUNT, count + 1).apply();
    }

    public static long getConfirmSyncDialogFragmentShownTimestamp() {
        return getPreferences().getLong(CONFIRM_SYNC_DIALOG_FRAGMENT_SHOWN_TIMESTAMP, 0L);
    }

    public static void setConfirmSyncDialogFragmentShownTimestamp(long timestamp) {
        getPreferences().edit().putLong(CONFIRM_SYNC_DIALOG_FRAGMENT_SHOWN_TIMESTAMP, timestamp).apply();
    }

    public static long getConfirmBackupDialogFragmentShownTimestamp() {
        return getPreferences().getLong(CONFIRM_BACKUP_DIALOG_FRAGMENT_SHOWN_TIMESTAMP, 0L);
    }

    public static void setConfirmBackupDialogFragmentShownTimestamp(long timestamp) {
        getPreferences().edit().putLong(CONFIRM_BACKUP_DIALOG_FRAGMENT_SHOWN_TIMESTAMP, timestamp).apply();
    }

    /**
     * When the sync message may show next; 0 means never scheduled. ObjectUtils.checkPrompts
     * schedules it, closing the message moves it on.
     */
    public static long getSyncMessageSectionNextShownTimestamp() {
        return getPreferences().getLong(SYNC_MESSAGE_SECTION_NEXT_SHOWN_TIMESTAMP, 0L);
    }

    public static void setSyncMessageSectionNextShownTimestamp(long timestamp) {
        getPreferences().edit().putLong(SYNC_MESSAGE_SECTION_NEXT_SHOWN_TIMESTAMP, timestamp).apply();
    }

    /**
     * How often the sync message was closed.
     */
    public static int getSyncMessageSectionMaxShownCount() {
        // Read with a 0 default, so a fresh install reports that the message was never closed.
        return getPreferences().getInt(SYNC_MESSAGE_SECTION_MAX_SHOWN_COUNT, 0);
    }

    public static void setSyncMessageSectionMaxShownCount(int count) {
        getPreferences().edit().putInt(SYNC_MESSAGE_SECTION_MAX_SHOWN_COUNT, count).apply();
    }

    /**
     * Same setting as getSyncMessageSectionNextShownTimestamp.
     */
    public static long getSyncMessageNextTimestamp() {
        return getSyncMessageSectionNextShownTimestamp();
    }

    public static void setSyncMessageNextTimestamp(long timestamp) {
        setSyncMessageSectionNextShownTimestamp(timestamp);
    }

    /**
     * Same setting as getSyncMessageSectionMaxShownCount.
     */
    public static int getSyncMessageCount() {
        return getSyncMessageSectionMaxShownCount();
    }

    public static void setSyncMessageCount(int count) {
        setSyncMessageSectionMaxShownCount(count);
    }

    /**
     * When the backup message may show next; 0 means never scheduled.
     */
    public static long getBackupMessageSectionNextShownTimestamp() {
        return getPreferences().getLong(BACKUP_MESSAGE_SECTION_NEXT_SHOWN_TIMESTAMP, 0L);
    }

    public static void setBackupMessageSectionNextShownTimestamp(long timestamp) {
        getPreferences().edit().putLong(BACKUP_MESSAGE_SECTION_NEXT_SHOWN_TIMESTAMP, timestamp).apply();
    }

    /**
     * Same setting as getBackupMessageSectionNextShownTimestamp.
     */
    public static long getBackupMessageNextTimestamp() {
        return getBackupMessageSectionNextShownTimestamp();
    }

    public static void setBackupMessageNextTimestamp(long timestamp) {
        setBackupMessageSectionNextShownTimestamp(timestamp);
    }

    /**
     * How often the backup message was closed.
     */
    public static int getBackupMessageCount() {
        return getPreferences().getInt(BACKUP_MESSAGE_SECTION_MAX_SHOWN_COUNT, 0);
    }

    public static void setBackupMessageCount(int count) {
        getPreferences().edit().putInt(BACKUP_MESSAGE_SECTION_MAX_SHOWN_COUNT, count).apply();
    }

    /**
     * When the trash message may show next; 0 means never scheduled.
     */
    public static long getTrashMessageSectionNextShownTimestamp() {
        return getPreferences().getLong(TRASH_MESSAGE_SECTION_NEXT_SHOWN_TIMESTAMP, 0L);
    }

    public static void setTrashMessageSectionNextShownTimestamp(long timestamp) {
        getPreferences().edit().putLong(TRASH_MESSAGE_SECTION_NEXT_SHOWN_TIMESTAMP, timestamp).apply();
    }

    /**
     * How often the trash message was closed.
     */
    public static int getTrashMessageSectionMaxShownCount() {
        return getPreferences().getInt(TRASH_MESSAGE_SECTION_MAX_SHOWN_COUNT, 0);
    }

    public static void setTrashMessageSectionMaxShownCount(int count) {
        getPreferences().edit().putInt(TRASH_MESSAGE_SECTION_MAX_SHOWN_COUNT, count).apply();
    }

    /**
     * Raised while the app starts up and cleared once it went to the background; cleanup work
     * waits while it is set.
     */
    public static boolean isRefreshPending() {
        return refreshPending;
    }

    public static void setRefreshPending(boolean pending) {
        refreshPending = pending;
    }

    /**
     * Set while a note editor is open; cleanup work waits while it is set.
     */
    public static boolean isNoteEditorOpen() {
        return noteEditorOpen;
    }

    public static void setNoteEditorOpen(boolean open) {
        noteEditorOpen = open;
    }

    // endregion

    // region Helpers

    private static <E extends Enum<E>> E readEnum(SharedPreferences preferences, String key, Class<E> enumClass, E defaultValue) {
        // Returns the default in two cases: the key was never written, or the stored name is no
        // longer a constant of enumClass, which valueOf rejects with IllegalArgumentException.
        String name = preferences.getString(key, null);
        if (name == null) {
            return defaultValue;
        }
        try {
            return Enum.valueOf(enumClass, name);
        } catch (IllegalArgumentException e) {
            // Logged and swallowed so one stale value cannot stop the load; the remaining settings
            // still load.
            Log.e("WeNoteOptions", "", e);
            return defaultValue;
        }
    }

    private static <T> T readJson(SharedPreferences preferences, String key, java.lang.reflect.Type type) {
        // null both for a missing key and for JSON that Gson cannot parse or map to type; each
        // caller then installs its own default.
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            Log.e("WeNoteOptions", "", e);
            return null;
        }
    }

    /**
     * The first day of the week of the device locale, or Sunday when no constant matches it.
     */
    private static FirstDayOfWeek getDefaultFirstDayOfWeek() {
        // Calendar numbers days from SUNDAY = 1, so the offset from Sunday is added to threeten's
        // SUNDAY, which wraps past Saturday. Example: a locale starting on Monday gives 2 - 1 = 1,
        // and SUNDAY.plus(1) is MONDAY.
        org.threeten.bp.DayOfWeek dayOfWeek = org.threeten.bp.DayOfWeek.SUNDAY.plus(Calendar.getInstance().getFirstDayOfWeek() - Calendar.SUNDAY);
        // Matched by the dayOfWeek field of each constant, in declaration order; the first match
        // wins.
        for (FirstDayOfWeek firstDayOfWeek : FirstDayOfWeek.values()) {
            if (firstDayOfWeek.dayOfWeek == dayOfWeek) {
                return firstDayOfWeek;
            }
        }
        // Reached only when no constant carries the locale's first day.
        return FirstDayOfWeek.Sunday;
    }

    // endregion
}
