/*
 * Span that replaces a message link and, when tapped, passes its stored message type to the
 * adapter's listener.
 */
package com.melsavo.wenote.message;

import android.text.style.ClickableSpan;
import android.view.View;

class MessageTypeSpan extends ClickableSpan {
    final MessageAdapter adapter;
    final MessageInfo.Type type;

    MessageTypeSpan(MessageAdapter adapter, MessageInfo.Type type) {
        this.adapter = adapter;
        this.type = type;
    }

    @Override
    public void onClick(View widget) {
        adapter.listener.onLinkClicked(type);
    }
}
