/*
 * Radio button whose width is forced to an exact fraction of the width its parent offers.
 */
package io.ixrizo.community.widget.post;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

public class VoteBar extends AppCompatRadioButton {
  private float percent;
  public VoteBar(Context context) {
    this(context, null);
  }

  public VoteBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public VoteBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // percent starts at 0, so the width is zero until setWidthPercent runs; 0.25 of 400px gives
    // exactly 100px.
    widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) * percent),
        MeasureSpec.EXACTLY);
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  public void setWidthPercent(float percent) {
    this.percent = percent;
    // requestLayout runs onMeasure again, so the new fraction takes effect.
    requestLayout();
  }
}
