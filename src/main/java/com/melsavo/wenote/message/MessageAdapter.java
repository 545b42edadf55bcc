/*
 * Single-item section with no header, for a sectioned RecyclerView, that shows one message.
 * Binding fetches the MessageInfo and Context from the listener and parses the message's HTML
 * string resource. It then swaps every URL span for a MessageTypeSpan, so a tap calls
 * listener.onLinkClicked with the message type instead of opening a URL. The holder's layout
 * field, together with the two pre-draw listeners, keeps the item full-width whenever the grid is
 * staggered.
 */
package com.melsavo.wenote.message;

import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import com.milo.postNotes.R;
import com.melsavo.wenote.Layout;
import com.melsavo.wenote.LayoutType;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.WeNoteOptions;

public class MessageAdapter extends StatelessSection {

    /**
     * Shared with the pre-draw listeners and MessageTypeSpan, which reach the host through this
     * field.
     */
    final MessageListener listener;
    final LayoutType layoutType;

    /**
     * Only an item layout is given, so the section has no header row.
     */
    private static final SectionParameters NoHeader =
            SectionParameters.builder()
                    .itemResourceId(R.layout.message_item_section)
                    .build();

    public MessageAdapter(MessageListener listener, LayoutType layoutType) {
        super(NoHeader);

        this.listener = listener;
        this.layoutType = layoutType;
    }

    // Replaces a URL span with a span that reports the message type on click.
    private void replaceUrlSpan(SpannableStringBuilder ssb, URLSpan uRLSpan, MessageInfo.Type type) {
        int start = ssb.getSpanStart(uRLSpan);
        int end = ssb.getSpanEnd(uRLSpan);
        // The new span keeps the link's exact range and flags, and the URL span is removed
        // afterwards, so only the type span stays on that text.
        int flags = ssb.getSpanFlags(uRLSpan);
        ClickableSpan myActivityLauncher = new MessageTypeSpan(this, type);
        ssb.setSpan(myActivityLauncher, start, end, flags);
        ssb.removeSpan(uRLSpan);
    }

    @Override
    public int getContentItemsTotal() {
        // The section always holds exactly one item, the current message.
        return 1;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageViewHolder h = (MessageViewHolder) holder;

        MessageInfo messageInfo = listener.getMessageInfo();

        CharSequence text = ObjectUtils.fromHtml(listener.getContext().getString(messageInfo.getMessageRes()));
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // getSpans returns an array snapshot, so replacing spans inside the loop does not disturb
        // the iteration.
        URLSpan[] uRLSpans = ssb.getSpans(0, text.length(), URLSpan.class);

        for (URLSpan span : uRLSpans) {
            replaceUrlSpan(ssb, span, messageInfo.getType());
        }

        h.textView.setText(ssb);

        Layout layout = WeNoteOptions.INSTANCE.getLayout(layoutType);
        // Only a change to StaggeredGrid needs the full-span step, and that step must wait until
        // the view has staggered params. An unchanged layout, or any other layout, is simply
        // recorded.
        if (layout != h.layout && layout == Layout.StaggeredGrid) {
            View view = h.itemView;
            ViewTreeObserver observer = view.getViewTreeObserver();
            observer.addOnPreDrawListener(new LayoutPreDrawListener(this, view, h));
        } else {
            h.layout = layout;
        }
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View default_view) {
        return new MessageViewHolder(default_view);
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;
        public final ImageButton deleteButton;

        public Layout layout;

        public MessageViewHolder(View view) {
            super(view);

            textView = (TextView) view.findViewById(R.id.text_view);
            deleteButton = (ImageButton) view.findViewById(R.id.delete_image_button);

            ObjectUtils.setTypefaceRecursive(textView, ObjectUtils.robotoLight);

            // Without this movement method, the ClickableSpans would not receive taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());

            // The type is read when the button is clicked, not when the holder is built, so it
            // follows the message currently shown.
            deleteButton.setOnClickListener(v -> listener.onDeleteType(listener.getMessageInfo().getType()));

            // This covers the holder's first layout, before any bind has recorded a layout.
            itemView.getViewTreeObserver().addOnPreDrawListener(new HolderPreDrawListener(this, MessageAdapter.this));
        }
    }
}
