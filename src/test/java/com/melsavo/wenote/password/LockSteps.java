package com.melsavo.wenote.password;

import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.melsavo.wenote.MainActivity;
import com.melsavo.wenote.TestSupport;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.Password;
import com.melsavo.wenote.preference.PreferenceFragmentActivity;
import com.melsavo.wenote.preference.SettingsFragment;
import com.melsavo.wenote.repository.PasswordRepository;
import com.melsavo.wenote.repository.WeNoteRoomDatabase;
import com.milo.postNotes.R;

import org.robolectric.Robolectric;

import java.util.List;

/** Steps of the lock tests: keypad presses, pattern strokes, list rows, the settings screen. */
public final class LockSteps {
    private LockSteps() {
    }

    /** Taps the keypad buttons under the root that carry the given digits, one after another. */
    public static void press(View root, String digits) {
        for (char digit : digits.toCharArray()) {
            for (Button button : TestSupport.findAll(root, Button.class)) {
                if (button.getText().toString().equals(String.valueOf(digit))) {
                    button.performClick();
                    break;
                }
            }
            TestSupport.idle(1);
        }
    }

    /** Drags a finger over the dots (id = row * 3 + column) of a laid-out PatternLockView. */
    static void draw(View patternView, int... dots) {
        long start = SystemClock.uptimeMillis();
        float cell = patternView.getWidth() / 3f;
        for (int i = 0; i < dots.length; i++) {
            patternView.dispatchTouchEvent(MotionEvent.obtain(start, start + i,
                    i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    cell * (dots[i] % 3 + 0.5f), cell * (dots[i] / 3 + 0.5f), 0));
        }
        patternView.dispatchTouchEvent(MotionEvent.obtain(start, start + dots.length, MotionEvent.ACTION_UP, 0, 0, 0));
        TestSupport.idle(1);
    }

    /** The dialog with this tag, shown by the activity or by any of its fragments. */
    static DialogFragment dialog(FragmentActivity activity, String tag) {
        return find(activity.getSupportFragmentManager(), tag);
    }

    private static DialogFragment find(FragmentManager manager, String tag) {
        Fragment found = manager.findFragmentByTag(tag);
        for (Fragment fragment : manager.getFragments()) {
            if (found == null) {
                found = find(fragment.getChildFragmentManager(), tag);
            }
        }
        return (DialogFragment) found;
    }

    static View window(DialogFragment dialog) {
        return dialog.getDialog().getWindow().getDecorView();
    }

    /** Picks a lock type (its shown name: PIN, pattern or password) on the first page of the setup dialog. */
    static View chooseType(FragmentActivity activity, String type) {
        View root = window(dialog(activity, "SETUP_PASSWORD_DIALOG_FRAGMENT"));
        for (TextView text : TestSupport.findAll(root.findViewById(R.id.recycler_view), TextView.class)) {
            if (type.contentEquals(text.getText())) {
                ((View) text.getParent()).performClick();
            }
        }
        TestSupport.idle(2);
        return root;
    }

    /** The card of the note with this title in the note list. */
    static View row(MainActivity activity, String title) {
        TestSupport.waitUntil("the row of " + title, () -> findRow(activity, title) != null);
        return findRow(activity, title);
    }

    private static View findRow(MainActivity activity, String title) {
        for (TextView text : TestSupport.findAll(activity.getWindow().getDecorView(), TextView.class)) {
            if (text.getId() == R.id.title_text_view && title.contentEquals(text.getText())) {
                View view = text;
                while (!(view.getParent() instanceof RecyclerView)) {
                    view = (View) view.getParent();
                }
                return view;
            }
        }
        return null;
    }

    /** Whether the card shows this text anywhere. */
    static boolean shows(View row, String text) {
        for (TextView view : TestSupport.findAll(row, TextView.class)) {
            if (view.getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Long-clicks the note's card and picks the lock item of the action mode's overflow menu. */
    static void lockFromList(MainActivity activity, String title) {
        row(activity, title).performLongClick();
        TestSupport.idle(2);
        for (ActionMenuView menu : TestSupport.findAll(activity.getWindow().getDecorView(), ActionMenuView.class)) {
            if (menu.getMenu().findItem(R.id.action_lock) != null) {
                menu.getMenu().performIdentifierAction(R.id.action_lock, 0);
            }
        }
        TestSupport.idle(5);
    }

    public static void savePassword(Password.Type type, String plain) {
        PasswordRepository.INSTANCE.savePassword(new Password(type, PasswordUtils.encrypt(plain)));
        TestSupport.await(PasswordRepository.INSTANCE.getPassword(), password -> password != null);
    }

    public static Password storedPassword() {
        return TestSupport.onWorker(() -> WeNoteRoomDatabase.getInstance().getPasswordDao().getPassword());
    }

    static List<Note> storedNotes() {
        return TestSupport.onWorker(() -> WeNoteRoomDatabase.getInstance().noteDao().getAllNotes());
    }

    /** Opens Settings from the navigation drawer of the app; returns the settings fragment. */
    public static SettingsFragment openSettings(MainActivity main) {
        NavigationView navigation = main.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        PreferenceFragmentActivity settings = Robolectric.buildActivity(PreferenceFragmentActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        TestSupport.idle(5);
        return (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Clicks the row of the preference with this title, scrolling the list to it. */
    public static void clickPreference(SettingsFragment settings, String title) {
        RecyclerView list = settings.getListView();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            TestSupport.idle(1);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(android.R.id.title);
                if (text != null && title.contentEquals(text.getText())) {
                    list.getChildAt(i).performClick();
                    TestSupport.idle(5);
                    return;
                }
            }
        }
        throw new AssertionError("no preference " + title);
    }
}
