/*
 * Immutable value that pairs an optional Attachment with a text string, built only through the
 * static factory. Two pairs are equal when both fields match, with null matching only null, and
 * hashCode combines the same two fields, so pairs compare by content wherever they are stored or
 * observed.
 */
package com.melsavo.wenote.attachment;

import androidx.annotation.Nullable;

import com.melsavo.wenote.model.Attachment;

public class AttachmentPair
{
    public final Attachment attachment;
    public final String text;

    private AttachmentPair(Attachment attachment, String text)
    {
        this.attachment = attachment;
        this.text = text;
    }

    public static AttachmentPair of(@Nullable Attachment attachment, String text)
    {
        return new AttachmentPair(attachment, text);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        // An exact class comparison, so an instance of a subclass never equals a plain pair.
        if (o == null || AttachmentPair.class != o.getClass())
        {
            return false;
        }

        AttachmentPair that = (AttachmentPair) o;

        if (attachment != null ? !attachment.equals(that.attachment) : that.attachment != null)
        {
            return false;
        }

        return text != null ? text.equals(that.text) : that.text == null;
    }

    @Override
    public int hashCode()
    {
        int result = attachment != null ? attachment.hashCode() : 0;
        result = 31 * result + (text != null ? text.hashCode() : 0);
        return result;
    }
}
