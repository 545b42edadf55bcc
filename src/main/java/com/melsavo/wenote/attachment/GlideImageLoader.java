/*
 * Supplies image loading for the Matisse picker by implementing its ImageEngine with Glide. Each
 * method starts a Glide request from the given context and uri, applies a RequestOptions with its
 * sizing and scaling, and calls into on the target ImageView. Full images are fitted inside width
 * by height, while thumbnails are centre-cropped to a size by size square. GIF images are
 * requested as an animated GifDrawable, but GIF thumbnails as a still Bitmap.
 */
package com.melsavo.wenote.attachment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.engine.ImageEngine;

/**
 * The two width/height loaders pass the same size and Priority.HIGH options; the two Bitmap loaders
 * pass a placeholder instead of Priority.HIGH.
 */
public class GlideImageLoader implements ImageEngine {
    @Override
    public void loadImage(Context context, int width, int height, ImageView imageView, Uri uri) {
        // Glide.with(context) ties the request to the lifecycle Glide finds for that context.
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(uri);
        requestBuilder
                .apply(new RequestOptions()
                        .override(width, height)
                        .priority(Priority.HIGH)
                        .fitCenter());

        requestBuilder.into(imageView);
    }

    @Override
    public void loadThumbnail(Context context, int size, Drawable placeholder, ImageView imageView, Uri uri) {
        RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap();
        requestBuilder.load(uri);
        // centerCrop fills the whole size by size square and trims whatever overflows, and the
        // placeholder shows until the bitmap is ready.
        requestBuilder.apply(
                new RequestOptions()
                        .override(size, size)
                        .placeholder(placeholder)
                        .centerCrop());

        requestBuilder.into(imageView);
    }

    @Override
    public void loadGifImage(Context context, int width, int height, ImageView imageView, Uri uri) {
        // Unlike loadImage, this builder is typed to
        // com.bumptech.glide.load.resource.gif.GifDrawable rather than Drawable.
        RequestBuilder<GifDrawable> requestBuilder = Glide.with(context).asGif();
        // asGif makes the request fail when the source does not decode as a GIF.
        requestBuilder.load(uri);
        requestBuilder
                .apply(new RequestOptions()
                        .override(width, height)
                        .priority(Priority.HIGH)
                        .fitCenter());

        requestBuilder.into(imageView);
    }

    /**
     * asBitmap decodes a single still frame, so the thumbnail does not animate.
     */
    @Override
    public void loadGifThumbnail(Context context, int size, Drawable placeholder, ImageView imageView, Uri uri) {
        // Identical to loadThumbnail; keep both in step if either changes.
        RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap();
        requestBuilder.load(uri);
        requestBuilder.apply(
                new RequestOptions()
                        .override(size, size)
                        .placeholder(placeholder)
                        .centerCrop());

        requestBuilder.into(imageView);
    }
}
