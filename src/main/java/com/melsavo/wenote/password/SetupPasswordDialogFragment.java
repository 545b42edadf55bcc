/*
 * A dialog that lets the user pick a lock type, then set up a PIN, pattern or text password. The
 * PIN flow encrypts the PIN and saves it. A ViewAnimator holds the type list at child 0 and the
 * PIN, pattern and text pages at 1, 2 and 3. showPasswordType slides forward, and the back button
 * slides back and clears all entry state. The PIN page keeps four digit slots and a confirmation
 * string and moves through the PinState values. On a match it stores the PIN, encrypted by
 * PasswordUtils.encrypt, through PasswordRepository. Several helper objects are constructed with
 * this fragment: the type adapter, text watchers, pattern listener and hint runnables. On dismiss,
 * a target fragment that implements PasswordResultListener is told whether a password was set.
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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import com.andrognito.patternlockview.PatternLockView;
import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;
import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.model.Note;
import com.melsavo.wenote.model.Password;
import com.melsavo.wenote.repository.PasswordRepository;

import java.util.Arrays;
import java.util.List;

public class SetupPasswordDialogFragment extends DialogFragment
{
    /**
     * Not stored: getPinState derives it each time from pinDigits and pinConfirmation.
     */
    enum PinState
    {
        ConfirmSuccess,
        ConfirmFail,
        ConfirmRequired,
        InProgress
    }

    private ViewAnimator viewAnimator;
    private RecyclerView recyclerView;
    ImageButton backImageButton;
    ImageButton doneImageButton;
    PatternLockView patternLockView;
    private TextView pincodeTextView;
    TextView patternTextView;
    private TextView pincodeDisplayTextView;
    private ViewGroup pincodeLayout;
    EditText passwordEditText;
    EditText confirmPasswordEditText;
    TextInputLayout passwordInputLayout;
    TextInputLayout confirmPasswordInputLayout;

    private Note note;
    private SectionedRecyclerViewAdapter adapter;
    private PasswordTypeAdapter typeSelectListener;
    private Activity activity;

    private Animation slideInRightAnimation;
    private Animation slideOutLeftAnimation;
    private Animation slideInLeftAnimation;
    private Animation slideOutRightAnimation;
    private int animationDuration;

    int accentColor;
    int alertColor;
    int successColor;

    final Runnable clearPinRunnable = new MinLengthHintRunnable(this);
    final Runnable hidePinRunnable = new MismatchHintRunnable(this);

    /**
     * Empty until the first four digits are entered. It then holds them while pinDigits is reused
     * for the re-entry.
     */
    private String pinConfirmation = "";
    /**
     * Four slots, where (char)0 marks an empty slot and a digit character a filled one. Digit taps
     * fill the first empty slot.
     */
    private final char[] pinDigits = new char[4];
    String patternText = "";

    /**
     * Set when the PIN flow ends, on success or on encryption failure. It is saved across
     * recreation so that a recreated dialog dismisses itself.
     */
    boolean done = false;

    /**
     * Set by the PIN flow only after a successful save. onDismiss checks it to choose between
     * onPasswordEntered and onDismissedWithoutSuccess.
     */
    Password password = null;

    final String getConfirmPasswordText()
    {
        return confirmPasswordEditText.getText().toString();
    }

    public static SetupPasswordDialogFragment newInstance(Note note)
    {
        SetupPasswordDialogFragment fragment = new SetupPasswordDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("INTENT_EXTRA_NOTE", note);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The checks run in order: any empty slot means InProgress, four digits with a confirmation
     * shorter than 4 means a first entry, otherwise the two are compared. Example: digits 1,2,3,4
     * with pinConfirmation "" give ConfirmRequired, with "1234" ConfirmSuccess, and with "1235"
     * ConfirmFail.
     */
    private PinState getPinState()
    {
        for (char c: pinDigits)
        {
            if (Character.isDigit(c) == false)
                return PinState.InProgress;
        }

        if (pinConfirmation.length() < 4)
            return PinState.ConfirmRequired;

        if (new String(pinDigits).equals(pinConfirmation))
            return PinState.ConfirmSuccess;
        else
            return PinState.ConfirmFail;
    }

    /**
     * Called after each digit tap. Nothing happens until all four slots hold digits.
     */
    private void updatePinState()
    {
        PinState pinState = getPinState();
        if (pinState == PinState.InProgress)
            return;

        if (pinState == PinState.ConfirmRequired)
        {
            pincodeTextView.setText(R.string.reenter_pin_to_confirm);
            // Copies the first entry before the slots are cleared for re-entry. Swapping these two
            // lines would store an empty confirmation.
            pinConfirmation = new String(pinDigits);
            Arrays.fill(pinDigits, (char)0);
            // The display refresh waits one second, so the fourth digit stays visible briefly
            // before the cleared slots show as dashes.
            pincodeLayout.postDelayed(this::updatePinDisplay, 1000);
            return;
        }

        if (pinState == PinState.ConfirmSuccess)
        {
            fadeOut(backImageButton);
            fadeIn(doneImageButton);
            // pinDigits still holds the confirmed digits and is not cleared afterwards.
            // getPinState keeps returning ConfirmSuccess, so every later key tap is ignored.
            String encrypted = PasswordUtils.encrypt(new String(pinDigits));
            // encrypt returns null on failure, so a blank result is an error: no Password is
            // created or saved, and password stays null.
            if (ObjectUtils.isBlank(encrypted) == false)
            {
                password = new Password(Password.Type.Pin, encrypted);
                PasswordRepository.INSTANCE.savePassword(password);
                pincodeTextView.setText(R.string.setup_pin_success);
                pincodeDisplayTextView.setTextColor(successColor);
                ObjectUtils.logEvent("SetupPasswordDialogFragment", "pin", "success");
            }
            else
            {
                pincodeTextView.setText(R.string.unknown_error);
                pincodeDisplayTextView.setTextColor(alertColor);
                pincodeDisplayTextView.startAnimation(AnimationUtils.loadAnimation(
                    getContext(),
                    R.anim.shake_error));
                ObjectUtils.logEvent("SetupPasswordDialogFragment", "pin", "fatal");
            }

            // done is set on both branches, so a failed encryption also ends the flow.
            done = true;
            return;
        }

        // Slots and confirmation are left as they are here. The next digit or backspace tap resets
        // them and starts over.
        if (pinState == PinState.ConfirmFail)
        {
            pincodeTextView.setText(R.string.not_match_with_previous_pin);
            pincodeDisplayTextView.setTextColor(alertColor);
            pincodeDisplayTextView.startAnimation(AnimationUtils.loadAnimation(
                getContext(),
                R.anim.shake_error));
            return;
        }
    }

    /**
     * Joins dot ids with no separator. For example, dots with ids 0, 4 and 8 give "048".
     */
    static String dotIdsToString(List<PatternLockView.Dot> dots)
    {
        StringBuilder builder = new StringBuilder();
        for (PatternLockView.Dot dot: dots)
        {
            builder.append(Integer.toString(dot.getId()));
        }

        return builder.toString();
    }

    /**
     * Called from onCreate, before any view exists. One TypedValue is reused, so each color is
     * read out right after its resolveAttribute call, before the next call overwrites it.
     */
    private void initResources()
    {
        Activity activity = getActivity();

        slideInRightAnimation = AnimationUtils.loadAnimation(
            activity,
            R.anim.slide_in_right_fast);

        slideOutLeftAnimation = AnimationUtils.loadAnimation(
            activity,
            R.anim.slide_out_left_slow);

        slideInLeftAnimation = AnimationUtils.loadAnimation(
            activity,
            R.anim.slide_in_left_fast);

        slideOutRightAnimation = AnimationUtils.loadAnimation(
            activity,
            R.anim.slide_out_right_slow);

        animationDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = activity.getTheme();

        theme.resolveAttribute(R.attr.alertTextViewColor, typedValue, true);
        alertColor = typedValue.data;

        theme.resolveAttribute(R.attr.successTextViewColor, typedValue, true);
        successColor = typedValue.data;

        theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
        accentColor = typedValue.data;
    }

    /**
     * Depth-first search that returns the first CheckableImageButton in the tree, or null.
     * showPasswordType uses it to find the button inside the confirm field's TextInputLayout.
     */
    private CheckableImageButton findCheckableImageButton(View view)
    {
        if (view instanceof CheckableImageButton)
        {
            return (CheckableImageButton)view;
        }

        if (view instanceof ViewGroup)
        {
            ViewGroup viewGroup = (ViewGroup)view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; ++i)
            {
                View child = viewGroup.getChildAt(i);
                CheckableImageButton result = findCheckableImageButton(child);
                if (result != null)
                    return result;
            }
        }

        return null;
    }

    private void addTextWatchers()
    {
        passwordEditText.addTextChangedListener(new PasswordTextWatcher(this));
        confirmPasswordEditText.addTextChangedListener(new ConfirmTextWatcher(this));
    }

    private void setupPatternView()
    {
        patternLockView.setTactileFeedbackEnabled(false);
        patternLockView.addPatternLockListener(new PatternListener(this));
    }

    void fadeIn(View view)
    {
        Animation fadeInAnime = new AlphaAnimation(0, 1);
        fadeInAnime.setDuration(animationDuration);
        fadeInAnime.setAnimationListener(new ShowAnimationListener(this, view));
        view.startAnimation(fadeInAnime);
    }

    void fadeOut(View view)
    {
        Animation fadeOutAnime = new AlphaAnimation(1, 0);
        fadeOutAnime.setDuration(animationDuration);
        fadeOutAnime.setAnimationListener(new HideAnimationListener(this, view));
        view.startAnimation(fadeOutAnime);
    }

    /**
     * Walks the keypad layout recursively. Each Button becomes a digit key that enters the first
     * character of its label, and each ImageButton becomes backspace. On API 23 and up, ripple
     * backgrounds get a 28dp radius.
     */
    private void setupPinButtons(View view)
    {
        if (view instanceof ViewGroup)
        {
            ViewGroup viewGroup = (ViewGroup)view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; ++i)
            {
                View child = viewGroup.getChildAt(i);
                setupPinButtons(child);

                if (child instanceof Button)
                {
                    Button button = (Button)child;
                    ObjectUtils.setTypefaceRecursive(button, ObjectUtils.robotoMedium);

                    if (Build.VERSION.SDK_INT >= 23)
                    {
                        Drawable drawable = button.getBackground();
                        if (drawable instanceof RippleDrawable)
                            ((RippleDrawable)drawable).setRadius(ObjectUtils.dpToPixelsInt(28.0f));
                    }

                    // Digit key: append the digit to the first empty slot.
                    button.setOnClickListener((View v) ->
                    {
                        PinState pinState = getPinState();
                        if (pinState == PinState.ConfirmSuccess)
                            return;

                        // After a mismatch, the next tap clears both entries and then goes on to
                        // apply itself as the first digit of a new PIN.
                        if (pinState == PinState.ConfirmFail)
                        {
                            pinConfirmation = "";
                            Arrays.fill(pinDigits, (char)0);
                            updatePinDisplay();
                            pincodeTextView.setText(R.string.choose_your_pin);
                        }

                        // Finds the first empty slot. If all four are filled, digitIndex ends at 4
                        // and the tap is ignored.
                        int digitIndex = 0;
                        for (; digitIndex < pinDigits.length; ++digitIndex)
                        {
                            if (Character.isDigit(pinDigits[digitIndex]) == false)
                                break;
                        }

                        if (digitIndex < pinDigits.length && pinDigits[digitIndex] == (char)0)
                        {
                            pinDigits[digitIndex] = button.getText().charAt(0);
                            updatePinDisplay();
                            // The display is refreshed first so the new digit is drawn before any
                            // state change rewrites the prompt.
                            updatePinState();
                        }
                    });
                    continue;
                }

                if (child instanceof ImageButton)
                {
                    ImageButton button = (ImageButton)child;

                    if (Build.VERSION.SDK_INT >= 23)
                    {
                        Drawable drawable = button.getBackground();
                        if (drawable instanceof RippleDrawable)
                            ((RippleDrawable)drawable).setRadius(ObjectUtils.dpToPixelsInt(28.0f));
                    }

                    // Backspace key: clear the last entered digit.
                    button.setOnClickListener((View v) ->
                    {
                        PinState pinState = getPinState();
                        if (pinState == PinState.ConfirmSuccess)
                            return;

                        if (pinState == PinState.ConfirmFail)
                        {
                            pinConfirmation = "";
                            Arrays.fill(pinDigits, (char)0);
                            updatePinDisplay();
                            pincodeTextView.setText(R.string.choose_your_pin);
                        }

                        // Scans from the right for the last filled slot. With all slots empty it
                        // ends at -1 and nothing changes. Backspace never touches pinConfirmation,
                        // so during re-entry it only edits the second entry.
                        int digitIndex = pinDigits.length - 1;
                        for (; digitIndex >= 0; --digitIndex)
                        {
                            if (Character.isDigit(pinDigits[digitIndex]))
                                break;
                        }

                        if (digitIndex >= 0)
                        {
                            pinDigits[digitIndex] = (char)0;
                            updatePinDisplay();
                        }
                    });
                    continue;
                }
            }
        }
    }

    /**
     * Both sides are trimmed, since getPasswordText trims as well, so leading or trailing spaces
     * never cause a mismatch.
     */
    final boolean passwordsMatch()
    {
        return getConfirmPasswordText().trim().equals(getPasswordText());
    }

    final String getPasswordText()
    {
        return passwordEditText.getText().toString().trim();
    }

    /**
     * Length is counted after trimming: "  abc " has 3 characters and fails the 4-character
     * minimum.
     */
    final boolean isPasswordLongEnough()
    {
        return getPasswordText().length() >= 4;
    }

    /**
     * Shows each slot as its digit or a dash, separated by spaces; for example, slots '1','2',0,0
     * render as "1 2 - -". It also resets the color to accent and stops any shake, undoing the
     * error styling.
     */
    private void updatePinDisplay()
    {
        StringBuilder builder = new StringBuilder();
        int lastIndex = pinDigits.length - 1;
        for (int i = 0, end = pinDigits.length; i < end; ++i)
        {
            char c = pinDigits[i];
            if (Character.isDigit(c))
                builder.append(c);
            else
                builder.append('-');

            if (i != lastIndex)
                builder.append(" ");
        }

        pincodeDisplayTextView.setTextColor(accentColor);
        pincodeDisplayTextView.clearAnimation();
        pincodeDisplayTextView.setText(builder);
    }

    //region Override Fragment Methods

    @Override
    public void onResume()
    {
        super.onResume();

        // Applied on every resume, so the dialog spans the full width and its height wraps its
        // content.
        Window window = getDialog().getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState)
    {
        View fragmentView = inflater.inflate(
            R.layout.setup_password_dialog_fragment,
            container,
            false);

        viewAnimator = fragmentView.findViewById(R.id.view_animator);
        recyclerView = fragmentView.findViewById(R.id.recycler_view);
        backImageButton = fragmentView.findViewById(R.id.back_image_button);
        doneImageButton = fragmentView.findViewById(R.id.done_image_button);
        patternLockView = fragmentView.findViewById(R.id.pattern_lock_view);
        pincodeTextView = fragmentView.findViewById(R.id.setup_password_pincode_text_view);
        patternTextView = fragmentView.findViewById(R.id.setup_password_pattern_text_view);
        pincodeDisplayTextView = fragmentView.findViewById(R.id.pincode_display_text_view);
        pincodeLayout = fragmentView.findViewById(R.id.setup_password_pincode);
        passwordEditText = fragmentView.findViewById(R.id.password_edit_text);
        confirmPasswordEditText = fragmentView.findViewById(R.id.confirm_password_edit_text);
        passwordInputLayout = fragmentView.findViewById(R.id.password_text_input_layout);
        confirmPasswordInputLayout = fragmentView.findViewById(R.id.confirm_password_text_input_layout);

        ObjectUtils.setTypefaceRecursive(pincodeTextView, ObjectUtils.robotoLight);
        ObjectUtils.setTypefaceRecursive(patternTextView, ObjectUtils.robotoLight);
        ObjectUtils.setTypefaceRecursive(pincodeDisplayTextView, ObjectUtils.robotoMonoRegular);
        ObjectUtils.setTypefaceRecursive(passwordEditText, ObjectUtils.consolas);
        ObjectUtils.setTypefaceRecursive(confirmPasswordEditText, ObjectUtils.consolas);

        ObjectUtils.setCollapsedTypeface(
            passwordInputLayout,
            ObjectUtils.robotoBold);

        ObjectUtils.setCollapsedTypeface(
            confirmPasswordInputLayout,
            ObjectUtils.robotoBold);

        ObjectUtils.setExpandedTypeface(
            passwordInputLayout,
            passwordEditText.getTypeface());

        ObjectUtils.setExpandedTypeface(
            confirmPasswordInputLayout,
            confirmPasswordEditText.getTypeface());

        // The type list is a single section, and it is constructed with this fragment.
        adapter = new SectionedRecyclerViewAdapter();
        typeSelectListener = new PasswordTypeAdapter(this);
        adapter.addSection(typeSelectListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Both navigation buttons start hidden, and fadeIn and fadeOut reveal or hide them as
        // pages change.
        backImageButton.setVisibility(View.INVISIBLE);
        doneImageButton.setVisibility(View.INVISIBLE);

        backImageButton.setOnClickListener(view ->
        {
            // From the pattern (2) or text (3) page it goes straight back to the list (0). From
            // the PIN page (1) it steps back one, which is also 0. On page 0 nothing moves, but
            // the reset below still runs.
            int displayedChild = viewAnimator.getDisplayedChild();

            if (displayedChild > 0)
            {
                ObjectUtils.hideKeyboardFor(this);

                if (displayedChild == 2 || displayedChild == 3)
                    displayedChild = 0;
                else
                    --displayedChild;

                viewAnimator.setInAnimation(slideInLeftAnimation);
                viewAnimator.setOutAnimation(slideOutRightAnimation);
                viewAnimator.setDisplayedChild(displayedChild);

                if (displayedChild == 0)
                    fadeOut(backImageButton);
            }

            // Clears PIN, pattern and text entry no matter which page was left, so choosing a type
            // again starts fresh.
            pinConfirmation = "";
            Arrays.fill(pinDigits, (char)0);
            updatePinDisplay();
            pincodeTextView.setText(R.string.choose_your_pin);
            patternText = "";
            patternTextView.setText(R.string.choose_your_pattern);
            patternLockView.clearPattern();
            passwordEditText.setText(null);
            confirmPasswordEditText.setText(null);
            passwordInputLayout.setHint(getString(R.string.choose_your_password));
            confirmPasswordInputLayout.setHint(getString(R.string.reenter_password_to_confirm));
            ObjectUtils.setFocusedTextColor(passwordInputLayout, accentColor);
            ObjectUtils.setFocusedTextColor(confirmPasswordInputLayout, accentColor);
        });

        // dismiss leads to onDismiss, which reports the outcome to the target fragment.
        doneImageButton.setOnClickListener(view -> dismiss());
        setupPinButtons(pincodeLayout);
        // Draws the empty slots as "- - - -" before any key is pressed.
        updatePinDisplay();
        setupPatternView();
        addTextWatchers();
        return fragmentView;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Kept for onDismiss, which checks isChangingConfigurations.
        activity = (Activity)context;
    }

    //endregion

    //region Public Methods

    public void showPasswordType(Password.Type type)
    {
        // Slides forward to the page for the type: Pin goes to 1, Pattern to 2, Text to 3.
        viewAnimator.setInAnimation(slideInRightAnimation);
        viewAnimator.setOutAnimation(slideOutLeftAnimation);
        if (type == Password.Type.Pin)
            viewAnimator.setDisplayedChild(1);
        else if (type == Password.Type.Pattern)
            viewAnimator.setDisplayedChild(2);
        else if (type == Password.Type.Text)
        {
            viewAnimator.setDisplayedChild(3);
            ObjectUtils.showKeyboard(getContext(), passwordEditText);

            // If the confirm field has a transformation method, the first CheckableImageButton
            // inside its layout is clicked. If none is found, nothing happens.
            if (confirmPasswordEditText.getTransformationMethod() != null)
            {
                CheckableImageButton checkableImageButton = findCheckableImageButton(confirmPasswordInputLayout);
                if (checkableImageButton != null)
                    checkableImageButton.performClick();
            }
        }
        else
        {
            ObjectUtils.check(false);
        }

        // The back button fades in for every type, including one that matched no branch.
        fadeIn(backImageButton);
    }

    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // After recreation, done and password are restored. A flow that was already done dismisses
        // at once, and onDismiss then reports from the restored password.
        if (savedInstanceState != null)
        {
            done = savedInstanceState.getBoolean("DONE_KEY");
            password = savedInstanceState.getParcelable("PASSWORD_KEY");
            if (done)
                dismiss();
        }

        Bundle args = getArguments();

        // getArguments is only set by newInstance. A fragment created any other way has null
        // arguments and throws here.
        note = args.getParcelable("INTENT_EXTRA_NOTE");

        // Dialog style without a title.
        int style = 1;
        // A theme of 0 lets setStyle pick the default theme for the style.
        int theme = 0;
        setStyle(style, theme);

        // Runs in onCreate, so the animations and colors are loaded before onCreateView binds
        // listeners that use them.
        initResources();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putBoolean("DONE_KEY", done);
        outState.putParcelable("PASSWORD_KEY", password);
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // A request code of 0 or less means no result is wanted, so no listener is called.
        int requestCode = getTargetRequestCode();
        if (requestCode <= 0)
        {
            super.onDismiss(dialog);
            return;
        }

        if (password != null)
        {
            Fragment listener = getTargetFragment();
            if (listener != null && listener instanceof PasswordResultListener)
                ((PasswordResultListener)listener).onPasswordEntered(
                    requestCode,
                    note);
        }
        else
        {
            Fragment listener = getTargetFragment();
            if (listener != null && listener instanceof PasswordResultListener)
            {
                // No failure is reported while the activity is only being recreated for a
                // configuration change. If activity is null, the failure is still reported.
                if (activity == null || activity.isChangingConfigurations() == false)
                    ((PasswordResultListener)listener).onDismissedWithoutSuccess();
            }
        }

        super.onDismiss(dialog);
    }
}
