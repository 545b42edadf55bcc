package com.melsavo.wenote.attachment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.d_2;

import com.milo.postNotes.R;
import com.melsavo.wenote.WeNoteOptions;

public class AttachmentQualityDialogFragment extends d_2
{
    public static AttachmentQualityDialogFragment newInstance()
    {
        return new AttachmentQualityDialogFragment();
    }

    /**
     * The position in values(), which matches the adapter rows. It is -1 if not found, leaving no
     * row highlighted.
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
    public Dialog n(Bundle savedInstanceState)
    {
        int selectedPosition = indexOfQuality();

        androidx.appcompat.app.n.a_2 builder = new androidx.appcompat.app.n.a_2(N());
        builder.c(R.string.preference_attachment_quality);
        builder.a(android.R.string.cancel, (dialog, which) -> {});
        builder.a(new AttachmentQualityAdapter(N(), selectedPosition), (dialog, which) -> {
            // Rows follow values() order, so the clicked position maps straight back to a quality.
            AttachmentQuality attachmentQuality = AttachmentQuality.values()[which];
            Fragment fragment = ka();
            // Only a host implementing AttachmentQualityListener is told. Otherwise the choice is
            // dropped.
            if (fragment instanceof AttachmentQualityListener)
            {
                AttachmentQualityListener attachmentQualityListener = (AttachmentQualityListener) fragment;
                attachmentQualityListener.onAttachmentQualitySelected(attachmentQuality);
            }
        });

        return builder.a();
    }

}
