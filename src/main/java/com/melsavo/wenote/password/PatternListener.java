/*
 * Drives two-step pattern setup: a first pattern of at least 4 dots is stored as a string on the
 * fragment, a second matching drawing encrypts and saves it, and a mismatch discards the stored
 * pattern so the user starts over. fragment.patternText carries the state between callbacks: a
 * length under 4 means no first pattern is stored yet, which picks both the prompt in onStarted
 * and the branch taken in onComplete.
 */
package com.melsavo.wenote.password;

import androidx.annotation.NonNull;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.model.Password;
import com.melsavo.wenote.repository.PasswordRepository;

import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
class PatternListener implements PatternLockViewListener {

    @NonNull
    final SetupPasswordDialogFragment fragment;

    /**
     * The callbacks write this flag and the delayed callback reads it. onStarted resets it, so the delayed
     * action skips a pattern the user has already cleared.
     */
    private volatile boolean pendingReset;

    PatternListener(@NonNull SetupPasswordDialogFragment fragment) {
        this.fragment = fragment;
        this.pendingReset = false;
    }

    @Override
    public void onCleared() {
    }

    @Override
    public void onComplete(List<PatternLockView.Dot> pattern) {
        // Too-short drawings change neither the stored pattern nor the step, so the user redraws
        // at the same stage.
        if (pattern.size() < 4) {
            fragment.patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
            fragment.patternTextView.setText(R.string.connect_at_least_4_dots);
            return;
        }

        String patternText = SetupPasswordDialogFragment.dotIdsToString(pattern);
        if (fragment.patternText.length() < 4) {
            fragment.patternText = SetupPasswordDialogFragment.dotIdsToString(pattern);
            fragment.patternTextView.setText(R.string.redraw_pattern_to_confirm);
            // Example: the first pattern is accepted and the flag is set; if the user touches the
            // view again within 1000 ms, onStarted clears the flag and the delayed run leaves the
            // new drawing alone.
            pendingReset = true;
            // Clear the first drawn pattern shortly after, unless the user already cleared it.
            fragment.patternLockView.postDelayed(() -> {
                if (pendingReset) {
                    fragment.patternLockView.clearPattern();
                    pendingReset = false;
                }
            }, 1000L);
        } else if (patternText.equals(fragment.patternText)) {
            fragment.fadeOut(fragment.backImageButton);
            fragment.fadeIn(fragment.doneImageButton);
            // A blank encryption result shows an error instead of saving; either way done is set
            // and input on the view is turned off.
            String passwordText = PasswordUtils.encrypt(fragment.patternText);
            if (!ObjectUtils.isBlank(passwordText)) {
                fragment.password = new Password(Password.Type.Pattern, passwordText);
                PasswordRepository.INSTANCE.savePassword(fragment.password);
                fragment.patternTextView.setText(R.string.setup_pattern_success);
                fragment.patternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
                ObjectUtils.logEvent("SetupPasswordDialogFragment",
                        "pattern",
                        "success");
            } else {
                fragment.patternTextView.setText(R.string.unknown_error);
                fragment.patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                ObjectUtils.logEvent("SetupPasswordDialogFragment",
                        "pattern",
                        "fatal");
            }
            fragment.done = true;
            fragment.patternLockView.setInputEnabled(false);
        } else {
            fragment.patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
            fragment.patternTextView.setText(R.string.not_match_with_previous_pattern);
            // Emptying the stored pattern sends both onComplete and onStarted back to the
            // first-pattern step.
            fragment.patternText = "";
        }
    }

    @Override
    public void onStarted() {
        // Starting a new drawing cancels any pending clear of the previous one.
        pendingReset = false;
        if (fragment.patternText.length() < 4) {
            fragment.patternTextView.setText(R.string.choose_your_pattern);
        } else {
            fragment.patternTextView.setText(R.string.redraw_pattern_to_confirm);
        }
    }

    @Override
    public void onProgress(List<PatternLockView.Dot> pattern) {
        fragment.patternTextView.setText(R.string.release_finger_when_done);
    }

}
