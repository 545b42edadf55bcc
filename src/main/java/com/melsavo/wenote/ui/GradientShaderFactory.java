/*
 * Supplies a linear gradient shader scaled to the drawable's current size, with its endpoints
 * stored as fractions of width and height.
 */
package com.melsavo.wenote.ui;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

final class GradientShaderFactory extends ShapeDrawable.ShaderFactory
{
    final float startX;
    final float startY;
    final float endX;
    final float endY;
    final int[] colors;

    GradientShaderFactory(float startX, float startY, float endX, float endY, int[] colors)
    {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.colors = colors;
    }

    @Override
    public Shader resize(int width, int height)
    {
        // Example: start (1,0) and end (0,0) on 200x50 bounds run from x=200 to x=0. Null
        // positions space the colors evenly, and CLAMP extends the edge colors.
        return new LinearGradient(startX * width,
                startY * height,
                endX * width,
                endY * height,
                colors,
                null,
                Shader.TileMode.CLAMP);
    }
}
