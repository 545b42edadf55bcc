/*
 * Reports backspace presses to a listener, including presses that a keyboard sends as a text
 * deletion while the text is empty. It also passes each selection change to a second listener
 * before the normal handling runs. The editor's input connection is wrapped, so deletions and key
 * events pass through DeleteDetectingConnection. Both listeners sit in volatile fields and are
 * read once into a local before use, so the null check and the call see the same listener.
 */
package com.melsavo.wenote.checklist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

public class BackspaceDetectableEditText extends AppCompatEditText
{
    private volatile OnBackspaceListener backspaceListener;
    private volatile OnSelectionChangedListener selectionChangedListener;

    public BackspaceDetectableEditText(Context context)
    {
        super(context);
    }

    public BackspaceDetectableEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BackspaceDetectableEditText(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void clearBackspaceListener()
    {
        backspaceListener = null;
    }

    /**
     * Hands back the current listener and clears the field, so onSelectionChanged reports nothing
     * until setSelectionChangedListener is called again, for example with the listener returned
     * here.
     */
    public OnSelectionChangedListener takeSelectionChangedListener()
    {
        OnSelectionChangedListener listener = selectionChangedListener;
        selectionChangedListener = null;
        return listener;
    }

    public OnSelectionChangedListener getSelectionChangedListener()
    {
        return selectionChangedListener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
        // The framework calls this when a keyboard connects; deletions and key events on the
        // returned connection pass through DeleteDetectingConnection before reaching the editor's
        // own connection.
        return new DeleteDetectingConnection(super.onCreateInputConnection(outAttrs), true);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd)
    {
        // The listener runs before super, so it gets the new range before the base class reacts to
        // it.
        OnSelectionChangedListener listener = selectionChangedListener;
        if (listener != null)
        {
            listener.onSelectionChanged2(selStart, selEnd);
        }

        super.onSelectionChanged(selStart, selEnd);
    }

    public void setBackspaceListener(OnBackspaceListener listener)
    {
        this.backspaceListener = listener;
    }

    public void setSelectionChangedListener(OnSelectionChangedListener listener)
    {
        this.selectionChangedListener = listener;
    }

    public interface OnBackspaceListener
    {
        void onBackspace(BackspaceDetectableEditText editText);
    }

    public interface OnSelectionChangedListener
    {
        void onSelectionChanged2(int selStart, int selEnd);
    }

    private class DeleteDetectingConnection extends InputConnectionWrapper
    {
        public DeleteDetectingConnection(InputConnection target, boolean mutable)
        {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength)
        {
            // On empty text, turn the deletion into DEL key events so the backspace listener is notified.
            if (beforeLength == 1 && afterLength == 0 && getText().length() == 0)
            {
                // sendKeyEvent here is the wrapper's override, so the DOWN event reaches the
                // backspace listener; the UP event is sent only if DOWN returned true.
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) &&
                    sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }

            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event)
        {
            // Only ACTION_DOWN fires the listener, so one DOWN/UP pair gives one callback; the
            // event is passed on either way, so the editor still handles the key.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL)
            {
                OnBackspaceListener listener = backspaceListener;
                if (listener != null)
                {
                    listener.onBackspace(BackspaceDetectableEditText.this);
                }
            }

            return super.sendKeyEvent(event);
        }
    }
}
