/*
 * A LinearLayout that gets MoveUpwardBehavior by default when it is a direct child of a
 * CoordinatorLayout.
 */
package com.telvevo.app.views.moveuplayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.telvevo.app.behavior.MoveUpwardBehavior;

/**
 * The annotation means layouts need not name the behavior themselves.
 */
@CoordinatorLayout.DefaultBehavior(MoveUpwardBehavior.class)
public class MoveUpLinearLayout extends LinearLayout {

    public MoveUpLinearLayout(Context context) {
        super(context);
    }

    /**
     * Used when inflating from XML.
     */
    public MoveUpLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoveUpLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
