/*
 * A Scroller with a decelerating curve that a pager uses to animate its page changes. Both
 * startScroll overloads ignore the duration they are asked for and use scrollDuration.
 */
package eq.mn.huuli;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * A slower scroller for the ad pager: every page change takes scrollDuration milliseconds.
 */
public class ViewPagerScroller extends Scroller {

    private int scrollDuration = 1000;

    public ViewPagerScroller(Context context) {
        super(context, new DecelerateInterpolator());
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The pager's requested duration is dropped, so even a short settle or a fling takes the
        // full 1000 ms.
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }
}
