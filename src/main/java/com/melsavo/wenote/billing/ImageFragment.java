/*
 * Displays one drawable as a pager page: newInstance stores the resource id in the fragment's
 * arguments, and onCreateView reads it back under the same key and sets it on the inflated
 * ImageView.
 */
package com.melsavo.wenote.billing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.milo.postNotes.R;

public class ImageFragment extends Fragment {

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // The key must match the one written in newInstance. The framework keeps arguments when
        // the fragment is recreated, so the id survives.
        int imageResourceId = arguments.getInt("INTENT_EXTRA_IMAGE_RESOURCE_ID");

        View view = inflater.inflate(R.layout.generic_demo_fragment, container, false);
        ImageView imageView = view.findViewById(R.id.image_view);
        imageView.setImageResource(imageResourceId);
        return view;
    }


    public static ImageFragment newInstance(int imageResourceId) {
        ImageFragment imageFragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putInt("INTENT_EXTRA_IMAGE_RESOURCE_ID", imageResourceId);
        imageFragment.setArguments(args);
        return imageFragment;
    }
}
