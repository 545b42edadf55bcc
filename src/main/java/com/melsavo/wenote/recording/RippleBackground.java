/*
 * A RelativeLayout that centres a single circle child, RippleView, and animates its scale from
 * amplitude readings. init reads colour, stroke, radius, duration, maximum scale and style by
 * index from Styleable.RippleBackground and sizes the child to fit the largest circle. startRipple
 * reads one amplitude, computes a target scale relative to the running maximum amplitude, and
 * animates the circle from currentScale to that target. stopRipple ends the animation, hides the
 * circle and resets the scale and the maximum.
 */
package com.melsavo.wenote.recording;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.milo.postNotes.R;
import com.melsavo.wenote.Styleable;

import java.util.ArrayList;

public class RippleBackground extends RelativeLayout {

    /**
     * Set by startRipple and cleared by stopRipple; while it is set, startRipple starts no new
     * animation.
     */
    private boolean animating = false;

    private Paint paint;
    private int rippleColor;
    private float strokeWidth;
    private float maxRadius;
    private RelativeLayout.LayoutParams layoutParams;
    AnimatorSet animatorSet;
    int duration;
    float scale;
    float currentScale = 1.0f;
    AmplitudeSource listener;
    int maxAmplitude = 0;
    private int style;

    RippleView rippleView;

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RippleBackground(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        // In the layout editor nothing is set up, so the fields stay unset and nothing is drawn.
        if (isInEditMode()) {
            return;
        }

        if  (attrs == null) {
            throw new IllegalArgumentException("Attributes should be provided to this view,");
        }

        // Attributes are read by raw index: 0 colour, 1 duration, 2 radius, 3 scale, 4 stroke
        // width, 5 style. These positions must match the order in Styleable.RippleBackground.
        TypedArray a = context.obtainStyledAttributes(attrs,
                Styleable.RippleBackground);
        rippleColor = a.getColor(0, getResources().getColor(R.color.recordingRippleColorLight));

        strokeWidth = a.getDimension(4, getResources().getDimension(R.dimen.rippleStrokeWidth));

        maxRadius = a.getDimension(2, getResources().getDimension(R.dimen.rippleRadius));

        duration = a.getInt(1, 3000);

        scale = a.getFloat(3, 6f);

        style = a.getInt(5, 0);

        a.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        // Style 0 draws a filled circle; the stroke width is zeroed so that the fill reaches the
        // full radius.
        if (style == 0) {
            strokeWidth = 0;
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
        paint.setColor(rippleColor);

        // The child is a square whose side is twice the radius plus the stroke; for example, a
        // radius of 50 px and a stroke of 4 px give a 108 px square.
        int rippleWidth = (int) ((maxRadius + strokeWidth) * 2);
        int rippleHeight = (int) ((maxRadius + strokeWidth) * 2);
        layoutParams = new RelativeLayout.LayoutParams(rippleWidth, rippleHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, TRUE);

        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        rippleView = new RippleView(getContext());
        addView(rippleView, layoutParams);

        animatorSet.addListener(new RippleAnimatorListener(this));
    }

    /**
     * Example: maxAmplitude 16000, amplitude 8000 and maxScale 6 give a factor of 0.5 and a scale
     * of 3.5. A maxAmplitude of 600 with amplitude 600 divides by 1024, giving a factor of about
     * 0.59 and a scale of about 3.93. The factor never exceeds 1 while amplitude is at most
     * maxAmplitude.
     */
    static float computeScale(int amplitude, int maxAmplitude, float maxScale) {
        float factor;
        // Quiet input keeps the ripple at its base size.
        if (maxAmplitude < 512f) {
            factor = 0f;
        }
        else {
            factor = amplitude / Math.max(
                    1024f, (float) maxAmplitude);
        }

        float scale = 1f + (maxScale - 1f) * factor;
        return scale;
    }

    static ArrayList<Animator> createScaleAnimators(View rippleView, float fromScale, float toScale, int duration) {
        ArrayList<Animator> animatorList = new ArrayList<Animator>();
        // ObjectAnimator turns "ScaleX" and "ScaleY" into calls to the view's setScaleX and
        // setScaleY.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleX", fromScale, toScale);
        scaleXAnimator.setDuration(duration);
        animatorList.add(scaleXAnimator);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleY", fromScale, toScale);
        scaleYAnimator.setDuration(duration);
        animatorList.add(scaleYAnimator);
        return animatorList;
    }

    public void startRipple(AmplitudeSource listener) {
        this.listener = listener;
        // The new source is stored even while rippling, but it is only read when no animation is
        // running.
        if (!isRippling()) {
            int amplitude = listener.getAmplitude();
            // The maximum is updated before computeScale runs, so the current reading never
            // exceeds it.
            this.maxAmplitude = Math.max(this.maxAmplitude, amplitude);
            float toScale = computeScale(amplitude, maxAmplitude, scale);
            ArrayList<Animator> animatorList = createScaleAnimators(
                    rippleView,
                    currentScale,
                    toScale,
                    duration);
            animatorSet.playTogether(animatorList);
            // Remembers the target so the next animation starts from where this one ends.
            currentScale = toScale;

            rippleView.setVisibility(VISIBLE);
            animatorSet.start();
            animating = true;
        }
    }

    public boolean isRippling() {
        return animating;
    }

    public void stopRipple() {
        if (isRippling()) {
            animating = false;
            animatorSet.end();
            rippleView.setVisibility(INVISIBLE);
            // The scale and the running maximum are reset so the next session starts from the base
            // size and a fresh loudness reference.
            currentScale = 1f;
            this.maxAmplitude = 0;
        }

        this.listener = null;
    }

    /**
     * The name RecordingDialogFragment uses for startRipple.
     */
    public void startRippleAnimation(AmplitudeSource listener) {
        startRipple(listener);
    }

    /**
     * The name RecordingDialogFragment uses for stopRipple.
     */
    public void stopRippleAnimation() {
        stopRipple();
    }

    class RippleView extends View {

        public RippleView(Context context) {
            super(context);

            this.setVisibility(View.INVISIBLE);

        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The radius is half the shorter side, and the circle is inset by strokeWidth so a
            // stroked outline stays inside the view's bounds.
            int radius = (Math.min(getWidth(), getHeight())) / 2;
            canvas.drawCircle(radius, radius, radius - strokeWidth, paint);
        }

    }
}
