package com.melsavo.wenote.calendar;

import android.content.Context;

import com.milo.postNotes.R;

/**
 * Same week bar as BaseCustomWeekBar, only inflated from the fullscreen layout.
 */
public class FullscreenCustomWeekBar extends BaseCustomWeekBar {

  public FullscreenCustomWeekBar(Context context) {
    super(context);
  }

  @Override
  public int getLayoutResourceId() {
    return R.layout.custom_fullscreen_week_bar;
  }
}
