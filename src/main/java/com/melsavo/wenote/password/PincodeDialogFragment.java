/*
 * Asks for a four-digit PIN on a custom keypad and reports success either to the host activity or,
 * after dismissing itself, to the target fragment. The entered digits live in confirmPinDisplay,
 * where char 0 marks an empty slot. bindKeypad makes every Button a digit key and every
 * ImageButton a backspace, refreshPinDisplay renders the array, and getPinState classifies it.
 * When all four slots hold digits, updateDisplayForState either confirms and calls onPinConfirmed,
 * or colours and shakes the display. An ImageColorFlasher helper, made on each resume, offers the
 * same success path. The saved success flag decides whether onDismiss reports a dismissal without
 * success.
 */
package com.melsavo.wenote.password;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.highlight.ImageColorFlasher;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.Password;

import java.util.Arrays;

public class PincodeDialogFragment extends DialogFragment {

    /**
     * Result of getPinState: InProgress while any slot lacks a digit, otherwise whether the four
     * digits match the password.
     */
    enum PincodeState {
        ConfirmSuccess,
        ConfirmFail,
        InProgress,
    }

    private Password password;

    private String message;

    private Note note;

    /**
     * Set before any success callback so onDismiss skips the failure notice. Saved under
     * SUCCESS_KEY.
     */
    private boolean success = false;
    private boolean showAsActivity;

    private ImageColorFlasher fingerprintHelper;
    private final FingerprintAuthCallback fingerprintCallback = new FingerprintAuthCallback();

    /**
     * Entered digits in order, with (char) 0 for an empty slot. The array is not saved in instance
     * state, so a recreated dialog starts with "- - - -".
     */
    private final char confirmPinDisplay[] = new char[4];

    private ImageView fingerprintImageView;

    private int errorColor;
    private int successColor;
    /**
     * Neutral colour that refreshPinDisplay restores after the success or error colour.
     */
    private int accentColor;

    private TextView messageTextView;
    private TextView confirmPinDisplayTextView;

    /**
     * The context cast in onAttach, checked in onDismiss for a configuration change.
     */
    private Activity activity;

    private class FingerprintAuthCallback implements ImageColorFlasher.FlashListener {

        @Override
        public void onFinished() {
            // Completion of the helper counts as a correct PIN.
            success = true;
            onPinConfirmed();
        }
    }

