/*
 * Shows one full-page demo image whose drawable resource ID arrives in the fragment's arguments,
 * used as a page of the theme demo pager.
 */
package com.melsavo.wenote.billing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.milo.postNotes.R;

public class ThemeDemoFragment
        extends Fragment {

    private static final String INTENT_EXTRA_IMAGE_RESOURCE_ID = "INTENT_EXTRA_IMAGE_RESOURCE_ID";

    /**
     * The ID goes into the argument Bundle rather than a field, so it is still present when the
     * system recreates the fragment through its no-argument constructor.
     */
    public static ThemeDemoFragment newInstance(int imageResourceId) {
        ThemeDemoFragment instance = new ThemeDemoFragment();

        Bundle args = new Bundle();
        args.putInt(INTENT_EXTRA_IMAGE_RESOURCE_ID, imageResourceId);
        instance.setArguments(args);

        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Requires a fragment built by newInstance; otherwise getArguments returns null.
        int imageResourceId = arguments.getInt(INTENT_EXTRA_IMAGE_RESOURCE_ID);

        View view = inflater.inflate(R.layout.theme_demo_fragment, container, false);
        ImageView imageView = view.findViewById(R.id.image_view);
        imageView.setImageResource(imageResourceId);
        return view;
    }
}
