/*
 * Asks the user to draw a stored pattern and reports success either to the host activity (activity
 * mode) or, after dismissing itself, to the target fragment. onCreate reads the newInstance
 * arguments. onCreateView inflates the layout and attaches a PatternInputListener, which compares
 * each finished pattern with password and calls onUnlockSuccess on a match. An ImageColorFlasher
 * helper is created on each resume and cancelled on pause, and its onFinished takes the same
 * success path. The success flag, kept across recreation, decides whether onDismiss tells the
 * target fragment about a dismissal without success.
 */
package com.melsavo.wenote.password;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.andrognito.patternlockview.PatternLockView;
import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.highlight.ImageColorFlasher;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.Password;

import java.util.List;

public class PatternUnlockDialogFragment extends DialogFragment {

    /**
     * Read directly by PatternInputListener, together with patternLockView and success.
     */
    Password password;
    private String message;
    private Note note;
    private boolean showAsActivity;

    /**
     * True once the pattern or the helper succeeded. onDismiss checks it, and onSaveInstanceState
     * saves it under SUCCESS_KEY.
     */
    boolean success = false;

    private ImageColorFlasher fingerprintHelper;
    /**
     * Receives completion from each helper made in initFingerprint.
     */
    private final FingerprintAuthCallback fingerprintCallback = new FingerprintAuthCallback();

    private TextView messageTextView;
    PatternLockView patternLockView;
    private ImageView fingerprintImageView;

    /**
     * Colours resolved in onCreate and handed to every new helper.
     */
    private int errorColor;
    private int successColor;

    /**
     * The context cast in onAttach, used by onDismiss to detect a configuration change.
     */
    private Activity activity;

    private void initFingerprint() {
        fingerprintHelper = ImageColorFlasher.create(
                fingerprintImageView,
                fingerprintCallback,
                successColor,
                errorColor);
    }

    @NonNull
    public static PatternUnlockDialogFragment newInstance(
            @NonNull Password password,
            @Nullable String message,
            @Nullable Note note,
            boolean showAsActivity) {

        PatternUnlockDialogFragment fragment = new PatternUnlockDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("INTENT_EXTRA_PASSWORD", password);
        bundle.putString("INTENT_EXTRA_MESSAGE", message);
        bundle.putParcelable("INTENT_EXTRA_NOTE", note);
        bundle.putBoolean("INTENT_EXTRA_AS_ACTIVITY_FRAGMENT", showAsActivity);
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    static String patternToString(@NonNull List<PatternLockView.Dot> list) {
        StringBuilder builder = new StringBuilder();
        for (PatternLockView.Dot dot : list) {
            builder.append(Integer.toString(dot.getId()));
        }
        return builder.toString();
    }

    private void setupPatternLock() {
        // Turns off haptic feedback on the pattern view and registers the listener that checks
        // each finished pattern.
        patternLockView.setTactileFeedbackEnabled(false);
        PatternInputListener listener = new PatternInputListener(this);
        patternLockView.addPatternLockListener(listener);
    }

    /**
     * Runs in onCreate, after onAttach, so getActivity() has a theme to resolve the error and
     * success colours from.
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

    /**
     * In activity mode only the host activity is told, and the dialog is not dismissed here.
     */
    final void onUnlockSuccess() {
        if (showAsActivity) {
            FragmentActivity activity = getActivity();
            if (activity instanceof PasswordResultListener) {
                PasswordResultListener callbackListener = (PasswordResultListener) activity;
                callbackListener.onPasswordEntered(getTargetRequestCode(), note);
            }

            return;
        }

        // An IllegalStateException from dismiss() is logged and reported, and the parent fragment is
        // still notified afterwards.
        try {
            // Callers set success to true first, so the onDismiss this triggers skips the failure
            // notice.
            dismiss();
        } catch (IllegalStateException exception) {
            Log.e("InputPasswordPatternDialogFragment", "", exception);
            ObjectUtils.logEvent("InputPasswordPatternDialogFragment", "success", "fatal");
        }

        Fragment parentFragment = getTargetFragment();
        if (parentFragment instanceof PasswordResultListener) {
            PasswordResultListener callbackListener = (PasswordResultListener) parentFragment;
            callbackListener.onPasswordEntered(getTargetRequestCode(), note);
        }
    }

    private class FingerprintAuthCallback implements ImageColorFlasher.FlashListener {

        @Override
        public void onFinished() {
            success = true;
            onUnlockSuccess();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Depends on the helper created in onResume, which the lifecycle runs before each onPause.
        fingerprintHelper.cancelAuthentication();
    }

    /**
     * A new helper is created on every call before authentication starts. onPause() cancels the current
     * one.
     */
    @Override
    public void onResume() {
        super.onResume();

        initFingerprint();
        fingerprintHelper.startAuthentication();
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.input_password_pattern_dialog_fragment,
                container,
                false);

        // In activity mode the root fills its parent and, if it is a LinearLayout, centres its
        // content.
        if (showAsActivity) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            view.setLayoutParams(params);

            if (view instanceof LinearLayout) {
                ((LinearLayout) view).setGravity(Gravity.CENTER);
            }
        }

        messageTextView = view.findViewById(R.id.message_text_view);
        patternLockView = view.findViewById(R.id.pattern_lock_view);
        fingerprintImageView = view.findViewById(R.id.fingerprint_image_view);

        // Without a message the text view is removed from the layout rather than left blank.
        if (message == null) {
            messageTextView.setVisibility(View.GONE);
        } else {
            messageTextView.setText(message);
            ObjectUtils.setTypefaceRecursive(messageTextView, ObjectUtils.robotoLight);
        }

        // Runs after patternLockView is found, since the listener setup uses it.
        setupPatternLock();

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

        // Arguments come from newInstance; a fragment built without them would have none here.
        Bundle bundle = getArguments();

        password = bundle.getParcelable("INTENT_EXTRA_PASSWORD");
        message = bundle.getString("INTENT_EXTRA_MESSAGE");
        note = bundle.getParcelable("INTENT_EXTRA_NOTE");

        showAsActivity = bundle.getBoolean("INTENT_EXTRA_AS_ACTIVITY_FRAGMENT");

        setStyle(STYLE_NO_TITLE, 0);
        // Checks that the stored password is of the pattern type this dialog handles.
        ObjectUtils.check(password.getType() == Password.Type.Pattern);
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
                // Skipped while the activity is being recreated for a configuration change such as
                // rotation, because the dialog comes back and the entry continues. When no
                // activity was recorded, the notice is still sent.
                if (activity == null || !activity.isChangingConfigurations()) {
                    PasswordResultListener callbackListener = (PasswordResultListener) parentFragment;
                    callbackListener.onDismissedWithoutSuccess();
                }
            }
        }

        super.onDismiss(dialog);
    }

}
