/*
 * Gives the view a shadow gradient background built from the theme's shadowViewBaseColor
 * attribute, and each constructor applies it once.
 */
package com.melsavo.wenote.ui;

import androidx.core.view.ViewCompat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.milo.postNotes.R;

public class ShadowView extends View
{
    public ShadowView(Context context)
    {
        super(context);
        applyShadowColor(context, null, 0, 0);
    }

    public ShadowView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyShadowColor(context, attrs, 0, 0);
    }

    public ShadowView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        applyShadowColor(context, attrs, defStyleAttr, 0);
    }

    public ShadowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyShadowColor(context, attrs, defStyleAttr, defStyleRes);
    }

    private void applyShadowColor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // Passing true resolves references, so typedValue.data holds the color value itself and
        // not a resource reference.
        theme.resolveAttribute(R.attr.shadowViewBaseColor, typedValue, true);

        // Passed as the number of gradient color steps.
        int colorSteps = 8;
        // 80 equals Gravity.BOTTOM (0x50), so endY becomes 1 and the gradient fades from
        // transparent at the top to the full base alpha at the bottom.
        int gravity = 80;
        Drawable drawable = ShadowDrawables.createShadowDrawable(typedValue.data, colorSteps, gravity);
        ViewCompat.setBackground(this, drawable);
    }
}
