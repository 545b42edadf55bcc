/*
 * Shows a lock screen that asks for the stored password before the caller may continue. onCreate
 * sets the theme and reads the Password extra. On first creation it places a pattern, PIN or text
 * dialog fragment, chosen by password type, into the content container. A correct entry reaches
 * onPasswordEntered, which sets RESULT_OK and finishes, so the caller learns of success only
 * through the result code. A dismissal without success registers this activity again as the
 * listener.
 */
package com.melsavo.wenote.lock;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.DialogFragment;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.ThemeType;
import com.melsavo.wenote.WeNoteApplication;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.Password;
import com.melsavo.wenote.password.PasswordListenerRegistry;
import com.melsavo.wenote.password.PasswordResultListener;
import com.melsavo.wenote.password.PatternUnlockDialogFragment;
import com.melsavo.wenote.password.PincodeDialogFragment;
import com.melsavo.wenote.password.TextPasswordDialogFragment;
import com.melsavo.wenote.ui.ThemeUtils;

public class LockFragmentActivity extends AppCompatActivity implements PasswordResultListener {

    private void applyTheme(Context context) {
        context.setTheme(ThemeUtils.getCurrentThemeStyle(ThemeType.Main));
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        setTitle(R.string.we_note);
    }

    @Override
    public void onPasswordEntered(int dialogId, Note note) {
        // The result must be set before finish so that it reaches the calling activity.
        setResult(RESULT_OK);
        finish();
        // This must follow finish: there is no enter animation, and slide_discard plays as the
        // exit.
        overridePendingTransition(0, R.anim.slide_discard);
    }

    @Override
    public void onDismissedWithoutSuccess() {
        PasswordListenerRegistry.attachListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that every view inflated afterwards picks
        // up the current Main style.
        applyTheme(this);
        super.onCreate(savedInstanceState);


        Bundle extras = getIntent().getExtras();

        // The caller must supply this extra, since getExtras returns null when the intent has none
        // and the password is used without a check.
        Password password = extras.getParcelable("INTENT_EXTRA_PASSWORD");

        setContentView(R.layout.backup_fragment_activity);

        setupToolbar();

        // After a recreate the fragment manager restores the dialog already shown, so adding one
        // here again would stack a second copy.
        if (savedInstanceState == null) {
            DialogFragment fragment;
            Password.Type t = password.getType();
            if (t == Password.Type.Pattern) {
                String title = WeNoteApplication.getInstance().getString(R.string.enter_pattern_to_unlock_wenote);
                fragment = PatternUnlockDialogFragment.newInstance(password, title, null, true);
            } else if (t == Password.Type.Pin) {
                String title = WeNoteApplication.getInstance().getString(R.string.enter_pin_to_unlock_wenote);
                fragment = PincodeDialogFragment.newInstance(password, title, null, true);
            } else {
                // Any type other than Pattern or Pin is asserted to be Text.
                ObjectUtils.check(t == Password.Type.Text);
                String title = WeNoteApplication.getInstance().getString(R.string.enter_password_to_unlock_wenote);
                fragment = TextPasswordDialogFragment.newInstance(password, title, null, true);
                // Only text entry needs the keyboard, so only this branch asks the window to show
                // it.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }


            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content, fragment);
            transaction.commit();
        }
    }
}
