// Stand-in for the PageIndicatorView library (com.rd), written for this project from the way its code
// calls it. Here DrawController only carries the click listener type of PageIndicatorView.
package com.rd.draw.controller;

public class DrawController {

    private DrawController() {
    }

    /** Told which dot of a PageIndicatorView was tapped. */
    public interface ClickListener {
        void onIndicatorClicked(int position);
    }
}
