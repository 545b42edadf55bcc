/*
 * Supplies an amplitude reading that RippleBackground.startRipple uses to pick the ripple's target
 * scale.
 */
package com.melsavo.wenote.recording;

public interface AmplitudeSource {
    int getAmplitude();
}
