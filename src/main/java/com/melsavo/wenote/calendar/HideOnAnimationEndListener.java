/*
 * Animation listener that sets CalendarFragment's fab to GONE when the animation ends, so the
 * hidden button takes no layout space and gets no touches.
 */
package com.melsavo.wenote.calendar;

import android.view.View;
import android.view.animation.Animation;

class HideOnAnimationEndListener implements Animation.AnimationListener {

  final CalendarFragment fragment;

  HideOnAnimationEndListener(CalendarFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onAnimationStart(Animation animation) {
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    this.fragment.fab.setVisibility(View.GONE);
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }
}
