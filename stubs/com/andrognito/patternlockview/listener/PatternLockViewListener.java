// Stand-in for the PatternLockView library (com.andrognito.patternlockview), written for this project
// from the way its code calls it.
package com.andrognito.patternlockview.listener;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

/** Callbacks of one pattern drawing: started, each new dot, finger lifted, pattern cleared. */
public interface PatternLockViewListener {
    void onStarted();

    void onProgress(List<PatternLockView.Dot> progressPattern);

    void onComplete(List<PatternLockView.Dot> pattern);

    void onCleared();
}
