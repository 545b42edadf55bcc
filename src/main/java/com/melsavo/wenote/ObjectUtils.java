/*
 * Collects the static helpers the rest of the app calls directly. These cover typefaces loaded
 * from assets when the class loads, date and relative-time text built on per-thread Calendar and
 * SimpleDateFormat instances, and file copying, zipping and recursive deletion. Checklists are
 * converted between JSON, plain text and styled spans, note and tab lists are ordered, and a few
 * intent and view shortcuts are provided. Most helpers reach the app through
 * WeNoteApplication.getInstance() and read preferences from WeNoteOptions, so they assume the
 * application object already exists. Every styled text builder ends in highlightText, and the sort
 * helpers reorder lists in place, then renumber them and return only the keys whose order changed.
 */
package com.melsavo.wenote;

import androidx.core.util.Pair;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Browser;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.AndroidRuntimeException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.GsonBuilder;

import com.google.android.material.textfield.TextInputLayout;
import com.milo.postNotes.R;
import com.melsavo.wenote.checklist.Checklist;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.model.TabInfo;
import com.melsavo.wenote.model.TabInfoViewModel;
import com.melsavo.wenote.network.Utils;
import com.melsavo.wenote.password.PasswordUtils;
import com.melsavo.wenote.reminder.ReminderUtils;
import com.melsavo.wenote.repository.BackupSync;
import com.melsavo.wenote.repository.TabInfoItemKey;
import com.melsavo.wenote.repository.TabInfoRepository;
import com.melsavo.wenote.ui.ThemeUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ObjectUtils {

    /**
     * Every typeface is created once, when the class is first loaded. If the application instance
     * is not available at that moment, loadTypeface returns null and these final fields stay null
     * for the life of the process.
     */
    public static final Typeface notoSansSemiBold = loadTypeface("fonts/NotoSans-SemiBold.ttf");
    public static final Typeface notoSansRegular = loadTypeface("fonts/NotoSans-Regular.ttf");
    public static final Typeface robotoCondensedRegular = loadTypeface("fonts/RobotoCondensed-Regular.ttf");
    public static final Typeface robotoCondensedBold = loadTypeface("fonts/RobotoCondensed-Bold.ttf");
    public static final Typeface robotoSlabRegular = loadTypeface("fonts/RobotoSlab-Regular.ttf");
    public static final Typeface robotoRegular = loadTypeface("fonts/Roboto-Regular.ttf");
    public static final Typeface robotoMedium = loadTypeface("fonts/Roboto-Medium.ttf");
    public static final Typeface robotoItalic = loadTypeface("fonts/Roboto-Italic.ttf");
    public static final Typeface robotoBold = loadTypeface("fonts/Roboto-Bold.ttf");
    public static final Typeface robotoLight = loadTypeface("fonts/Roboto-Light.ttf");
    public static final Typeface robotoMonoRegular = loadTypeface("fonts/RobotoMono-Regular.ttf");
    public static final Typeface consolas = loadTypeface("fonts/Consolas.ttf");
    /**
     * The face of secondary labels, such as the entries of the add-attachment sheet.
     */
    public static final Typeface SECONDARY_TYPEFACE = robotoRegular;

    /**
     * Cached canonical path of the app-specific external files directory, ending in a separator.
     * It is volatile so a value written by one thread is visible to others. It stays null until
     * getExternalFilesDirPath succeeds, so a failed lookup is retried on the next call.
     */
    private static volatile String externalFilesDirPath = null;

    /**
     * SimpleDateFormat and Calendar are not thread-safe, so each thread gets its own instance
     * through these ThreadLocal subclasses. The formatting methods fetch them with get() on every
     * call and never share one across threads.
     */
    private final static ThreadLocal<Calendar> calendarLocal = new CalendarThreadLocal();
    private final static ThreadLocal<SimpleDateFormat> dateFormatMonthDay = new TimeOnlyFormat();
    private final static ThreadLocal<SimpleDateFormat> dateFormatMonthDay24 = new TimeOnly24Format();
    private final static ThreadLocal<SimpleDateFormat> dateFormatDate = new NoYearFormat();
    private final static ThreadLocal<SimpleDateFormat> dateFormatFull = new YearFormat();
    private final static ThreadLocal<SimpleDateFormat> dateFormatFullTime = new YearTimeFormat();
    private final static ThreadLocal<SimpleDateFormat> dateFormatFullTime24 = new YearTime24Format();
    private final static ThreadLocal<SimpleDateFormat> dateFormatDateYear = new NoYearTimeFormat();
    private final static ThreadLocal<SimpleDateFormat> dateFormatDateYear24 = new NoYearTime24Format();
    private final static ThreadLocal<SimpleDateFormat> yearFormat = new WeekWithoutYearFormatter();
    private final static ThreadLocal<SimpleDateFormat> yearFormatAlt = new WeekWithYearFormatter();
    private final static ThreadLocal<SimpleDateFormat> timeFormat = new YearFirstTimeFormatter();
    private final static ThreadLocal<SimpleDateFormat> timeFormat24 = new YearFirst24TimeFormatter();

    /**
     * Single worker thread: tasks submitted through getExecutor run one at a time in submission
     * order, never in parallel with each other.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * The analytics hooks are empty; trackScreen, logEvent and trackEvent take their arguments and
     * return, so the calls made from launchFacebookPage, launchUrl and loadTypeface have no
     * effect.
     */
    public static void trackScreen(Activity activity, String screenName) {
        // Ignored.
    }

    public static void logEvent(String category, String action, String label) {
        // Ignored.
    }

    public static void trackEvent(String category, String action, String label) {
        // Ignored.
    }

    /**
     * Initialises the timestamps that gate the trash, sync and backup message sections, and the
     * trash one is always handled. If the sync timestamp was unset, this call only records it and
     * returns, leaving the backup timestamp for a later call. Otherwise the backup timestamp is
     * handled only when auto sync is on or the sync section may still be shown.
     */
    public static void checkPrompts() {
        initTrashMessageTimestamp();

        if (initSyncMessageTimestamp()) {
            return;
        }

        if (WeNoteOptions.isAutoSyncToGoogleDrive() ||
                (WeNoteOptions.getSyncMessageSectionMaxShownCount() > 0)) {
            initBackupMessageTimestamp();
        }
    }

    /**
     * Seeds the backup section's next-shown time on first use and keeps later values no more than
     * 30 days ahead, returning true only when it seeded. Example: a stored value of now + 45 days
     * is pulled back to now + 30 days, while now + 10 days or an earlier positive time is left as
     * it is.
     */
    private static boolean initBackupMessageTimestamp() {
        final long messageSectionNextShownTimestamp = WeNoteOptions.getBackupMessageSectionNextShownTimestamp();
        final long currentTimestamp = System.currentTimeMillis();

        // Zero or a negative value means the timestamp was never set, so it is set to the current
        // time.
        if (messageSectionNextShownTimestamp <= 0L) {
            WeNoteOptions.setBackupMessageSectionNextShownTimestamp(currentTimestamp);
            return true;
        }

        final long thirtyDays = DateUtils.DAY_IN_MILLIS * 30L;
        if ((messageSectionNextShownTimestamp - currentTimestamp) > thirtyDays) {
            WeNoteOptions.setBackupMessageSectionNextShownTimestamp(currentTimestamp + thirtyDays);
        }

        return false;
    }

    /**
     * Same rule as initBackupMessageTimestamp for the sync section: first run stores now, and later values
     * are capped at now + 30 days.
     */
    private static boolean initSyncMessageTimestamp() {
        // The boolean result is what checkPrompts relies on to stop after a first-time seed of
        // this value.
        final long messageSectionNextShownTimestamp = WeNoteOptions.getSyncMessageSectionNextShownTimestamp();
        final long currentTimestamp = System.currentTimeMillis();

        if (messageSectionNextShownTimestamp <= 0L) {
            WeNoteOptions.setSyncMessageSectionNextShownTimestamp(currentTimestamp);
            return true;
        }

        final long thirtyDays = DateUtils.DAY_IN_MILLIS * 30L;
        if ((messageSectionNextShownTimestamp - currentTimestamp) > thirtyDays) {
            WeNoteOptions.setSyncMessageSectionNextShownTimestamp(currentTimestamp + thirtyDays);
        }

        return false;
    }

    /**
     * Trash counterpart of initBackupMessageTimestamp with a 15-day cap. An unset value becomes
     * now and returns true, and a value more than 15 days ahead is pulled back to now + 15 days.
     * checkPrompts ignores the result.
     */
    private static boolean initTrashMessageTimestamp() {
        final long trashMessageSectionNextShownTimestamp = WeNoteOptions.getTrashMessageSectionNextShownTimestamp();
        final long currentTimestamp = System.currentTimeMillis();

        if (trashMessageSectionNextShownTimestamp <= 0L) {
            WeNoteOptions.setTrashMessageSectionNextShownTimestamp(currentTimestamp);
            return true;
        }

        final long fifteenDays = DateUtils.DAY_IN_MILLIS * 15L;
        if ((trashMessageSectionNextShownTimestamp - currentTimestamp) > fifteenDays) {
            WeNoteOptions.setTrashMessageSectionNextShownTimestamp(currentTimestamp + fifteenDays);
        }

        return false;
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Always returns the same constant authority string.
     */
    public static String getProviderAuthority() {
        final String _providerAuthority = "com.melsavo.wenote.provider";
        return _providerAuthority;
    }

    /**
     * Scans from the last tab backwards, skipping Settings tabs, and returns the colour index of
     * the first other tab found. Example: types [All, Custom with colour 3, Settings] give 3. An
     * empty list, or one holding only Settings tabs, gives 0.
     */
    public static int getLastColorIndex(List<TabInfo> tabs) {
        for (int i = tabs.size() - 1; i >= 0; --i) {
            TabInfo tab = tabs.get(i);
            if (tab.getType() == TabInfo.Type.Settings) {
                continue;
            }

            return tab.getColorIndex();
        }

        return 0;
    }

    public static boolean isPositive(long value) {
        return value > 0L;
    }

    /**
     * getExternalFilesDir(null) returns null when shared storage is unavailable, and
     * getCanonicalPath may throw. Both cases return null without caching anything.
     */
    public static String getExternalFilesDirPath() {
        if (externalFilesDirPath == null) {
            File externalFilesDir = WeNoteApplication.getInstance().getExternalFilesDir(null);
            if (externalFilesDir == null) {
                return null;
            }

            String path = null;
            try {
                path = externalFilesDir.getCanonicalPath();
            } catch (IOException e) {
                Log.e("Utils", "", e);
            }

            if (path == null) {
                return null;
            }

            // The trailing separator lets a file name be appended to the cached path directly.
            externalFilesDirPath = withTrailingSeparator(path);
        }

        return externalFilesDirPath;
    }

    /**
     * Duplicate values collapse, so {1, 1, 2} yields a set of two elements.
     */
    public static Set<Integer> toIntSet(int[] array) {
        Set<Integer> set = new HashSet<Integer>();

        for (int i : array) {
            set.add(i);
        }

        return set;
    }

    /**
     * Each element is unboxed into the array, so a null entry throws NullPointerException.
     */
    public static int[] toIntArray(List<Integer> list) {
        int size = list.size();

        int[] array = new int[size];
        for (int i = 0; i < size; ++i) {
            array[i] = list.get(i);
        }

        return array;
    }

    public static String nullToEmpty(String string) {
        return (string == null) ? "" : string;
    }

    /**
     * String.trim strips characters up to U+0020, so a string of only spaces, tabs or newlines
     * counts as blank.
     */
    public static boolean isBlank(String value) {
        return (value == null) || value.trim().isEmpty();
    }

    /**
     * Unlike isBlank, whitespace counts as content.
     */
    public static boolean isNullOrEmpty(String value) {
        return (value == null) || value.isEmpty();
    }

    /**
     * Null passes through unchanged; otherwise leading and trailing whitespace is removed.
     */
    public static String trimOrNull(String value) {
        return (value == null) ? value : value.trim();
    }

    /**
     * Two nulls are equal, and null never equals a non-null string.
     */
    public static boolean stringsEqual(String a, String b) {
        return (a == null) ? (b == null) : a.equals(b);
    }

    /**
     * Reference equality covers both-null and same-object cases first; otherwise the equals of a
     * decides.
     */
    public static boolean equalsNullSafe(Object a, Object b) {
        return (a == b) || ((a != null) && a.equals(b));
    }

    /**
     * Converts dp to pixels with the current display density and rounds to nearest by adding 0.5
     * before the int cast. Example: 3 dp at density 1.5 is 4.5 px, plus 0.5 is 5.0, giving 5. This
     * rounding holds for non-negative values.
     */
    public static int dpToPixelsInt(float value) {
        DisplayMetrics displayMetrics = WeNoteApplication.getInstance().getResources().getDisplayMetrics();
        return (int) ((TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, displayMetrics)) + 0.5);
    }

    public static float dpToPixels(float value) {
        DisplayMetrics displayMetrics = WeNoteApplication.getInstance().getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, displayMetrics);
    }

    public static boolean isLandscape() {
        return (WeNoteApplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Picks the column count from the stored layout for this layoutType and the current
     * orientation: Grid gives 3 in landscape and 2 in portrait, CompactGrid 4 and 3, StaggeredGrid
     * 3 and 2. Any other layout reaches check(false) and throws, so only grid layouts may be
     * passed.
     */
    public static int getGridColumnCount(LayoutType layoutType) {
        Layout layout = WeNoteOptions.INSTANCE.getLayout(layoutType);
        if (isLandscape()) {
            if (layout == Layout.Grid) {
                return 3;
            } else if (layout == Layout.CompactGrid) {
                return 4;
            } else if (layout == Layout.StaggeredGrid) {
                return 3;
            }
        } else {
            if (layout == Layout.Grid) {
                return 2;
            } else if (layout == Layout.CompactGrid) {
                return 3;
            } else if (layout == Layout.StaggeredGrid) {
                return 2;
            }
        }

        check(false);
        return -1;
    }

    /**
     * True whenever getExternalFilesDirPath resolves, which also fills its cache.
     */
    public static boolean hasExternalStorage() {
        return getExternalFilesDirPath() != null;
    }

    /**
     * Deletes the file, or the whole directory tree including the directory itself. It returns
     * false at the first entry that could not be removed.
     */
    public static boolean deleteFilePath(String absoluteFilePath) {
        File file = new File(absoluteFilePath);
        return deleteFile(file);
    }

    private static boolean deleteFile(File file) {
        return deleteRecursively(file, true);
    }

    /**
     * Creates the directory at the path along with any missing ancestors, through ensureDirectory.
     */
    public static boolean ensureDirectoryPath(String absoluteFilePath) {
        File file = new File(absoluteFilePath);
        return ensureDirectory(file);
    }

    /**
     * rwxDirs is passed straight through as includingSelf: false empties the directory but keeps
     * it.
     */
    public static boolean deleteRecursivelyPath(String absoluteFilePath, boolean rwxDirs) {
        File file = new File(absoluteFilePath);
        return deleteRecursively(file, rwxDirs);
    }

    /**
     * Adds the platform separator only when it is missing: "/a/b" becomes "/a/b/", while "/a/b/"
     * is returned unchanged.
     */
    public static String withTrailingSeparator(String dirPath) {
        if (dirPath.endsWith(File.separator)) {
            return dirPath;
        }

        return dirPath + File.separator;
    }

    /**
     * Opens this app's system details screen. FLAG_ACTIVITY_NEW_TASK lets a non-activity context
     * start it, and FLAG_ACTIVITY_CLEAR_TASK makes it start in a fresh task.
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Prefers the extension the MIME map gives for the resolver's type and falls back to the
     * extension in the URI path. A blank result is returned as it is, possibly null, and anything
     * else is lower-cased. Example: an unmapped type with path "/x/Photo.PNG" gives "png".
     */
    public static String getFileExtension(Uri uri) {
        WeNoteApplication.getInstance();
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getMimeType(uri));
        if (isBlank(extension)) {
            extension = org.apache.commons.io.FilenameUtils.getExtension(uri.getPath());
        }

        if (isBlank(extension)) {
            return extension;
        }

        return extension.toLowerCase();
    }

    /**
     * Writes the sources into a new temporary .zip and returns it, or null on failure. The finally
     * block deletes the temp file whenever no result was produced, whether from an IOException
     * here or a null from zipFiles, so a failed call leaves no partial archive behind.
     */
    public static File zipToTempFile(List<ZipSource> zipSources) {
        File zipFile = null;
        File result = null;
        try {
            zipFile = File.createTempFile(getTempFilePrefix(), ".zip");

            // Also schedules the file's removal at normal VM exit, in case the caller keeps it.
            zipFile.deleteOnExit();

            result = zipFiles(zipSources, zipFile);

            return result;
        } catch (IOException e) {
            Log.e("Utils", "", e);
            return null;
        } finally {
            if ((zipFile != null) && (result == null)) {
                zipFile.delete();
            }
        }
    }

    /**
     * Streams each source into its own entry through a shared 1 KB buffer. Any IOException,
     * including a missing source file, aborts the whole archive and returns null. The output
     * stream is closed in every case.
     */
    public static File zipFiles(List<ZipSource> zipSources, File zipFile) {
        ZipOutputStream outputStream = null;
        try {
            final byte[] buffer = new byte[1024];

            outputStream = new ZipOutputStream(new FileOutputStream(zipFile));

            for (ZipSource zipSource : zipSources) {
                FileInputStream inputStream = null;

                try {
                    inputStream = new FileInputStream(zipSource.file);

                    // Entry names are converted to forward slashes, which the zip format uses
                    // whatever the platform separator is.
                    final ZipEntry entry = createZipEntry(zipSource.entryName);

                    outputStream.putNextEntry(entry);

                    int count;
                    // Copies until read returns -1 at the end of the source.
                    while ((count = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, count);
                    }
                } finally {
                    // Closing the entry finishes its data before the next putNextEntry. The input
                    // is closed after each source, so source files are not held open across the
                    // loop.
                    closeEntryQuietly(outputStream);
                    closeQuietly(inputStream);
                }
            }

            return zipFile;
        } catch (IOException e) {
            Log.e("Utils", "", e);
            return null;
        } finally {
            closeQuietly(outputStream);
        }
    }

    /**
     * Recurses to the root first, then creates each missing level on the way back. Example: for
     * /a/b/c it ensures /, then /a and /a/b, and finally creates c. A null parent ends the
     * recursion as success, and any level that cannot be created makes the whole call false.
     */
    public static boolean ensureDirectory(File file) {
        if (file == null) {
            return true;
        }

        return ensureDirectory(file.getParentFile()) && createDirectory(file.getAbsolutePath());
    }

    /**
     * Copies byte for byte in 1 KB chunks, and FileOutputStream truncates an existing destination
     * first. It returns false on any IOException, and both streams are closed whether or not the
     * copy succeeded.
     */
    public static boolean copyFile(File source, File destination) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(source);
            outputStream = new FileOutputStream(destination);

            final byte[] buffer = new byte[1024];

            int count;
            while ((count = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, count);
            }

            return true;
        } catch (IOException e) {
            Log.e("Utils", "", e);
            return false;
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
    }

    /**
     * Deletes depth-first: the children of a directory go before it, since File.delete cannot
     * remove a non-empty directory. It stops and returns false at the first failure, leaving the
     * rest in place. A null from list(), as for an unreadable directory, is treated as having no
     * children. With includingSelf false, the top directory is emptied but kept.
     */
    public static boolean deleteRecursively(File file, boolean includingSelf) {
        if (file.isDirectory()) {
            String[] children = file.list();
            if (children != null) {
                final int length = children.length;
                for (int i = 0; i < length; ++i) {
                    if (!deleteRecursively(new File(file, children[i]), true)) {
                        return false;
                    }
                }
            }
        }

        if (includingSelf) {
            return file.delete();
        }

        return true;
    }

    /**
     * Looks up the string in the application's resources and shows it through
     * showShortToastMessage.
     */
    public static void showShortToast(int resourceId) {
        String message = WeNoteApplication.getInstance().getString(resourceId);
        showShortToastMessage(message);
    }

    public static void showLongToast(int resourceId) {
        String message = WeNoteApplication.getInstance().getString(resourceId);
        showLongToastMessage(message);
    }

    /**
     * The toast is built with the application context and handed to ThemeUtils.runOnUiThread
     * rather than shown directly, since a toast needs a thread with a Looper.
     */
    public static void showShortToastMessage(String message) {
        ThemeUtils.runOnUiThread(() -> Toast.makeText(WeNoteApplication.getInstance(), message, Toast.LENGTH_SHORT).show());
    }

    public static void showLongToastMessage(String message) {
        ThemeUtils.runOnUiThread(() -> Toast.makeText(WeNoteApplication.getInstance(), message, Toast.LENGTH_LONG).show());
    }

    /**
     * On the main thread the runnable runs synchronously, before this returns. From any other
     * thread it is posted to the main looper and runs later, so callers cannot assume it has
     * finished.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    /**
     * Assertion helper that throws an unchecked RuntimeException, with no message, when the
     * condition is false. getGridColumnCount, getTabTitle and buildShareText use it to mark
     * branches that must not be reached.
     */
    public static void check(boolean condition) {
        if (!condition) {
            throw new RuntimeException();
        }
    }

    /**
     * Null-tolerant close. An IOException is logged and swallowed, so cleanup in a finally block
     * cannot replace the outcome of the main work.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (IOException e) {
            Log.e("Utils", "", e);
        }
    }

    /**
     * Opens the URL from Utils.getUrl in whichever app handles ACTION_VIEW. When nothing handles
     * it, the exception message is shown through the string template in a short toast instead of
     * crashing.
     */
    public static void openPrivacyPolicy(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.getUrl(Utils.Type.PRIVACY_POLICY)));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showShortToastMessage(context.getString(R.string.failed_to_launch_privacy_policy_template, e.getMessage()));
        }
    }

    /**
     * Same pattern as openPrivacyPolicy, with the translations URL and its own failure template.
     */
    public static void openTranslations(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.getUrl(Utils.Type.TRANSLATIONS)));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showShortToastMessage(context.getString(R.string.failed_to_launch_translations_template, e.getMessage()));
        }
    }

    /**
     * Same pattern as openPrivacyPolicy, with its own URL type and failure template.
     */
    public static void openTrelloBoard(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.getUrl(Utils.Type.TRELLO_BOARD)));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showShortToastMessage(context.getString(R.string.failed_to_launch_trello_board_template, e.getMessage()));
        }
    }

    /**
     * Uses a market: URI, so it needs an installed app that handles that scheme; without one the
     * failure toast is shown.
     */
    public static void openPlayStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.melsavo.wenote"));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showShortToastMessage(context.getString(R.string.failed_to_launch_play_store_template, e.getMessage()));
        }
    }

    /**
     * Uses the app link when getPackageInfo finds the named package, and the web URL from
     * Utils.getUrl when it throws, as it does for a package that is not installed. Either intent
     * is then started, with a failure toast if no activity accepts it.
     */
    public static void launchFacebookPage(Context context) {
        Intent intent;
        String type;
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);

            String url = "fb://page/100000000000000";
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            type = "app";
        } catch (Exception e) {
            String url = Utils.getUrl(Utils.Type.FACEBOOK_PAGE);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            type = "browser";
        }

        try {
            context.startActivity(intent);
            logEvent("launchFacebookPage", "type", type);
        } catch (ActivityNotFoundException e) {
            showShortToastMessage(context.getString(R.string.failed_to_launch_facebook_page_template, e.getMessage()));
            logEvent("launchFacebookPage", "type", "failed");
        }
    }

    /**
     * With a null context the application context is used, and FLAG_ACTIVITY_NEW_TASK is then
     * needed to start an activity from outside an activity. Browser.EXTRA_APPLICATION_ID tags the
     * request with this package. Launch failures are only logged, so the user sees nothing.
     */
    public static void launchUrl(Context context, String urlString) {
        Uri webpage = Uri.parse(urlString);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        if (context == null) {
            context = WeNoteApplication.getInstance();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        try {
            context.startActivity(intent);
        } catch (AndroidRuntimeException | ActivityNotFoundException e) {
            Log.w("Utils", "Actvity was not found for intent, " + intent.toString());
            logEvent("Utils", "launchUrl", "fatal");
        }
    }

    /**
     * Compresses at quality 100 in the format named by the lower-case string; PNG is lossless and
     * ignores the quality. Any other string, including "JPG" or null, writes nothing and returns
     * false.
     */
    public static boolean compressBitmap(Bitmap bitmap, String imageFormat, OutputStream outputStream) {
        if ("png".equals(imageFormat)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } else if ("webp".equals(imageFormat)) {
            return bitmap.compress(Bitmap.CompressFormat.WEBP, 100, outputStream);
        } else if ("jpeg".equals(imageFormat) || "jpg".equals(imageFormat)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        }

        return false;
    }

    /**
     * Follows the ContextWrapper chain through base contexts until it finds a FragmentActivity. Returns null if
     * none is found.
     */
    public static FragmentActivity findActivity(View view) {
        Context context = view.getContext();

        if (context instanceof FragmentActivity) {
            return (FragmentActivity) context;
        }

        // Each pass unwraps one ContextWrapper layer, and the loop ends at the first context that
        // is not a wrapper.
        while (context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
        }
        return null;
    }

    /**
     * This is the same positive-id test that updateNoteOrders applies before it reports an order
     * change.
     */
    public static boolean hasValidNoteId(Note note) {
        return ObjectUtils.isPositive(note.getPlainNote().getId());
    }

    /**
     * Focus is requested first because the input method attaches to the focused view; flag 0 asks
     * for an explicit show.
     */
    public static void showKeyboard(Context context, EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    public static void hideKeyboardFor(Fragment fragment) {
        hideKeyboard(fragment.getView());
    }

    /**
     * A fragment whose view does not exist yet passes null here, and nothing happens. The root
     * view's window token is used, so any view in the window can dismiss the keyboard.
     */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getRootView().getWindowToken(), 0);
    }

    /**
     * TextView instances, EditText included as a subclass, get the typeface directly, and a
     * ViewGroup passes it to every child recursively. Other views are left unchanged.
     */
    public static void setTypefaceRecursive(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof EditText) {
            ((EditText) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            final int count = viewGroup.getChildCount();
            for (int i = 0; i < count; ++i) {
                View child = viewGroup.getChildAt(i);
                setTypefaceRecursive(child, typeface);
            }
        }
    }

    /**
     * Setting the selection at the text length places the cursor after the last character.
     */
    public static void moveCursorToEnd(EditText editText) {
        editText.setSelection(editText.getText().length());
    }

    /**
     * Registers a global layout listener, built from the view and the callback, on the view's tree
     * observer.
     */
    public static void addLayoutCallback(View view, Callback callback) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(view, callback));
    }

    /**
     * Sets the state on the view itself first, then on every descendant, depth first.
     */
    public static void setEnabledRecursive(View view, boolean enabled) {
        view.setEnabled(enabled);

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            final int count = viewGroup.getChildCount();
            for (int i = 0; i < count; ++i) {
                View child = viewGroup.getChildAt(i);
                setEnabledRecursive(child, enabled);
            }
        }
    }

    // Delivers the current value right away, otherwise observes the live data for it.
    public static <T> void observeValue(LiveData<T> liveData, LifecycleOwner lifecycleOwner, ValueConsumer<T> consumer) {
        // A null value is treated as not yet loaded, so a LiveData that holds null falls through
        // to observing instead of delivering null.
        T value = liveData.getValue();
        if (value != null) {
            consumer.accept(value);
            return;
        }

        liveData.observe(lifecycleOwner, new OnceObserver(liveData, consumer));
    }

    /**
     * The consumer gets the first value the live data delivers to the owner; the observer then
     * removes itself.
     */
    public static <T> void observeOnce(LiveData<T> liveData, LifecycleOwner lifecycleOwner, ValueConsumer<T> consumer) {
        liveData.observe(lifecycleOwner, new OnceObserver(liveData, consumer));
    }

    /**
     * A fresh Calendar holds the current time because formatDateTime reuses this thread's cached
     * Calendar for the timestamp. Sharing one object would overwrite the current time.
     */
    public static String formatTimestamp(long timestamp, boolean onlyTimeIfToday, boolean capitalized, boolean abbreviate) {
        final Calendar now = Calendar.getInstance();

        return formatDateTime(now, timestamp, onlyTimeIfToday, capitalized, abbreviate);
    }

    /**
     * Chooses between two formatters depending on whether the timestamp falls in the current year.
     */
    public static String formatShortDate(long timestamp) {
        Calendar now = Calendar.getInstance();

        Calendar calendar = getCalendar();
        calendar.setTimeInMillis(timestamp);

        final int year = calendar.get(Calendar.YEAR);

        final Date date = calendar.getTime();

        boolean isSameYear = now.get(Calendar.YEAR) == year;
        if (isSameYear) {
            return yearFormat.get().format(date);
        }

        return yearFormatAlt.get().format(date);
    }

    /**
     * Selects the formatter from the 24-hour clock preference, which is read on every call.
     */
    public static String formatTime(long timestamp) {
        Calendar calendar = getCalendar();
        calendar.setTimeInMillis(timestamp);

        boolean use24HourClock = WeNoteOptions.is24HourClock();
        if (use24HourClock) {
            return dateFormatMonthDay24.get().format(calendar.getTime());
        }

        return dateFormatMonthDay.get().format(calendar.getTime());
    }

    /**
     * Formats the raw millisecond value directly; DateFormat.format accepts a Number and treats it
     * as epoch milliseconds.
     */
    public static String formatDateTimeLong(long timestamp) {
        Calendar calendar = getCalendar();
        calendar.setTimeInMillis(timestamp);

        boolean use24HourClock = WeNoteOptions.is24HourClock();
        if (use24HourClock) {
            return timeFormat24.get().format(timestamp);
        }

        return timeFormat.get().format(timestamp);
    }

    /**
     * Within the same calendar day, recent times become phrases: up to one minute ago is "just
     * now", under an hour is whole minutes ago, and under a day is whole hours ago. Example:
     * 150000 ms ago gives 2 minutes (2.5 truncated), and 5400000 ms gives 1 hour. Any other day
     * falls through to formatDateTime.
     */
    public static String formatRelativeTime(long timestamp, boolean onlyTimeIfToday, boolean capitalized, boolean abbreviate) {
        WeNoteApplication app = WeNoteApplication.getInstance();
        Calendar now = Calendar.getInstance();

        Calendar calendar = getCalendar();
        calendar.setTimeInMillis(timestamp);

        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        boolean isSameDay = (now.get(Calendar.YEAR) == year) &&
                (now.get(Calendar.MONTH) == month) &&
                (now.get(Calendar.DAY_OF_MONTH) == day);
        if (isSameDay) {
            final long now_in_millis = now.getTimeInMillis();
            final long delta_ms = now_in_millis - timestamp;

            // A timestamp later on the same day gives a negative delta, which also lands in this
            // branch.
            if (delta_ms <= DateUtils.MINUTE_IN_MILLIS) {
                if (capitalized) {
                    return app.getString(R.string.Just_now);
                }

                return app.getString(R.string.just_now);
            }

            if (delta_ms < DateUtils.HOUR_IN_MILLIS) {
                // Here delta is over one minute and under an hour, so minutes_ago runs from 1 to
                // 59.
                int minutes_ago = (int) (((double) delta_ms) / 60. / 1000.);
                return app.getResources().getQuantityString(R.plurals.minute_ago_template, minutes_ago, minutes_ago);
            }

            if (delta_ms < DateUtils.DAY_IN_MILLIS) {
                // Here delta is at least one hour, so hours_ago runs from 1 to 23.
                int hours_ago = (int) (((double) delta_ms) / 60. / 60. / 1000.);
                return app.getResources().getQuantityString(R.plurals.hour_ago_template, hours_ago, hours_ago);
            }
        }

        return formatDateTime(now, timestamp, onlyTimeIfToday, capitalized, abbreviate);
    }

    /**
     * Returns this thread's single Calendar. Each caller sets its time before reading it, and the
     * next call on the same thread overwrites it.
     */
    private static Calendar getCalendar() {
        return calendarLocal.get();
    }

    /**
     * Chooses the wording from the timestamp's calendar day relative to now. The same day gives
     * the time alone, and the day before or after fills a yesterday or tomorrow template with the
     * time. The same year and other years use separate formatters. abbreviate and capitalized
     * affect only the yesterday and tomorrow templates.
     */
    private static String formatDateTime(Calendar now, long timestamp, boolean onlyTimeIfToday, boolean capitalized, boolean abbreviate) {
        Context context = WeNoteApplication.getInstance();
        Calendar calendar = getCalendar();
        calendar.setTimeInMillis(timestamp);

        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        final Date date = calendar.getTime();

        boolean isSameYear = now.get(Calendar.YEAR) == year;

        boolean isSameDay = isSameYear &&
                (now.get(Calendar.MONTH) == month) &&
                (now.get(Calendar.DAY_OF_MONTH) == day);

        boolean use24HourClock = WeNoteOptions.is24HourClock();

        if (isSameDay) {
            if (use24HourClock) {
                return dateFormatMonthDay24.get().format(date);
            } else {
                return dateFormatMonthDay.get().format(date);
            }
        }

        // check for yesterday
        Calendar yesterday = (Calendar) now.clone();
        // Cloning keeps now intact. Calendar.add rolls over month and year, so on 1 January the
        // previous day is 31 December of the prior year, and all three fields still match.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        boolean isYesterday = (yesterday.get(Calendar.YEAR) == year) &&
                (yesterday.get(Calendar.MONTH) == month) &&
                (yesterday.get(Calendar.DAY_OF_MONTH) == day);
        if (isYesterday) {
            final int resourceId;
            if (abbreviate) {
                if (capitalized) {
                    resourceId = R.string.Yesterday_abbreviation_template;
                } else {
                    resourceId = R.string.yesterday_abbreviation_template;
                }
            } else {
                if (capitalized) {
                    resourceId = R.string.Yesterday_template;
                } else {
                    resourceId = R.string.yesterday_template;
                }
            }

            if (use24HourClock) {
                return context.getString(resourceId, dateFormatMonthDay24.get().format(date));
            } else {
                return context.getString(resourceId, dateFormatMonthDay.get().format(date));
            }
        }

        // check for tomorrow
        yesterday.add(Calendar.DAY_OF_MONTH, 2);

        // The earlier add left the clone at yesterday, so adding two days lands on tomorrow.
        boolean isTomorrow = (yesterday.get(Calendar.YEAR) == year) &&
                (yesterday.get(Calendar.MONTH) == month) &&
                (yesterday.get(Calendar.DAY_OF_MONTH) == day);
        if (isTomorrow) {
            final int resourceId;
            if (abbreviate) {
                if (capitalized) {
                    resourceId = R.string.Tomorrow_abbreviation_template;
                } else {
                    resourceId = R.string.tomorrow_abbreviation_template;
                }
            } else {
                if (capitalized) {
                    resourceId = R.string.Tomorrow_template;
                } else {
                    resourceId = R.string.tomorrow_template;
                }
            }

            if (use24HourClock) {
                return context.getString(resourceId, dateFormatMonthDay24.get().format(date));
            } else {
                return context.getString(resourceId, dateFormatMonthDay.get().format(date));
            }
        }

        // With onlyTimeIfToday set, same-year and other-year dates use formatters that come in 12-
        // and 24-hour pairs. Without it, a single formatter is used whatever the clock preference.
        if (isSameYear) {
            if (onlyTimeIfToday) {
                if (use24HourClock) {
                    return dateFormatDateYear24.get().format(date);
                } else {
                    return dateFormatDateYear.get().format(date);
                }
            }

            return dateFormatDate.get().format(date);
        }

        if (onlyTimeIfToday) {
            if (use24HourClock) {
                return dateFormatFullTime24.get().format(date);
            } else {
                return dateFormatFullTime.get().format(date);
            }
        }

        return dateFormatFull.get().format(date);
    }

    /**
     * Asks the content resolver for the type, which can be null when the resolver reports none.
     */
    public static String getMimeType(Uri uri) {
        WeNoteApplication app = WeNoteApplication.getInstance();
        return app.getContentResolver().getType(uri);
    }

    /**
     * Text notes return the plain body. Checklists are joined one item per line, with the line
     * separator after every item, the last one included.
     */
    public static String getPlainText(PlainNote plainNote) {
        if (plainNote.getType() == PlainNote.Type.Text) {
            return plainNote.getPlainBody();
        } else {
            return checklistsToPlainText(plainNote.getChecklists());
        }
    }

    /**
     * Returns the stored body unless the note's checked flag disagrees with its items: a checked
     * note with any unchecked item, or an unchecked note whose non-empty item list is all checked.
     * In those cases the items from Checklist.copy are set to the note's state and serialised to
     * JSON, which is encrypted when the note is locked. Example: a checked note with items
     * [checked, unchecked] exports both as checked, while an unchecked note with [checked,
     * unchecked] exports its body unchanged.
     */
    public static String getExportBody(Note note) {
        PlainNote plainNote = note.getPlainNote();

        List<Checklist> checklists = plainNote.getChecklists();

        boolean isNoteChecked = plainNote.isChecked();
        boolean hasDifferentChecked = false;
        if (isNoteChecked) {
            for (Checklist ch : checklists) {
                if (ch.isChecked() == false) {
                    hasDifferentChecked = true;
                    break;
                }
            }
        } else {
            // Only when there are items and every one of them is checked.
            hasDifferentChecked = (checklists.isEmpty() == false);
            for (Checklist ch : checklists) {
                if (ch.isChecked() == false) {
                    hasDifferentChecked = false;
                    break;
                }
            }
        }

        if (hasDifferentChecked == false) {
            return plainNote.getBody();
        } else {
            checklists = Checklist.copy(checklists);
            for (Checklist ch : checklists) {
                ch.setChecked(isNoteChecked);
            }

            String json = new GsonBuilder().create().toJson(checklists);
            if (note.getPlainNote().isLocked()) {
                return PasswordUtils.encrypt(json);
            }

            return json;
        }
    }

    /**
     * Text notes become their plain body with the searched keyword highlighted, or null when there
     * is no body. Checklist notes go through buildChecklistText, which receives the keyword as its
     * title argument and highlights it.
     */
    public static SpannableStringBuilder buildNoteText(Context context, PlainNote plainNote, String separator, int textColor) {
        PlainNote.Type type = plainNote.getType();
        String keyword = plainNote.getSearchedKeyword();
        int searchedKeywordColor = plainNote.getHighlightColor();

        if (type == PlainNote.Type.Text) {
            final String plainBody = plainNote.getPlainBody();
            if (plainBody == null) {
                return null;
            }

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(plainBody);
            highlightText(spannableStringBuilder, keyword, searchedKeywordColor);
            return spannableStringBuilder;
        } else {
            return buildChecklistText(
                    context,
                    plainNote.getChecklists(),
                    separator,
                    keyword,
                    searchedKeywordColor,
                    textColor);
        }
    }

    /**
     * Builds the title, then a newline and the body, and a locked note shares only its title. For
     * checklists the body is JSON turned into one item per line, while text bodies are used as
     * given. The result is trimmed and becomes null when nothing remains, as for a locked note
     * with a blank title.
     */
    public static String buildShareText(PlainNote.Type type, boolean isLocked, String title, String passwordEncryptedBody) {
        StringBuilder builder = new StringBuilder();

        if (isBlank(title) == false) {
            builder.append(title);
            builder.append("\n");
        }

        if (isLocked == false) {
            if (type == PlainNote.Type.Checklist) {
                String checklist = extractChecklistText(passwordEncryptedBody);
                if (isBlank(checklist) == false) {
                    builder.append(checklist);
                }
            } else {
                // Any type other than the two known ones fails here.
                check(type == PlainNote.Type.Text);

                if (isBlank(passwordEncryptedBody) == false) {
                    builder.append(passwordEncryptedBody);
                }
            }
        }

        final String text = builder.toString().trim();
        if (text.isEmpty()) {
            return null;
        } else {
            return text;
        }
    }

    /**
     * Custom tabs show their own name, and All and Calendar show a localised label. Settings has
     * no title, so null is returned. Any other type throws through check(false).
     */
    public static String getTabTitle(TabInfo tab) {
        switch (tab.getType()) {
            case Custom:
                return tab.getName();
            case All:
                return WeNoteApplication.getInstance().getString(R.string.all);
            case Calendar:
                return WeNoteApplication.getInstance().getString(R.string.calendar);
            case Settings:
                return null;
            default:
                check(false);
                return null;
        }
    }

    /**
     * Null when the note has no title; otherwise the title, with the keyword highlights applied.
     */
    public static SpannableStringBuilder buildTitleText(PlainNote plainNote) {
        final String keyword = plainNote.getSearchedKeyword();
        final int searchedKeywordColor = plainNote.getHighlightColor();

        final String title = plainNote.getTitle();
        if (title == null) {
            return null;
        }

        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(title);
        highlightText(spannableStringBuilder, keyword, searchedKeywordColor);
        return spannableStringBuilder;
    }

    /**
     * Joins item texts with the system line separator, skipping blank items and, when
     * includeChecked is false, checked ones. The trailing separator is cut off. Example: ["a", "
     * ", "b"] gives "a", a separator and "b". A list where every item is skipped gives an empty
     * string.
     */
    public static String checklistsToText(List<Checklist> checklists, boolean includeChecked) {
        String lineSeparator = System.getProperty("line.separator");

        StringBuilder stringBuilder = new StringBuilder();

        for (Checklist checklist : checklists) {
            boolean isChecked = checklist.isChecked();

            // Don't add a checked item if includeChecked is false.
            if ((includeChecked == false) && isChecked) {
                continue;
            }

            String text = checklist.getText();
            if (isBlank(text)) {
                continue;
            }

            stringBuilder.append(text);
            stringBuilder.append(lineSeparator);
        }

        int bufferLength = stringBuilder.length();
        if (bufferLength > 0) {
            return stringBuilder.substring(0, bufferLength - lineSeparator.length());
        }

        return stringBuilder.toString();
    }

    /**
     * Lists unchecked items first and checked items after, each group keeping its original order.
     * Unlike checklistsToText, blank items are kept; the final separator is still removed.
     */
    public static String checklistsToTextSorted(List<Checklist> checklists) {
        List<Checklist> unchecked = new ArrayList<>();
        List<Checklist> checked = new ArrayList<>();

        for (Checklist checklist : checklists) {
            boolean isChecked = checklist.isChecked();
            if (isChecked) {
                checked.add(checklist);
            } else {
                unchecked.add(checklist);
            }
        }

        String lineSeparator = System.getProperty("line.separator");
        StringBuilder stringBuilder = new StringBuilder();

        for (Checklist checklist : unchecked) {
            stringBuilder.append(checklist.getText());
            stringBuilder.append(lineSeparator);
        }

        for (Checklist checklist : checked) {
            stringBuilder.append(checklist.getText());
            stringBuilder.append(lineSeparator);
        }

        int bufferLength = stringBuilder.length();
        if (bufferLength > 0) {
            return stringBuilder.substring(0, bufferLength - lineSeparator.length());
        }

        return stringBuilder.toString();
    }

    /**
     * Serialises to JSON only when at least one item has non-empty text, and whitespace counts as
     * text. Otherwise it returns null, so an all-empty checklist is treated as having no body.
     */
    public static String checklistsToTextOrNull(List<Checklist> checklists) {
        if (hasNonEmptyText(checklists)) {
            return new GsonBuilder().create().toJson(checklists);
        }

        return null;
    }

    /**
     * Parses the JSON, where blank input gives an empty list and so an empty string, then joins
     * the item texts one per line.
     */
    public static String extractChecklistText(String checklistJson) {
        List<Checklist> checklists = parseChecklistsJson(checklistJson);
        return checklistsToPlainText(checklists);
    }

    /**
     * Unlike checklistsToText, every item is written and the last separator is kept.
     */
    private static String checklistsToPlainText(List<Checklist> checklists) {
        StringBuilder stringBuilder = new StringBuilder();
        final String lineSeparator = System.getProperty("line.separator");
        for (Checklist checklist : checklists) {
            stringBuilder.append(checklist.getText());
            stringBuilder.append(lineSeparator);
        }

        return stringBuilder.toString();
    }

    private static boolean hasNonEmptyText(List<Checklist> checklists) {
        for (Checklist checklist : checklists) {
            String text = checklist.getText();
            if ((text != null) && (text.isEmpty() == false)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sorts the list in place by the given criterion, then renumbers it and returns the keys of
     * notes with a positive id whose order changed. A criterion not handled here leaves the order
     * untouched but still renumbers.
     */
    public static List<TabInfoItemKey> sortNotes(List<Note> notes, SortInfo sortInfo) {
        switch (sortInfo) {
            case Color:
                // Notes with a palette index come first, in index order. Notes whose index
                // ThemeUtils.isColorUnset reports as unset follow, ordered by their raw colour
                // value.
                Collections.sort(notes, (note0, note1) -> {
                    PlainNote plainNote0 = note0.getPlainNote();
                    PlainNote plainNote1 = note1.getPlainNote();
                    int colorIndex0 = plainNote0.getColorIndex();
                    int colorIndex1 = plainNote1.getColorIndex();
                    boolean isCustom0 = ThemeUtils.isColorUnset(colorIndex0);
                    boolean isCustom1 = ThemeUtils.isColorUnset(colorIndex1);

                    if (isCustom0 && isCustom1) {
                        return Integer.compare(plainNote0.getColor(), plainNote1.getColor());
                    }

                    if (!isCustom0 && !isCustom1) {
                        return Integer.compare(colorIndex0, colorIndex1);
                    }

                    if (!isCustom0 && isCustom1) {
                        return -1;
                    }

                    check(isCustom0 && !isCustom1);
                    return 1;
                });
                break;
            case CreatedTime:
                // The negated comparison puts the newest first; the same holds for modified and
                // trashed time below.
                Collections.sort(notes, (note0, note1) -> -Long.compare(
                        note0.getPlainNote().getCreatedTimestamp(),
                        note1.getPlainNote().getCreatedTimestamp()));
                break;
            case ModifiedTime:
                Collections.sort(notes, (note0, note1) -> -Long.compare(
                        note0.getPlainNote().getModifiedTimestamp(),
                        note1.getPlainNote().getModifiedTimestamp()));
                break;
            case TrashedTime:
                Collections.sort(notes, (note0, note1) -> -Long.compare(
                        note0.getPlainNote().getTrashedTimestamp(),
                        note1.getPlainNote().getTrashedTimestamp()));
                break;
            case Reminder: {
                // One current time is captured for the whole sort, so every comparison judges
                // activity against the same instant and the comparator stays consistent.
                final long currentTimestamp = System.currentTimeMillis();
                Collections.sort(notes, (note0, note1) -> {
                    long reminderTimestamp0 = note0.getPlainNote().getReminderActiveTimestamp();
                    long reminderTimestamp1 = note1.getPlainNote().getReminderActiveTimestamp();

                    // Inactive reminders are mapped to 0, so they compare as having no reminder.
                    if (!ReminderUtils.isReminderActive(reminderTimestamp0, currentTimestamp)) {
                        reminderTimestamp0 = 0L;
                    }

                    if (!ReminderUtils.isReminderActive(reminderTimestamp1, currentTimestamp)) {
                        reminderTimestamp1 = 0L;
                    }

                    // Active reminders come first, the earliest one on top.
                    if (reminderTimestamp0 != 0L && reminderTimestamp1 != 0L) {
                        return Long.compare(reminderTimestamp0, reminderTimestamp1);
                    }

                    // Here at least one side is 0; negating puts the positive, active one first,
                    // and two zeros compare equal. Example: an inactive 0 against 500 gives 1, so
                    // the active note sorts ahead.
                    return -Long.compare(reminderTimestamp0, reminderTimestamp1);
                });
                break;
            }
            case Alphabet:
                Collections.sort(notes, (note0, note1) -> {
                    PlainNote plainNote0 = note0.getPlainNote();
                    PlainNote plainNote1 = note1.getPlainNote();

                    // Titles are compared with String.compareTo, which is case-sensitive and works
                    // by UTF-16 code unit, with null treated as empty. Equal titles fall back to
                    // the sorting body.
                    int result = nullToEmpty(plainNote0.getTitle()).compareTo(nullToEmpty(plainNote1.getTitle()));
                    if (result != 0) {
                        return result;
                    }

                    return nullToEmpty(plainNote0.getPlainBodyForSorting())
                            .compareTo(nullToEmpty(plainNote1.getPlainBodyForSorting()));
                });
                break;
            default:
                break;
        }

        return updateNoteOrders(notes);
    }

    /**
     * Writes each note's list index as its order. A key is returned only when the order actually
     * changed and the note has a positive id. Example: orders [5, 1, 2] become [0, 1, 2], and only
     * the first note is reported.
     */
    public static List<TabInfoItemKey> updateNoteOrders(List<Note> notes) {
        List<TabInfoItemKey> changedOrders = new ArrayList<>();
        for (int i = 0, size = notes.size(); i < size; ++i) {
            PlainNote plainNote = notes.get(i).getPlainNote();
            int oldOrder = plainNote.getOrder();
            plainNote.setOrder(i);
            if (oldOrder != plainNote.getOrder() && plainNote.getId() > 0L) {
                changedOrders.add(TabInfoItemKey.newInstance(plainNote.getId(), plainNote.getOrder()));
            }
        }

        return changedOrders;
    }

    /**
     * Tab counterpart of updateNoteOrders, with the same rules.
     */
    public static List<TabInfoItemKey> updateTabInfoOrders(List<TabInfo> tabs) {
        List<TabInfoItemKey> changedOrders = new ArrayList<>();
        for (int i = 0, size = tabs.size(); i < size; ++i) {
            TabInfo tab = tabs.get(i);
            int oldOrder = tab.getOrder();
            tab.setOrder(i);
            if (oldOrder != tab.getOrder() && isPositive(tab.getId())) {
                changedOrders.add(TabInfoItemKey.newInstance(tab.getId(), tab.getOrder()));
            }
        }

        return changedOrders;
    }

    public static String noteToJson(Note note) {
        return new GsonBuilder().create().toJson(note);
    }

    /**
     * Gson maps fields by name and throws JsonSyntaxException for malformed input.
     */
    public static Note parseNote(String noteJson) {
        return new GsonBuilder().create().fromJson(noteJson, Note.class);
    }

    /**
     * Each non-blank line becomes one item with the given checked state, and blank lines are
     * skipped without using up an order index. Example: "a", a blank line and "b" yield items (0,
     * "a") and (1, "b"). String.split takes a regular expression; the system line separator
     * contains no regex metacharacters, so it is matched literally.
     */
    public static List<Checklist> parseChecklists(String bodyText, boolean isChecked) {
        List<Checklist> checklists = new ArrayList<>();
        if (isBlank(bodyText)) {
            return checklists;
        }

        String lineSeparator = System.getProperty("line.separator");
        String[] lines = bodyText.split(lineSeparator);
        long orderIndex = -1L;
        for (String line : lines) {
            if (isBlank(line)) {
                continue;
            }

            ++orderIndex;
            checklists.add(new Checklist(orderIndex, line, isChecked));
        }
        return checklists;
    }

    /**
     * Blank input gives a new empty list rather than null; otherwise Gson builds the list with the
     * type supplied by ChecklistListToken.
     */
    public static List<Checklist> parseChecklistsJson(String checklistJson) {
        if (isBlank(checklistJson)) {
            return new ArrayList<>();
        }

        return (List<Checklist>) new GsonBuilder().create().fromJson(checklistJson, new ChecklistListToken().getType());
    }

    public static String newUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Html.fromHtml with a flags argument exists from API 24, where flag 0 is the legacy mode.
     * That mode matches the single-argument form used on older versions.
     */
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(html, 0);
        }

        return Html.fromHtml(html);
    }

    /**
     * Delegates according to the move-checked-to-bottom preference; title is the keyword to
     * highlight.
     */
    public static SpannableStringBuilder buildChecklistText(Context context, List<Checklist> checklists, String separator, String title, int searchedKeywordColor, int textColor) {
        if (WeNoteOptions.isMoveCheckedItemToBottom()) {
            return buildChecklistTextNew(context, checklists, separator, title, searchedKeywordColor, textColor);
        } else {
            return buildChecklistTextLegacy(context, checklists, separator, title, searchedKeywordColor, textColor);
        }
    }

    /**
     * Writes items in list order, each as a box glyph, a space, the text and the separator. The
     * glyph is U+2610 for an empty box or U+2611 for a checked one, followed by U+FE0E to request
     * text presentation. A checked item gets strikethrough on its text and the secondary colour
     * over glyph and text.
     */
    private static SpannableStringBuilder buildChecklistTextLegacy(Context context, List<Checklist> checklists, String separator, String title, int searchedKeywordColor, int textColor) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        for (Checklist checklist : checklists) {
            boolean isChecked = checklist.isChecked();

            if (isChecked) {
                int checklistItemStart = spannableStringBuilder.length();

                spannableStringBuilder.append("\u2611\uFE0E ");

                int textStart = spannableStringBuilder.length();

                String text = checklist.getText();
                if (text != null) {
                    spannableStringBuilder.append(text);
                    spannableStringBuilder.setSpan(
                            new StrikethroughSpan(),
                            textStart,
                            textStart + text.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // Always true here because the glyph was appended; the colour covers glyph and
                // text but not the separator.
                if (checklistItemStart < spannableStringBuilder.length()) {
                    int color = ThemeUtils.getSecondaryTextColor(textColor);
                    spannableStringBuilder.setSpan(
                            new ForegroundColorSpan(color),
                            checklistItemStart,
                            spannableStringBuilder.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                spannableStringBuilder.append(separator);
            } else {
                spannableStringBuilder.append("\u2610\uFE0E ");

                String text = checklist.getText();
                if (text != null) {
                    spannableStringBuilder.append(text);
                }

                spannableStringBuilder.append(separator);
            }
        }

        // Only the last character is removed, which drops the trailing separator entirely when it
        // is one character long, such as a newline. Highlighting runs afterwards, so its offsets
        // match the final text.
        int bufferLength = spannableStringBuilder.length();
        if (bufferLength > 0) {
            spannableStringBuilder.delete(bufferLength - 1, bufferLength);
        }

        highlightText(spannableStringBuilder, title, searchedKeywordColor);

        return spannableStringBuilder;
    }

    /**
     * Unchecked items come first, then checked ones, each group keeping list order. After the last
     * character is trimmed, one secondary-colour span runs from the first checked glyph to the
     * end, covering the separators between checked items, while strikethrough still covers only
     * each item's text.
     */
    private static SpannableStringBuilder buildChecklistTextNew(Context context, List<Checklist> checklists, String separator, String title, int searchedKeywordColor, int textColor) {
        List<Checklist> unchecked = new ArrayList<>();
        List<Checklist> checked = new ArrayList<>();

        for (Checklist checklist : checklists) {
            boolean isChecked = checklist.isChecked();
            if (isChecked) {
                checked.add(checklist);
            } else {
                unchecked.add(checklist);
            }
        }

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        for (Checklist checklist : unchecked) {
            spannableStringBuilder.append("\u2610\uFE0E ");

            String text = checklist.getText();
            if (text != null) {
                spannableStringBuilder.append(text);
            }

            spannableStringBuilder.append(separator);
        }

        int checkedItemStart = spannableStringBuilder.length();

        for (Checklist checklist : checked) {
            spannableStringBuilder.append("\u2611\uFE0E ");

            int textStart = spannableStringBuilder.length();

            String checkedText = checklist.getText();
            if (checkedText != null) {
                spannableStringBuilder.append(checkedText);
                spannableStringBuilder.setSpan(
                        new StrikethroughSpan(),
                        textStart,
                        textStart + checkedText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            spannableStringBuilder.append(separator);
        }

        int bufferLength = spannableStringBuilder.length();
        if (bufferLength > 0) {
            spannableStringBuilder.delete(bufferLength - 1, bufferLength);
        }

        // False when there are no checked items, since checkedItemStart is then at or past the end
        // of the trimmed text.
        if (checkedItemStart < spannableStringBuilder.length()) {
            int color = ThemeUtils.getSecondaryTextColor(textColor);
            spannableStringBuilder.setSpan(
                    new ForegroundColorSpan(color),
                    checkedItemStart,
                    spannableStringBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        highlightText(spannableStringBuilder, title, searchedKeywordColor);

        return spannableStringBuilder;
    }

    /**
     * Removes every background colour span, whatever added it, not only keyword highlights.
     */
    public static void removeHighlights(Spannable spannable) {
        BackgroundColorSpan[] spans = spannable.getSpans(0, spannable.length(), BackgroundColorSpan.class);

        for (BackgroundColorSpan span : spans) {
            spannable.removeSpan(span);
        }
    }

    /**
     * Highlights each non-overlapping occurrence of the keyword with a background span, and span
     * ends use the original keyword's length. Example: in "Buy milk, MILK" the keyword "milk" is
     * found at 4 and 10, giving spans [4, 8) and [10, 14).
     */
    public static void highlightText(Spannable spannable, String keyword, int searchedKeywordColor) {
        if (isBlank(keyword)) {
            return;
        }

        final int keywordLength = keyword.length();

        // Match case-insensitively only when lower-casing keeps the text's length.
        String allKeyword = keyword;
        String buffer = spannable.toString();
        String lowerCaseBuffer = buffer.toLowerCase();
        if (buffer.length() == lowerCaseBuffer.length()) {
            allKeyword = keyword.toLowerCase();
            buffer = lowerCaseBuffer;
        }
        final String allBuffer = buffer;

        int start = 0;
        while (true) {
            final int found = allBuffer.indexOf(allKeyword, start);
            if (found == -1) {
                break;
            }

            BackgroundColorSpan highlightSpan = new BackgroundColorSpan(searchedKeywordColor);
            spannable.setSpan(
                    highlightSpan,
                    found,
                    found + keywordLength,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Resuming after the match keeps matches from overlapping: "aa" is found once in
            // "aaa".
            start = found + keywordLength;
        }
    }

    private static ZipEntry createZipEntry(String entryName) {
        String entryNameCorrected = entryName.replace(File.separator, "/");
        return new ZipEntry(entryNameCorrected);
    }

    /**
     * Closes the current entry, logging instead of throwing, so the finally block in zipFiles can
     * go on to close the input stream.
     */
    private static void closeEntryQuietly(ZipOutputStream outputStream) {
        if (outputStream == null) {
            return;
        }

        try {
            outputStream.closeEntry();
        } catch (IOException e) {
            Log.e("Utils", "", e);
        }
    }

    /**
     * Constant prefix that zipToTempFile gives File.createTempFile.
     */
    public static String getTempFilePrefix() {
        final String PREFIX = "7db33681-6c38-4335-bd7a-fd53a61b32e7";
        return PREFIX;
    }

    /**
     * Moves the original Settings tab to the end. Collections.sort is stable and the comparator
     * returns 0 for every other pair, so the other tabs keep their relative order.
     */
    public static void sortSettingsLast(List<TabInfo> tabs) {
        Collections.sort(tabs, (tab0, tab1) -> {
            if (tab0.isOriginalSettingsTabInfo()) {
                return 1;
            }

            if (tab1.isOriginalSettingsTabInfo()) {
                return -1;
            }

            return 0;
        });
    }

    /**
     * Normalises a tab list and saves it when anything changed. It works on a copy, adds two
     * default custom tabs when the list is empty and drops duplicate or stray All, Calendar and
     * Settings tabs. It then inserts any missing built-in tab, moves Settings last and renumbers
     * orders from 0. It returns true only when nothing needed saving; otherwise every tab is
     * stamped with the current time and persisted, inline or on the BackupSync executor.
     */
    public static boolean saveTabs(TabInfoViewModel tabInfoViewModel, List<TabInfo> tabs, boolean executeAsynchronously) {
        List<TabInfo> newTabs = new ArrayList<>(tabs);
        List<TabInfo> invalidSettingsTabInfos = new ArrayList<>();
        if (tabs.isEmpty()) {
            newTabs.add(TabInfo.newInstance(
                    TabInfo.Type.Custom,
                    WeNoteApplication.getInstance().getString(R.string.home),
                    2,
                    0,
                    -1,
                    "0f096d15-05af-461d-842e-8c62c9ae8687"));
            newTabs.add(TabInfo.newInstance(
                    TabInfo.Type.Custom,
                    WeNoteApplication.getInstance().getString(R.string.work),
                    3,
                    0,
                    -1,
                    "426d352b-561f-4fcf-8848-25ce06f34ff6"));
        }

        boolean hasOriginalAllTabInfo = false;
        boolean hasOriginalCalendarTabInfo = false;
        boolean hasOriginalSettingsTabInfo = false;

        // The first original All tab is kept. A second copy of it, any other tab of All type, or
        // any tab carrying the All uuid is marked invalid, and Calendar and Settings follow the
        // same rule. The All branch always continues, so the checks below only see other tabs.
        for (TabInfo tab : newTabs) {
            if (tab.isOriginalAllTabInfo()) {
                if (hasOriginalAllTabInfo) {
                    invalidSettingsTabInfos.add(tab);
                    continue;
                }

                hasOriginalAllTabInfo = true;
                continue;
            } else if (tab.getType() == TabInfo.Type.All) {
                invalidSettingsTabInfos.add(tab);
                continue;
            } else if (tab.hasAllUuid()) {
                invalidSettingsTabInfos.add(tab);
                continue;
            }

            if (tab.isOriginalCalendarTabInfo()) {
                if (hasOriginalCalendarTabInfo) {
                    invalidSettingsTabInfos.add(tab);
                    continue;
                }

                hasOriginalCalendarTabInfo = true;
            } else if (tab.getType() == TabInfo.Type.Calendar) {
                invalidSettingsTabInfos.add(tab);
                continue;
            } else if (tab.hasCalendarUuid()) {
                invalidSettingsTabInfos.add(tab);
                continue;
            } else if (tab.isOriginalSettingsTabInfo()) {
                if (hasOriginalSettingsTabInfo) {
                    invalidSettingsTabInfos.add(tab);
                    continue;
                }

                hasOriginalSettingsTabInfo = true;
            } else if (tab.getType() == TabInfo.Type.Settings) {
                invalidSettingsTabInfos.add(tab);
                continue;
            } else if (tab.hasSettingsUuid()) {
                invalidSettingsTabInfos.add(tab);
                continue;
            }
        }

        newTabs.removeAll(invalidSettingsTabInfos);

        // Missing built-in tabs are added with fixed uuids: All at index 0, Calendar at 1,
        // Settings at the end. All is guaranteed to be present before Calendar is inserted, so
        // index 1 always exists.
        if (hasOriginalAllTabInfo == false) {
            TabInfo tab = TabInfo.newInstance(
                    TabInfo.Type.All,
                    null,
                    0,
                    0,
                    -1,
                    "413a9159-7cff-4da9-8af8-f23defe5ba5d");
            newTabs.add(0, tab);
        }

        if (hasOriginalCalendarTabInfo == false) {
            TabInfo tab = TabInfo.newInstance(
                    TabInfo.Type.Calendar,
                    null,
                    1,
                    0,
                    -1,
                    "90df223f-e1af-44c8-a778-2f73713c9dda");
            newTabs.add(1, tab);
        }

        if (hasOriginalSettingsTabInfo == false) {
            TabInfo tab = TabInfo.newInstance(
                    TabInfo.Type.Settings,
                    null,
                    0,
                    0,
                    0,
                    "c37d62c1-865a-4b16-acaa-35dbf5986b16");
            newTabs.add(tab);
        }

        // A Settings tab that was already in the list may not be last yet, so sorting moves it
        // there before the orders are renumbered.
        sortSettingsLast(newTabs);

        boolean ordersChanged = false;
        for (int i = 0, size = newTabs.size(); i < size; ++i) {
            TabInfo tab = newTabs.get(i);
            if (tab.getOrder() != i) {
                ordersChanged = true;
            }
            tab.setOrder(i);
        }

        // tabs.equals compares the caller's list with the rebuilt one, so any added default or
        // built-in tab also counts as a change.
        boolean noChanges = (ordersChanged == false) && tabs.equals(newTabs) && invalidSettingsTabInfos.isEmpty();

        if (noChanges == false) {
            long currentTimestamp = System.currentTimeMillis();
            for (int i = 0, size = newTabs.size(); i < size; ++i) {
                TabInfo tab = newTabs.get(i);
                tab.setSyncedTimestamp(currentTimestamp);
            }

            // The asynchronous path persists the same tab objects after this method returns, so
            // they must not be changed in the meantime.
            if (executeAsynchronously) {
                BackupSync.getExecutor().execute(() -> persistTabs(tabInfoViewModel, newTabs, invalidSettingsTabInfos));
            } else {
                persistTabs(tabInfoViewModel, newTabs, invalidSettingsTabInfos);
            }
        }

        return noChanges;
    }

    /**
     * Invalid tabs are handled first: those with an immutable uuid are deleted outright, and the
     * others are moved to trash. Then the full list is saved. With no view model, the
     * TabInfoRepository singleton is called directly.
     */
    private static void persistTabs(TabInfoViewModel tabInfoViewModel, List<TabInfo> newTabs, List<TabInfo> invalidSettingsTabInfos) {
        for (TabInfo invalidSettingsTabInfo : invalidSettingsTabInfos) {
            if (tabInfoViewModel == null) {
                if (invalidSettingsTabInfo.hasImmutableUuid()) {
                    TabInfoRepository.INSTANCE.deleteTabInfo(invalidSettingsTabInfo);
                } else {
                    TabInfoRepository.INSTANCE.moveTabInfoToTrash(invalidSettingsTabInfo);
                }
            } else {
                if (invalidSettingsTabInfo.hasImmutableUuid()) {
                    tabInfoViewModel.deleteTabInfo(invalidSettingsTabInfo);
                } else {
                    tabInfoViewModel.moveTabToTrash(invalidSettingsTabInfo);
                }
            }
        }

        if (tabInfoViewModel == null) {
            TabInfoRepository.INSTANCE.saveTabInfos(newTabs);
        } else {
            tabInfoViewModel.insertTabs(newTabs);
        }
    }

    /**
     * Sets the expanded hint typeface by writing the private expandedTypeface field of the
     * layout's internal collapsingTextHelper, then invoking its recalculate method so the change
     * takes effect. All of these are library internals reached by name, so any failure is only
     * logged.
     */
    public static void setExpandedTypeface(TextInputLayout layout, Typeface typeface) {
        try {
            /// reflection on the TextInputLayout's collapsingTextHelper
            Field collapsingTextHelperField = TextInputLayout.class.getDeclaredField("collapsingTextHelper");
            collapsingTextHelperField.setAccessible(true);
            Object collapsingTextHelperInstance = collapsingTextHelperField.get(layout);

            /// reflection on the collapsingTextHelper's expandedTypeface
            Field expandedTypefaceField = collapsingTextHelperInstance.getClass().getDeclaredField("expandedTypeface");
            expandedTypefaceField.setAccessible(true);
            // recalculate is looked up before the field is written, so a missing method leaves the
            // typeface untouched.
            Method recalculateMethod = collapsingTextHelperInstance.getClass().getDeclaredMethod("recalculate");
            expandedTypefaceField.set(collapsingTextHelperInstance, typeface);

            //invoke the recalculate method to make it take effect
            recalculateMethod.invoke(collapsingTextHelperInstance);
        } catch (NoSuchFieldException e) {
            Log.e("Utils", "", e);
        } catch (IllegalAccessException e) {
            Log.e("Utils", "", e);
        } catch (NoSuchMethodException e) {
            Log.e("Utils", "", e);
        } catch (InvocationTargetException e) {
            Log.e("Utils", "", e);
        }
    }

    /**
     * Collapsed-label counterpart of setExpandedTypeface, writing collapsedTypeface instead.
     */
    public static void setCollapsedTypeface(TextInputLayout layout, Typeface typeface) {
        try {
            /// reflection on the TextInputLayout's collapsingTextHelper
            Field collapsingTextHelperField = TextInputLayout.class.getDeclaredField("collapsingTextHelper");
            collapsingTextHelperField.setAccessible(true);
            Object collapsingTextHelperInstance = collapsingTextHelperField.get(layout);

            /// reflection on the collapsingTextHelper's collapsedTypeface
            Field collapsedTypefaceField = collapsingTextHelperInstance.getClass().getDeclaredField("collapsedTypeface");
            collapsedTypefaceField.setAccessible(true);
            Method recalculateMethod = collapsingTextHelperInstance.getClass().getDeclaredMethod("recalculate");
            collapsedTypefaceField.set(collapsingTextHelperInstance, typeface);

            //invoke the recalculate method to make it take effect
            recalculateMethod.invoke(collapsingTextHelperInstance);
        } catch (NoSuchFieldException e) {
            Log.e("Utils", "", e);
        } catch (IllegalAccessException e) {
            Log.e("Utils", "", e);
        } catch (NoSuchMethodException e) {
            Log.e("Utils", "", e);
        } catch (InvocationTargetException e) {
            Log.e("Utils", "", e);
        }
    }

    /**
     * inJustDecodeBounds reads only the image header, filling outWidth and outHeight without
     * allocating pixels. When the file cannot be decoded both come back as -1, and the returned
     * pair carries those values as they are.
     */
    public static Pair<Integer, Integer> getImageSize(File imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath.getAbsolutePath(), options);

        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;

        return Pair.create(imageWidth, imageHeight);
    }

    public static void setFocusedTextColor(TextInputLayout layout, int color) {
        ObjectUtils.setFocusedTextColorWithHint(layout, color, false /* colorizeHint */);
    }

    /**
     * Replaces the private focusedTextColor field with a single-colour ColorStateList and, when
     * asked, the default hint colour too. It then calls the private updateLabelState(true) to
     * redraw the label. Failures are logged, leaving the layout unchanged or only partly updated.
     */
    public static void setFocusedTextColorWithHint(TextInputLayout layout, int color, boolean colorizeHint) {
        try {
            Field idField = layout.getClass().getDeclaredField("focusedTextColor");
            idField.setAccessible(true);
            // A single empty state set matches every state, so this list yields the one colour
            // whatever the view's state.
            ColorStateList colorStateList = new ColorStateList(new int[][]{{}}, new int[]{color});
            idField.set(layout, colorStateList);

            if (colorizeHint) {
                idField = TextInputLayout.class.getDeclaredField("defaultHintTextColor");
                idField.setAccessible(true);
                idField.set(layout, colorStateList);
            }

            Method method = layout.getClass().getDeclaredMethod("updateLabelState", boolean.class);
            method.setAccessible(true);
            method.invoke(layout, true);
        } catch (NoSuchFieldException e) {
            Log.e("Utils", "", e);
        } catch (IllegalAccessException e) {
            Log.e("Utils", "", e);
        } catch (NoSuchMethodException e) {
            Log.e("Utils", "", e);
        } catch (InvocationTargetException e) {
            Log.e("Utils", "", e);
        }
    }

    /**
     * True if something already exists at the path or mkdir created it. It is false only when the
     * path is absent and mkdir fails, as when the parent does not exist.
     */
    private static boolean createDirectory(String absolutePath) {
        File file = new File(absolutePath);
        if (file.exists() == false) {
            if (file.mkdir()) {
                return true;
            }
        } else {
            return true;
        }

        return false;
    }

    /**
     * Runs from the static field initialisers. Without an application instance it calls the empty
     * logEvent hook and returns null.
     */
    private static Typeface loadTypeface(String fileName) {
        Application application = WeNoteApplication.getInstance();
        if (application == null) {
            logEvent("UtilsFatal", "createFromAsset", fileName);
            return null;
        }

        return Typeface.createFromAsset(application.getAssets(), fileName);
    }

    /**
     * Pairs a file on disk with the name it takes inside the archive; zipFiles reads both fields
     * directly.
     */
    public static class ZipSource {
        final File file;
        final String entryName;

        private ZipSource(File file, String entryName) {
            this.file = file;
            this.entryName = entryName;
        }

        public static ZipSource create(File file, String entryName) {
            return new ZipSource(file, entryName);
        }
    }

    public interface Callback {
        void call();
    }

    /**
     * Receives the value delivered by observeValue or observeOnce.
     */
    public interface ValueConsumer<T> {
        void accept(T value);
    }
}
