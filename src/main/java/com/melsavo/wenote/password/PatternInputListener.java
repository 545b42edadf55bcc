/*
 * Reacts to a PatternLockView on behalf of one PatternUnlockDialogFragment and does nothing on
 * start, progress or clear. When a pattern is finished, it converts the pattern to a string and
 * compares it with the owner's password. On a mismatch the view is marked and the dialog stays
 * open.
 */
package com.melsavo.wenote.password;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.List;

class PatternInputListener implements PatternLockViewListener {

    final PatternUnlockDialogFragment owner;

    PatternInputListener(PatternUnlockDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCleared() {

    }

    @Override
    public void onProgress(List<PatternLockView.Dot> list) {

    }

    // Checks the drawn pattern against the stored password.
    @Override
    public void onComplete(List<PatternLockView.Dot> list) {
        String stringPass = PatternUnlockDialogFragment.patternToString(list);
        if (!stringPass.equals(owner.password.getPlainValue())) {
            // Wrong pattern view mode.
            owner.patternLockView.setViewMode(2);
            return;
        }

        // Must be set before onUnlockSuccess, because the dismissal it triggers runs onDismiss,
        // which would otherwise also report a failure.
        owner.success = true;
        // Correct pattern view mode.
        owner.patternLockView.setViewMode(0);
        owner.onUnlockSuccess();
    }

    @Override
    public void onStarted() {

    }
}
