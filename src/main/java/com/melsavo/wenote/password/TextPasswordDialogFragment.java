/*
 * Asks for a text password in an input field and reports success either to the host activity or,
 * after hiding the keyboard and dismissing, to the target fragment. onCreate reads the newInstance
 * arguments. onCreateView inflates the layout, styles the field, attaches an
 * UnlockPasswordTextWatcher built with this fragment, and shows the keyboard once the field is
 * attached. An ImageColorFlasher helper is created on each resume and cancelled on pause, and its
 * onFinished sets success and calls onPasswordValid. The saved success flag decides whether
 * onDismiss tells the target fragment about a dismissal without success.
 */
package com.melsavo.wenote.password;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.highlight.ImageColorFlasher;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.Password;

public class TextPasswordDialogFragment extends DialogFragment {

    /**
     * Package-private, so other classes in this package, such as the text watcher, can compare
     * against it.
     */
    Password password;

    private String message;

    private boolean showAsActivity;

    private Note note;

    /**
     * Must be true before onPasswordValid dismisses, or onDismiss also reports a failure. Saved
     * under SUCCESS_KEY.
     */
    boolean success = false;

    private ImageColorFlasher fingerprintHelper;
    private final FingerprintAuthCallback fingerprintCallback = new FingerprintAuthCallback();

    private EditText passwordEditText;

    private ImageView fingerprintImageView;

    private TextInputLayout passwordInputLayout;

    private int errorColor;
    private int successColor;

    /**
     * The context cast in onAttach, checked in onDismiss for a configuration change.
     */
    private Activity activity;

    @NonNull
    public static TextPasswordDialogFragment newInstance(
            @NonNull Password password,
            @Nullable String message,
            @Nullable Note note,
            boolean showAsActivity) {

        TextPasswordDialogFragment fragment = new TextPasswordDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("INTENT_EXTRA_PASSWORD", password);
        bundle.putString("INTENT_EXTRA_MESSAGE", message);
        bundle.putParcelable("INTENT_EXTRA_NOTE", note);
        bundle.putBoolean("INTENT_EXTRA_AS_ACTIVITY_FRAGMENT", showAsActivity);
        fragment.setArguments(bundle);

        return fragment;
    }

    @NonNull
    final String getPasswordText() {
        return passwordEditText.getText().toString();
    }

    private void initFingerprint() {
        fingerprintHelper = ImageColorFlasher.create(
                fingerprintImageView,
                fingerprintCallback,
                successColor,
                errorColor);
    }

    /**
     * Runs in onCreate, after onAttach, so getActivity() supplies the theme for the error and
     * success colours.
     */
    private void readThemeColors() {
        Activity activity = getActivity();
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = activity.getTheme();

        theme.resolveAttribute(R.attr.alertTextViewColor, typedValue, true);
        errorColor = typedValue.data;
        theme.resolveAttribute(R.attr.successTextViewColor, typedValue, true);
        successColor = typedValue.data;
    }

    private void addTextWatcher() {
        // The watcher gets this fragment, so it can reach the package-private members such as
        // password, success, getPasswordText and onPasswordValid.
        UnlockPasswordTextWatcher watcher = new UnlockPasswordTextWatcher(this);
        passwordEditText.addTextChangedListener(watcher);
    }

    /**
     * In activity mode only the host activity is told and the keyboard is left alone. Otherwise an
     * exception from dismiss() is not caught here, so the parent would not be notified.
     */
    final void onPasswordValid() {
        if (showAsActivity) {
            FragmentActivity activity = getActivity();
            if (activity instanceof PasswordResultListener) {
                PasswordResultListener callbackListener = (PasswordResultListener) activity;
                callbackListener.onPasswordEntered(getTargetRequestCode(), note);
            }

            return;
        }

        ObjectUtils.hideKeyboardFor(this);

        // Dismissal runs onDismiss, which checks success. The helper path sets success before this
        // call.
        dismiss();

        Fragment parentFragment = getTargetFragment();
        if (parentFragment instanceof PasswordResultListener) {
            PasswordResultListener callbackListener = (PasswordResultListener) parentFragment;
            callbackListener.onPasswordEntered(getTargetRequestCode(), note);
        }
    }

    private class FingerprintAuthCallback implements ImageColorFlasher.FlashListener {

        @Override
        public void onFinished() {
            // Completion of the helper counts as a valid password.
            success = true;
            onPasswordValid();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels the helper made in the preceding onResume.
        fingerprintHelper.cancelAuthentication();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new helper is created on every call before authentication starts. onPause() cancels the
        // current one.
        initFingerprint();
        fingerprintHelper.startAuthentication();

        // getDialog() is used only in dialog mode.
        if (!showAsActivity) {
            // Stretch the dialog window to the full width.
            getDialog().getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.input_password_text_dialog_fragment,
                container,
                false);

        passwordEditText = view.findViewById(R.id.password_edit_text);
        passwordInputLayout = view.findViewById(R.id.password_text_input_layout);
        fingerprintImageView = view.findViewById(R.id.fingerprint_image_view);

        // The expanded hint typeface is copied from the field after the field's typeface is set,
        // so these lines must stay in this order.
        ObjectUtils.setTypefaceRecursive(passwordEditText, ObjectUtils.consolas);
        ObjectUtils.setCollapsedTypeface(passwordInputLayout, ObjectUtils.robotoBold);
        ObjectUtils.setExpandedTypeface(passwordInputLayout, passwordEditText.getTypeface());

        // Without a message the layout keeps its own hint.
        if (message != null) {
            passwordInputLayout.setHint(message);
        }

        addTextWatcher();

        // post delays the request until the field is attached, so the keyboard opens for a view
        // that is on screen.
        passwordEditText.post(() -> ObjectUtils.showKeyboard(getContext(), passwordEditText));

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readThemeColors();

        if (savedInstanceState != null) {
            // Restores success so a dialog recreated after unlocking does not report a later
            // dismissal as a failure.
            success = savedInstanceState.getBoolean("SUCCESS_KEY");
        }

        Bundle bundle = getArguments();

        password = bundle.getParcelable("INTENT_EXTRA_PASSWORD");
        message = bundle.getString("INTENT_EXTRA_MESSAGE");
        note = bundle.getParcelable("INTENT_EXTRA_NOTE");

        showAsActivity = bundle.getBoolean("INTENT_EXTRA_AS_ACTIVITY_FRAGMENT");

        setStyle(STYLE_NO_TITLE, 0);
        // Checks that the stored password is of the text type this dialog handles.
        ObjectUtils.check(password.getType() == Password.Type.Text);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("SUCCESS_KEY", success);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        if (!success) {
            Fragment parentFragment = getTargetFragment();
            if (parentFragment instanceof PasswordResultListener) {
                // Skipped while the activity is recreated for a configuration change, because the
                // dialog returns. With no recorded activity the notice is still sent.
                if (activity == null || !activity.isChangingConfigurations()) {
                    PasswordResultListener callbackListener = (PasswordResultListener) parentFragment;
                    callbackListener.onDismissedWithoutSuccess();
                }
            }
        }

        super.onDismiss(dialog);
    }
}
