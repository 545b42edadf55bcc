/*
 * Builds rectangle drawables filled with a single-color gradient whose alpha rises from zero to
 * the base color's alpha, in a direction chosen by gravity flags. The colors are computed once
 * here and handed to GradientShaderFactory, which rebuilds the shader for each size.
 */
package com.melsavo.wenote.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;

public class ShadowDrawables
{
    /**
     * Create a shadow drawable.
     *
     * @param baseColor base color
     * @param colorSteps number of color steps in the gradient (at least 2)
     * @param direction gravity flags giving the side the shadow starts from
     * @return a shadow drawable
     */
    public static Drawable createShadowDrawable(int baseColor, int colorSteps, int direction)
    {
        // With one step, steps - 1 below would be zero, so at least two steps are used.
        final int steps = Math.max(colorSteps, 2);
        final PaintDrawable paintDrawable = new PaintDrawable();
        paintDrawable.setShape(new RectShape());
        final int interpolatedColors[] = new int[steps];
        final int alpha = Color.alpha(baseColor);
        for (int step = 0; step < steps; step++)
        {
            // Alpha follows a cubic curve. With 8 steps and base alpha 255, step 3 has t = 3/7 and
            // alpha about 20, and the last step keeps 255.
            final float t = step * 1.0f / (steps - 1);
            final float interpolatedAlpha = alpha * clamp(0, 1, (float) Math.pow(t, 3));
            interpolatedColors[step] = withAlpha(baseColor, (int) interpolatedAlpha);
        }
        float startX = 0, startY = 0, endX = 0, endY = 0;
        // The first, transparent color sits at the start point. LEFT runs from x=1 to 0, so the
        // opaque end lies on the left edge; RIGHT is the reverse, and TOP and BOTTOM work the same
        // way on y.
        switch (direction & Gravity.HORIZONTAL_GRAVITY_MASK)
        {
            case Gravity.LEFT:
                startX = 1;
                break;
            case Gravity.RIGHT:
                endX = 1;
                break;
        }
        switch (direction & Gravity.VERTICAL_GRAVITY_MASK)
        {
            case Gravity.TOP:
                startY = 1;
                break;
            case Gravity.BOTTOM:
                endY = 1;
                break;
        }
        paintDrawable.setShaderFactory(new GradientShaderFactory(startX, startY, endX, endY, interpolatedColors));
        return paintDrawable;
    }

    private static float clamp(float min, float value, float max)
    {
        return Math.max(min, Math.min(value, max));
    }

    private static int withAlpha(int color, int alpha)
    {
        // Keeps the RGB bits and puts the new alpha in the top byte.
        return (alpha << 24) | (color & 0xFFFFFF);
    }
}
