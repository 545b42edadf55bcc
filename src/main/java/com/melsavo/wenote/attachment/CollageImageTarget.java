package com.melsavo.wenote.attachment;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import b.b.a.f.b.b_2;

/**
 * Puts the loaded drawable into one existing ImageView. setAttachment uses this to refill a slot.
 */
class CollageImageTarget extends b.b.a.f.a.g<Drawable>
{
    final CollageView collageView;
    final ImageView imageView;

    CollageImageTarget(CollageView collageView, ImageView imageView)
    {
        this.collageView = collageView;
        this.imageView = imageView;
    }

    @Override
    public void a(Drawable resource, @Nullable b_2<? super Drawable> transition)
    {
        imageView.setImageDrawable(resource);
    }
}
