/*
 * Receives the position, in the collage's attachment list, of a tapped image.
 */
package com.melsavo.wenote.attachment;

public interface CollageViewListener
{
    void onAttachmentClicked(int index);
}
