/*
 * Receives the confirmed delete; a null selection means the whole trash.
 */
package com.melsavo.wenote.trash;

import com.melsavo.wenote.SparseBooleanArrayParcelable;

public interface EmptyTrashListener {
    void onEmptyTrashConfirmed(SparseBooleanArrayParcelable selectedPositionInSectionItems);
}
