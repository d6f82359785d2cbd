// Stand-in for the support library's AutoScrollHelper (support-v4 r19+, not in the served r7): while a touch
// rests near or past an edge of the target view (scroll mode 2 = outside the view too), it keeps scrolling it.
package unnamed;

import android.view.MotionEvent;
import android.view.View;

public abstract class ListAutoScroller implements View.OnTouchListener {
    public static final int EDGE_TYPE_INSIDE = 0;
    public static final int EDGE_TYPE_INSIDE_EXTEND = 1;
    public static final int EDGE_TYPE_OUTSIDE = 2;

    private static final int STEP = 10;

    private final View target;
    private final Runnable scroller = new Runnable() {
        @Override
        public void run() {
            if (!animating) {
                return;
            }
            if (!canTargetScrollVertically(direction)) {
                animating = false;
                return;
            }
            scrollTargetBy(0, direction * STEP);
            target.postOnAnimation(this);
        }
    };
    private boolean enabled;
    private boolean animating;
    private int scrollMode = EDGE_TYPE_INSIDE_EXTEND;
    private int direction;

    public ListAutoScroller(View target) {
        this.target = target;
    }

    public abstract void scrollTargetBy(int deltaX, int deltaY);

    public abstract boolean canTargetScrollHorizontally(int direction);

    public abstract boolean canTargetScrollVertically(int direction);

    public ListAutoScroller setEnabled(boolean enabled) {
        if (this.enabled && !enabled) {
            animating = false;
        }
        this.enabled = enabled;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ListAutoScroller setScrollMode(int scrollMode) {
        this.scrollMode = scrollMode;
        return this;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!enabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                direction = edgeDirection(event.getY(), v.getHeight());
                if (direction != 0 && canTargetScrollVertically(direction)) {
                    if (!animating) {
                        animating = true;
                        target.postOnAnimation(scroller);
                    }
                } else {
                    animating = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                animating = false;
                break;
        }
        return false;
    }

    private int edgeDirection(float y, int size) {
        float edge = size * 0.2f;
        boolean outside = y < 0 || y > size;
        if (outside && scrollMode != EDGE_TYPE_OUTSIDE) {
            return 0;
        }
        if (y < edge) {
            return -1;
        }
        if (y > size - edge) {
            return 1;
        }
        return 0;
    }
}
