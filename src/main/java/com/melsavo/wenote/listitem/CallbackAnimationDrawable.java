/*
 * An AnimationDrawable copy that reports when playback reaches its last frame. The constructor
 * copies each frame and its duration from the given drawable. start clears the ended flag, and
 * selectDrawable calls the end listener once per start when asked for the final index or beyond.
 */
package com.melsavo.wenote.listitem;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

public class CallbackAnimationDrawable extends AnimationDrawable {
    /**
     * Starts as true, so frame selections made before the first start() never call the listener.
     */
    private boolean ended = true;
    private OnAnimationEndListener endListener;

    public CallbackAnimationDrawable(AnimationDrawable animationDrawable) {
        for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
            Drawable currentFrame = animationDrawable.getFrame(i);
            int duration = animationDrawable.getDuration(i);
            this.addFrame(currentFrame, duration);
        }
    }

    public interface OnAnimationEndListener {
        public void onAnimationEnd();
    }

    public void setOnEndListener(OnAnimationEndListener listener) {
        this.endListener = listener;
    }

    @Override
    public boolean selectDrawable(int index) {
        // With 5 frames, indices 0 to 3 are selected normally; a request for index 4 is not passed
        // on and ends the run instead.
        if (index >= getNumberOfFrames() - 1) {
            if (!ended) {
                ended = true;
                if (null != endListener) {
                    endListener.onAnimationEnd();
                }
            }
            return false;
        }
        return super.selectDrawable(index);
    }

    @Override
    public void start() {
        ended = false;
        super.start();
    }
}
