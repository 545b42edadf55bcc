/*
 * Callback that the quality dialog calls on its target fragment with the picked level.
 */
package com.melsavo.wenote.attachment;

public interface AttachmentQualityListener
{
    void onAttachmentQualitySelected(AttachmentQuality attachmentQuality);
}