    /**
     * Called only right after a digit is added, so a fourth digit immediately either confirms or
     * marks the entry wrong.
     */
    private void updateDisplayForState() {
        PincodeState state = getPinState();

        if (state == PincodeState.InProgress) {
            return;
        }

        if (state == PincodeState.ConfirmSuccess) {
            success = true;
            confirmPinDisplayTextView.setTextColor(successColor);
            onPinConfirmed();
            return;
        }

        if (state == PincodeState.ConfirmFail) {
            confirmPinDisplayTextView.setTextColor(errorColor);

            // The shake and the error colour stay until the next key press calls
            // refreshPinDisplay, which resets both.
            Animation shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shake_error);
            confirmPinDisplayTextView.startAnimation(shakeAnimation);
            return;
        }
    }

    @NonNull
    public static PincodeDialogFragment newInstance(
            @NonNull Password password,
            @Nullable String message,
            @Nullable Note note,
            boolean showAsActivity) {

        PincodeDialogFragment fragment = new PincodeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("INTENT_EXTRA_PASSWORD", password);
        bundle.putString("INTENT_EXTRA_MESSAGE", message);
        bundle.putParcelable("INTENT_EXTRA_NOTE", note);
        bundle.putBoolean("INTENT_EXTRA_AS_ACTIVITY_FRAGMENT", showAsActivity);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Any slot that is not a digit, including char 0, means the entry is unfinished: {'1','2',0,0}
     * gives InProgress.
     */
    private PincodeState getPinState() {
        for (char ch : confirmPinDisplay) {
            if (!Character.isDigit(ch)) {
                return PincodeState.InProgress;
            }
        }

        // {'0','4','2','7'} becomes "0427" and is compared with the password's plain value.
        String stringPassword = String.valueOf(confirmPinDisplay);
        if (stringPassword.equals(password.getPlainValue())) {
            return PincodeState.ConfirmSuccess;
        }

        return PincodeState.ConfirmFail;
    }

    private void initFingerprint() {
        fingerprintHelper = ImageColorFlasher.create(
                fingerprintImageView,
                fingerprintCallback,
                successColor,
                errorColor);
    }

    /**
     * Walks the view tree depth-first and wires every Button and ImageButton found at any depth. A
     * view that is not a ViewGroup ends the recursion.
     */
    private void bindKeypad(View view) {
        if (!(view instanceof ViewGroup)) {
            return;
        }

        ViewGroup vg = (ViewGroup) view;

        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            bindKeypad(child);

            if (child instanceof Button) {
                Button button = (Button) child;
                ObjectUtils.setTypefaceRecursive(button, ObjectUtils.robotoMedium);

                // RippleDrawable.setRadius exists from API 23, so older devices keep the default
                // ripple size.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Drawable holoRed = button.getBackground();
                    if (holoRed instanceof RippleDrawable) {
                        RippleDrawable rd = (RippleDrawable) holoRed;
                        rd.setRadius(ObjectUtils.dpToPixelsInt(28.0F));
                    }
                }

                button.setOnClickListener(v -> {
                    PincodeState state = getPinState();

                    // Once confirmed, further key presses are ignored.
                    if (state == PincodeState.ConfirmSuccess) {
                        return;
                    }

                    // After a wrong PIN, the first key clears the entry. For example, after "1235"
                    // fails, pressing 7 leaves "7 - - -".
                    if (state == PincodeState.ConfirmFail) {
                        Arrays.fill(confirmPinDisplay, (char) 0);
                        refreshPinDisplay();
                    }

                    // Finds the first slot without a digit. It ends at 4 when every slot holds a
                    // digit.
                    int emptyLocation = 0;
                    for (; emptyLocation < confirmPinDisplay.length; ++emptyLocation) {
                        if (!Character.isDigit(confirmPinDisplay[emptyLocation])) {
                            break;
                        }
                    }

                    // Only a truly empty slot, one that holds char 0, is filled.
                    if (    emptyLocation < confirmPinDisplay.length &&
                            confirmPinDisplay[emptyLocation] == (char) 0) {
                        // The key's first text character is stored. Pressing 3 on "1 2 - -" stores
                        // '3' in slot 2.
                        confirmPinDisplay[emptyLocation] = button.getText().charAt(0);
                        refreshPinDisplay();
                        // Runs after refreshPinDisplay, because the refresh resets the colour to
                        // the accent colour and would otherwise overwrite the success or error
                        // colour.
                        updateDisplayForState();
                    }
                });
            } else if (child instanceof ImageButton) {
                ImageButton button = (ImageButton) child;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Drawable holoRed = button.getBackground();
                    if (holoRed instanceof RippleDrawable) {
                        RippleDrawable rd = (RippleDrawable) holoRed;
                        rd.setRadius(ObjectUtils.dpToPixelsInt(28.0F));
                    }
                }

                button.setOnClickListener(v -> {
                    PincodeState state = getPinState();

                    // Backspace is ignored once confirmed. After a failed entry it clears every
                    // slot, so nothing is left to remove.
                    if (state == PincodeState.ConfirmSuccess) {
                        return;
                    }

                    if (state == PincodeState.ConfirmFail) {
                        Arrays.fill(confirmPinDisplay, (char) 0);
                        refreshPinDisplay();
                    }

                    // Finds the last slot holding a digit, or -1 when the entry is empty.
                    int filledLocation = confirmPinDisplay.length - 1;
                    for (; filledLocation >= 0; --filledLocation) {
                        if (Character.isDigit(confirmPinDisplay[filledLocation])) {
                            break;
                        }
                    }

                    // On "1 2 - -" this empties slot 1 and shows "1 - - -". On an empty entry
                    // nothing changes.
                    if (filledLocation >= 0) {
                        confirmPinDisplay[filledLocation] = (char) 0;
                        refreshPinDisplay();
                    }
                });
            }
        }
    }

    /**
     * Runs in onCreate, after onAttach, so getActivity() supplies the theme for the error, success
     * and accent colours.
     */
    private void readThemeColors() {
        Activity activity = getActivity();
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = activity.getTheme();

        theme.resolveAttribute(R.attr.alertTextViewColor, typedValue, true);
        errorColor = typedValue.data;
        theme.resolveAttribute(R.attr.successTextViewColor, typedValue, true);
        successColor = typedValue.data;
        theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
        accentColor = typedValue.data;
    }

    private void onPinConfirmed() {
        // In activity mode only the host activity is told, and the dialog stays up.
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
            // success was already set, so the onDismiss this triggers does not report a failure.
            dismiss();
        } catch (IllegalStateException exception) {
            Log.e("InputPasswordPincodeDialogFragment", "", exception);
            ObjectUtils.logEvent("InputPasswordPincodeDialogFragment", "success", "fatal");
        }

        Fragment parentFragment = getTargetFragment();
        if (parentFragment instanceof PasswordResultListener) {
            PasswordResultListener callbackListener = (PasswordResultListener) parentFragment;
            callbackListener.onPasswordEntered(getTargetRequestCode(), note);
        }
    }

    /**
     * Renders slots as digits or '-' separated by single spaces, so {'4','2',0,0} shows "4 2 - -".
     */
    private void refreshPinDisplay() {
        int lastLocation = confirmPinDisplay.length - 1;

        StringBuilder builder = new StringBuilder();
        for (int location = 0; location < confirmPinDisplay.length; ++location) {
            char c = confirmPinDisplay[location];
            if (Character.isDigit(c)) {
                builder.append(c);
            } else {
                builder.append('-');
            }

            if (location != lastLocation) {
                builder.append(" ");
            }
        }

        // Resets the colour and stops any shake, so a fresh entry drops the previous error look.
        confirmPinDisplayTextView.setTextColor(accentColor);
        confirmPinDisplayTextView.clearAnimation();
        confirmPinDisplayTextView.setText(builder);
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
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.input_password_pincode_dialog_fragment,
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
        confirmPinDisplayTextView = view.findViewById(R.id.pincode_display_text_view);
        fingerprintImageView = view.findViewById(R.id.fingerprint_image_view);

        ObjectUtils.setTypefaceRecursive(confirmPinDisplayTextView, ObjectUtils.robotoMonoRegular);

        // Without a message the text view is removed from the layout.
        if (message == null) {
            messageTextView.setVisibility(View.GONE);
        } else {
            messageTextView.setText(message);
            ObjectUtils.setTypefaceRecursive(messageTextView, ObjectUtils.robotoLight);
        }

        // Keys are wired before the first refresh, which shows all four slots as dashes.
        bindKeypad(view);
        refreshPinDisplay();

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
            // Restores success so a dialog recreated after confirmation does not report a later
            // dismissal as a failure.
            success = savedInstanceState.getBoolean("SUCCESS_KEY");
        }

        Bundle bundle = getArguments();

        password = bundle.getParcelable("INTENT_EXTRA_PASSWORD");
        message = bundle.getString("INTENT_EXTRA_MESSAGE");
        note = bundle.getParcelable("INTENT_EXTRA_NOTE");

        showAsActivity = bundle.getBoolean("INTENT_EXTRA_AS_ACTIVITY_FRAGMENT");

        setStyle(STYLE_NO_TITLE, 0);
        // Checks that the stored password is of the PIN type this dialog handles.
        ObjectUtils.check(password.getType() == Password.Type.Pin);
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
                // dialog will come back. With no recorded activity the notice is still sent.
                if (activity == null || !activity.isChangingConfigurations()) {
                    PasswordResultListener callbackListener = (PasswordResultListener) parentFragment;
                    callbackListener.onDismissedWithoutSuccess();
                }
            }
        }

        super.onDismiss(dialog);
    }
}
