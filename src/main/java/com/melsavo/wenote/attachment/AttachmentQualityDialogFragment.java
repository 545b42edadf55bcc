/*
 * Dialog that lets the user pick an attachment quality. It reads the current level from
 * WeNoteOptions and passes its position to AttachmentQualityAdapter for highlighting. On a tap it
 * hands the chosen level to the target fragment if that fragment implements
 * AttachmentQualityListener; otherwise the choice is dropped.
 */
package com.melsavo.wenote.attachment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

import com.milo.postNotes.R;
import com.melsavo.wenote.WeNoteOptions;

public class AttachmentQualityDialogFragment extends DialogFragment
{
    public static AttachmentQualityDialogFragment newInstance()
    {
        return new AttachmentQualityDialogFragment();
    }

    /**
     * Linear search over the declaration order; returns -1 when the stored level matches no
     * constant, for example when it is null.
     */
    private static int indexOfQuality()
    {
        AttachmentQuality attachmentQuality = WeNoteOptions.INSTANCE.getAttachmentQuality();
        AttachmentQuality[] values = AttachmentQuality.values();
        int valuesLength = values.length;
        for (int i = 0; i < valuesLength; ++i)
        {
            AttachmentQuality q = values[i];
            if (q == attachmentQuality)
            {
                return i;
            }
        }

        return -1;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        int selectedPosition = indexOfQuality();

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.preference_attachment_quality);
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {});
        builder.setAdapter(new AttachmentQualityAdapter(getActivity(), selectedPosition), (dialog, which) -> {
            // which is the tapped row, and the adapter lists values() in this same order, so
            // indexing values() yields the chosen level.
            AttachmentQuality attachmentQuality = AttachmentQuality.values()[which];
            Fragment fragment = getTargetFragment();
            if (fragment instanceof AttachmentQualityListener)
            {
                AttachmentQualityListener attachmentQualityListener = (AttachmentQualityListener) fragment;
                attachmentQualityListener.onAttachmentQualitySelected(attachmentQuality);
            }
        });

        return builder.create();
    }

}
