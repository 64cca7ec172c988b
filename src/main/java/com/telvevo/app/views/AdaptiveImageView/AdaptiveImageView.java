/*
 * Image view whose height follows its drawable's aspect ratio, taking the full width it is
 * offered; with no drawable it measures as a normal image view.
 */
package com.telvevo.app.views.AdaptiveImageView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class AdaptiveImageView extends AppCompatImageView {

  public AdaptiveImageView(Context context, AttributeSet atts) {
    super(context, atts);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    final Drawable drawable = getDrawable();
    if( drawable == null ) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }
    final int width = MeasureSpec.getSize(widthMeasureSpec);
    // Example: a 200×100 drawable in a width of 300 gives 100 / 200 × 300 = 150; any fraction
    // rounds up.
    final int height = (int) Math.ceil((float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth() * width);
    setMeasuredDimension(width, height);
  }
}
