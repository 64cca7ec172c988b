/*
 * A ViewPager that can block swiping toward either side. The two flags gate touch handling:
 * interception is skipped when both sides are off, and each move is compared with the x position
 * of its down event to decide whether the pager may see it.
 */
package com.telvevo.app.views.ViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerX extends ViewPager {

    public boolean canGoLeft = true;
    public boolean canGoRight = true;
    public boolean released = true;
    public float touchStartX;

    public ViewPagerX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With both directions off, touches are never intercepted, so child views keep them.
        return ((canGoLeft || canGoRight) && super.onInterceptTouchEvent(event));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // 0 = no move, 1 = finger moving right, 2 = finger moving left
        int direction = 0;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                released = false;
                touchStartX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag from x 100 to x 80 gives -20, which is direction 2 (finger left, paging
                // toward the next page); any zero or positive difference counts as 1.
                direction = event.getX() - touchStartX < 0 ? 2 : 1;
                break;
            case MotionEvent.ACTION_UP:
                released = true;
                break;
            default:
                break;
        }

        // Once the finger is up, events always reach the pager so it can settle on a page.
        if (released) {
            return super.onTouchEvent(event);
        }
        // A finger moving left advances to the right-hand page, so it is checked against
        // canGoRight.
        if ((direction == 2) && canGoRight) {
            return super.onTouchEvent(event);
        }
        if ((direction == 1) && canGoLeft) {
            return super.onTouchEvent(event);
        }

        // A down event, or a move toward a blocked side, is consumed here without reaching the
        // pager.
        return true;
    }

    public void setCanGoLeft(boolean canGoLeft) {
        this.canGoLeft = canGoLeft;
    }

    public void setCanGoRight(boolean canGoRight) {
        this.canGoRight = canGoRight;
    }

    public void setCanScroll(boolean canScroll) {
        this.canGoLeft = canScroll;
        this.canGoRight = canScroll;
    }
}
