/*
 * Chains two animations: when the watched animation ends, it starts the stored animation on
 * CalendarFragment's fab. The animation passed into the callbacks is ignored in favor of the one
 * given at construction.
 */
package com.melsavo.wenote.calendar;

import android.view.animation.Animation;

class StartAnimationListener implements Animation.AnimationListener {

  final CalendarFragment fragment;
  final Animation animation;

  StartAnimationListener(CalendarFragment fragment, Animation animation) {
    this.fragment = fragment;
    this.animation = animation;
  }

  @Override
  public void onAnimationStart(Animation animation) {

  }

  @Override
  public void onAnimationEnd(Animation animation) {
    this.fragment.fab.startAnimation(this.animation);
  }

  @Override
  public void onAnimationRepeat(Animation animation) {

  }
}
