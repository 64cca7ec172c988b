/*
 * Moves its view up while a Snackbar layout below it slides in or out: the CoordinatorLayout asks
 * layoutDependsOn which siblings to track, then calls onDependentViewChanged each time one of them
 * moves.
 */
package com.telvevo.app.behavior;

import android.os.Build;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

public class MoveUpwardBehavior extends CoordinatorLayout.Behavior<View> {

	private static final boolean SNACKBAR_BEHAVIOR_ENABLED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	@Override
	public boolean layoutDependsOn(CoordinatorLayout parent, View child,
	                               View dependency) {
		return SNACKBAR_BEHAVIOR_ENABLED && dependency instanceof Snackbar.SnackbarLayout;
	}

	@Override
	public boolean onDependentViewChanged(CoordinatorLayout parent, View child,
	                                      View dependency) {
		// The offset is the snackbar's top edge relative to its resting place, capped at 0 so the
		// view never moves down; for a 48-pixel snackbar at rest (translation 0) this gives -48,
		// and halfway in (translation 24) it gives -24.
		float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
		child.setTranslationY(translationY);
		return true;
	}
}
