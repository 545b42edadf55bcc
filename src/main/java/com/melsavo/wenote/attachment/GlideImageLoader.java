package com.melsavo.wenote.attachment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import b.b.a.c_2;
import b.b.a.f.e_2;
import b.b.a.h_2;
import b.b.a.k;
import b.f.a.a.a_2;

/**
 * The two width/height overloads pass the same size and h_2.HIGH options; the two Bitmap overloads
 * pass a placeholder instead of h_2.HIGH.
 */
public class GlideImageLoader implements a_2 {
    @Override
    public void a(Context context, int width, int height, ImageView imageView, Uri uri) {
        k<Drawable> requestBuilder = c_2.b(context).a(uri);
        requestBuilder
                .a(new e_2()
                        .a(width, height)
                        .a(h_2.HIGH)
                        .c());

        requestBuilder.a(imageView);
    }

    @Override
    public void a(Context context, int size, Drawable placeholder, ImageView imageView, Uri uri) {
        // The single size fills both dimensions, so a size of 96 gives a 96x96 request.
        k<Bitmap> requestBuilder = c_2.b(context).c();
        requestBuilder.a(uri);
        requestBuilder.a(
                new e_2()
                        .a(size, size)
                        .a(placeholder)
                        .b());

        requestBuilder.a(imageView);
    }

    @Override
    public void b(Context context, int width, int height, ImageView imageView, Uri uri) {
        // Unlike the width/height overload of a, this builder is typed to
        // com.bumptech.glide.load.d.e.c_2 rather than Drawable.
        k<com.bumptech.glide.load.d.e.c_2> requestBuilder = c_2.b(context).e();
        requestBuilder.a(uri);
        requestBuilder
                .a(new e_2()
                        .a(width, height)
                        .a(h_2.HIGH)
                        .c());

        requestBuilder.a(imageView);
    }

    @Override
    public void b(Context context, int size, Drawable placeholder, ImageView imageView, Uri uri) {
        // Identical to the Bitmap overload of a; keep both in step if either changes.
        k<Bitmap> requestBuilder = c_2.b(context).c();
        requestBuilder.a(uri);
        requestBuilder.a(
                new e_2()
                        .a(size, size)
                        .a(placeholder)
                        .b());

        requestBuilder.a(imageView);
    }
}
