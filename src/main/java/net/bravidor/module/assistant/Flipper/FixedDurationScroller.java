/*
 * A Scroller that ignores requested durations and always animates in 150 ms. AdFlipperView
 * installs it into its ViewPager, so every page change takes the same time.
 */
package net.bravidor.module.assistant.Flipper;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedDurationScroller extends Scroller {

    private int scrollDuration = 150;//一个一个页面切换，越小越快

    public FixedDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration passed in is replaced, so ViewPager's distance-based duration is ignored.
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }
}
