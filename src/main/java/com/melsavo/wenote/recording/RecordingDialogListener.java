package com.melsavo.wenote.recording;

/**
 * Target-fragment callback, called from cleanUp when an active recording ends.
 */
public interface RecordingDialogListener {
    void onStopRequested();
}
