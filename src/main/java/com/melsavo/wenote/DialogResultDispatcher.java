package com.melsavo.wenote;

/**
 * The shared reaction of a RequestDialogListener to a cancelled dialog, for listeners that have
 * nothing of their own to do then. A cancel leaves everything as it was, so it does nothing.
 */
public final class DialogResultDispatcher {

    private DialogResultDispatcher() {
    }

    public static void dispatchResult(RequestDialogListener listener, int requestCode) {
        // Nothing to undo or to confirm: the dialog was dismissed without a choice.
    }
}
