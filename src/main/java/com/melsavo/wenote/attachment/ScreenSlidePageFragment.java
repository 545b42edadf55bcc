package com.melsavo.wenote.attachment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import com.github.chrisbanes.photoview.PhotoView;
import com.milo.postNotes.R;
import com.melsavo.wenote.model.Attachment;

public class ScreenSlidePageFragment extends Fragment {
    private PhotoView photoView;
    private Attachment attachment;

    public ScreenSlidePageFragment() {
    }

    /**
     * The key must match the one onCreate reads back, or attachment stays null.
     */
    public static ScreenSlidePageFragment newInstance(Attachment attachment) {
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        Bundle args = new Bundle();
        args.putParcelable("INTENT_EXTRA_ATTACHMENT", attachment);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.screen_slide_page_fragment, container, false);

        photoView = (PhotoView) rootView.findViewById(R.id.photo_view);

        // attachment is only assigned in onCreate, so it must be set before this runs or getPath throws.
        Glide.with(this)
                .load(attachment.getPath())
                .into(photoView);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        this.attachment = args.getParcelable("INTENT_EXTRA_ATTACHMENT");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // photoView is only assigned in onCreateView, so this may be called before the view exists.
        super.setUserVisibleHint(isVisibleToUser);

        // Reset the zoom when the page becomes visible.
        if (this.photoView != null && isVisibleToUser) {
            this.photoView.setScale(1.0F, false);
        }
    }
}
