package com.melsavo.wenote.billing;

/**
 * Runs when the selected row's description has finished expanding, and scrolls the dialog so the
 * selected row is in view.
 */
class RowTouchListener
        implements Runnable {
    final ShopDialogFragment owner;

    RowTouchListener(ShopDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.scrollSelectedRowIntoView();
    }
}
