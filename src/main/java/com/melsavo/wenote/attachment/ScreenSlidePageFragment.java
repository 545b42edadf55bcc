package com.melsavo.wenote.attachment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import b.b.a.c_2;

import com.github.chrisbanes.photoview.PhotoView;
import com.milo.postNotes.R;
import com.melsavo.wenote.model.Attachment;

public class ScreenSlidePageFragment extends Fragment {
    private PhotoView photoView;
    private Attachment attachment;

    public ScreenSlidePageFragment() {
    }

    /**
     * The key must match the one c reads back, or attachment stays null.
     */
    public static ScreenSlidePageFragment newInstance(Attachment attachment) {
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        Bundle args = new Bundle();
        args.putParcelable("INTENT_EXTRA_ATTACHMENT", attachment);
        fragment.m(args);
        return fragment;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.screen_slide_page_fragment, container, false);

        photoView = (PhotoView) rootView.findViewById(R.id.photo_view);

        // attachment is only assigned in c, so it must be set before this runs or getPath throws.
        c_2.a(this)
                .a(attachment.getPath())
                .a(photoView);

        return rootView;
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

        Bundle args = S();
        this.attachment = args.getParcelable("INTENT_EXTRA_ATTACHMENT");
    }

    @Override
    public void l(boolean isVisibleToUser) {
        // photoView is only assigned in a, so this may be called before the view exists.
        super.l(isVisibleToUser);

        // Reset the zoom when the page becomes visible.
        if (this.photoView != null && isVisibleToUser) {
            this.photoView.setScale(1.0F, false);
        }
    }
}
