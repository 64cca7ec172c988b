/*
 * A full-height bar whose width is set to a fraction of a stored parent size, drawing a progress
 * fill in the accent colour at 80% opacity. Callers must set the parent width and height before
 * setProgress has any effect.
 */
package com.telvevo.app.views.ProgressBar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvevo.app.R;

public class SquareProgressBar extends LinearLayout {
    /**
     * These are static, so every instance shares the last width and height set through any bar.
     */
    public static int parentWidth;
    public static int parentHeight;

    public SquareProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setBackgroundResource(R.color.colorAccent);
        setAlpha(0.8f);
    }

    public void setParentHeight(int h)
    {
        parentHeight = h;
    }
    public void setParentWidth(int w)
    {
        parentWidth = w;
    }

    public void setProgress(float prog)
    {
        // Until both sizes are nonzero, the layout is left untouched.
        if ((parentHeight == 0) || (parentWidth == 0)) return;

        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.height = parentHeight;

        // With a parent width of 400, a progress of 0.5 gives a width of 200, and 0 or below gives
        // 0; above 1 the width is left as it was.
        if (prog <= 0)
            params.width=0;
        else if (prog <= 1)
            params.width=(int)(parentWidth * prog);

        this.setLayoutParams(params);
    }

    public void setProgressColor(int progressColor)
    {
        // The value is used as a resource id, not as a packed colour.
        this.setBackgroundResource(progressColor);
        setAlpha(0.8f);
    }
}
