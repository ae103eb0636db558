/*
 * A pager title cell that inflates a layout holding the text, a badge dot and a small triangle
 * icon. When selected, the text turns bold and the triangle shows only for tab 0. When deselected,
 * the triangle hides and the text returns to normal weight. customRotation records the angle the
 * triangle ends at. triangleMarkRotate flips it between 0 and 180 with an animation, and
 * triangleDown forces it to 180. The content bounds it reports are simply the view's own bounds.
 */
package io.ixrizo.community.widget.indicator;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import io.ixrizo.community.R;

public class HomeIndicatorTitleView extends FrameLayout implements IMeasurablePagerTitleView {
	private View view_circle;
	private AppCompatTextView title;
	private ImageView iv_follow_down_triangle;

	@ColorInt
	private int mSelectedColor;
	@ColorInt
	private int mNormalColor;

	public HomeIndicatorTitleView(Context context) {
		super(context, null);
		init(context);
	}

	private void init(Context context) {
		// The child views are inflated into this frame; the findViewById calls below only work
		// after this.
		inflate(context, R.layout.view_indicator_home_title, this);
		view_circle = findViewById(R.id.view_circle);
		title = (AppCompatTextView) findViewById(R.id.title);
		iv_follow_down_triangle = (ImageView) findViewById(R.id.iv_follow_down_triangle);
		title.setTextColor(getResources().getColor(R.color.CM));
	}

	@Override
	public void onSelected(int index, int totalCount) {
		// Only the first tab ever shows the triangle.
		if (index == 0) {
			showDownTriangle();
		} else {
			hideDownTriangle();
		}
		if (title != null) {
			title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}
	}

	public void showBadge() {
		view_circle.setVisibility(VISIBLE);
	}

	public void hideBadge() {
		// INVISIBLE keeps the dot's space in the layout, while the GONE used for the triangle
		// frees that space.
		view_circle.setVisibility(INVISIBLE);
	}

	public void setCrumbCount(int crumbCount) {

	}


	public void showDownTriangle() {
		iv_follow_down_triangle.setVisibility(VISIBLE);
	}

	public void hideDownTriangle() {
		iv_follow_down_triangle.setVisibility(GONE);
	}

	/**
	 * Holds only 0 or 180 and is the start angle of the next animation.
	 */
	private float customRotation = 0;

	/**
	 * Worked example: from 0, the triangle animates 0→180 over duration milliseconds and
	 * customRotation becomes 180. The next call animates 180→360, which looks the same as 0, and
	 * resets the value to 0.
	 */
	public void triangleMarkRotate(int duration) {
		ObjectAnimator oa = ObjectAnimator
				.ofFloat(iv_follow_down_triangle,
						"rotation",
						customRotation,
						customRotation + 180);
		oa.setDuration(duration);
		oa.setInterpolator(new LinearInterpolator());
		oa.start();

		// The value is toggled right after start, so a call made mid-animation starts from the
		// recorded end angle, not the current one.
		if (customRotation == 0) {
			customRotation = 180;
		} else if (customRotation == 180) {
			customRotation = 0;
		}
	}

	@Override
	public void onDeselected(int index, int totalCount) {
		hideDownTriangle();

		if (title != null) {
			title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		}
	}

	@Override
	public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

	}

	@Override
	public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

	}

	@Override
	public int getContentLeft() {
		return getLeft();
	}

	@Override
	public int getContentTop() {
		return getTop();
	}

	@Override
	public int getContentRight() {
		return getRight();
	}

	@Override
	public int getContentBottom() {
		return getBottom();
	}

	public int getSelectedColor() {
		return mSelectedColor;
	}

	public void setSelectedColor(int selectedColor) {
		this.mSelectedColor = selectedColor;
	}

	public int getNormalColor() {
		return mNormalColor;
	}

	public void setNormalColor(int normalColor) {
		this.mNormalColor = normalColor;
	}

	public void setText(String text) {
		if (title != null) {
			title.setText(text);
		}
	}

	public String getTextValue() {
		// Returns "" when no text view was found; otherwise the text is trimmed.
		String textValue = "";
		if (title != null) {
			textValue = title.getText().toString().trim();
		}
		return textValue;
	}

	/**
	 * A 1 ms animation effectively snaps to 180. Recording 180 means the next triangleMarkRotate
	 * turns it back through 360.
	 */
	public void triangleDown() {
		ObjectAnimator oa = ObjectAnimator
				.ofFloat(iv_follow_down_triangle,
						"rotation",
						customRotation,
						180);
		oa.setDuration(1);
		oa.setInterpolator(new LinearInterpolator());
		oa.start();
		customRotation = 180;
	}
}
