/*
 * Callback that receives the position of the tab picked in the tab switch dialog.
 */
package com.melsavo.wenote.dialog;

public interface TabSelectListener {

    void onTabSelected(int index);
}
