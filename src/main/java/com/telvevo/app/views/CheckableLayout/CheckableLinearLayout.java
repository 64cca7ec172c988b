/*
 * LinearLayout that can be checked, showing that state in three ways: the checked drawable state
 * for selectors, accessibility events and node info, and a visual change. Each real change of
 * state runs a 300 ms fade and swaps the background between the accent and white colours, while
 * every call to setChecked refreshes the drawable state so onCreateDrawableState adds or leaves
 * out the checked flag.
 */
package com.telvevo.app.views.CheckableLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.telvevo.app.R;

public class CheckableLinearLayout extends LinearLayout implements Checkable {

  /**
   * Merged into the drawable state so state-list drawables and selectors can react to checking.
   */
  public static final int[] CHECKED_STATE = { android.R.attr.state_checked };

  public CheckableLinearLayout(Context context, AttributeSet atts) {
    super(context, atts);
  }

  public boolean checked = false;

  @Override
  public boolean isChecked() {
    return checked;
  }

  @Override
  public int[] onCreateDrawableState(final int extraSpace) {
    // Asks for one extra slot to hold the checked state merged below.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
    if ( isChecked() ) {
      mergeDrawableStates(drawableState, CHECKED_STATE);
    }
    return drawableState;
  }

  @Override
  public void onInitializeAccessibilityEvent(final AccessibilityEvent event) {
    super.onInitializeAccessibilityEvent(event);
    event.setChecked(checked);
  }

  @Override
  public void onInitializeAccessibilityNodeInfo(final AccessibilityNodeInfo info) {
    super.onInitializeAccessibilityNodeInfo(info);
    info.setCheckable(true);
    info.setChecked(checked);
  }

  @Override
  public void setChecked(final boolean checked) {
    // Setting the same value again skips the animation and background change.
    if( this.checked != checked ) {
      this.checked = checked;
      clearAnimation();

      final Animation animation;
      // Fades from 0 to 1 when checked and from 1 to 0 when unchecked; setFillAfter keeps the
      // final alpha once it ends.
      if( checked ) {
        animation = new AlphaAnimation(0, 1);
      } else {
        animation = new AlphaAnimation(1, 0);
      }
      animation.setDuration(300);
      animation.setFillAfter(true);
      setAnimation(animation);
      animation.startNow();

      setBackgroundResource(checked ? R.color.colorAccent : R.color.colorWhite );
    }
    // Runs on every call, so onCreateDrawableState is asked again and drawables see the current
    // state.
    refreshDrawableState();
  }

  @Override
  public void toggle() {
    setChecked(!checked);
  }
}
