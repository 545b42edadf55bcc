/*
 * Glide target that puts the loaded drawable into one ImageView of a CollageView; setAttachment
 * uses it to swap the image of a single collage cell without rebuilding the rows.
 */
package com.melsavo.wenote.attachment;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

class CollageImageTarget extends SimpleTarget<Drawable>
{
    final CollageView collageView;
    final ImageView imageView;

    CollageImageTarget(CollageView collageView, ImageView imageView)
    {
        this.collageView = collageView;
        this.imageView = imageView;
    }

    @Override
    public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition)
    {
        imageView.setImageDrawable(resource);
    }
}
