/*
 * Host callbacks that MessageAdapter uses: delete and link actions keyed by message type, plus the
 * Context and MessageInfo read at bind time.
 */
package com.melsavo.wenote.message;

import android.content.Context;

import com.melsavo.wenote.staggered.StaggeredListener;

public interface MessageListener extends StaggeredListener {
    void onDeleteType(MessageInfo.Type type);
    void onLinkClicked(MessageInfo.Type type);
    Context getContext();
    MessageInfo getMessageInfo();
}
