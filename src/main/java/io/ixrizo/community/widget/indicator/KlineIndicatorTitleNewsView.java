/*
 * Title view variant that keeps all of KlineIndicatorTitleView's behaviour. It overrides only
 * inflateView, to inflate view_indicator_ktime_title_news into itself. Both constructors pass
 * their arguments straight to the parent.
 */
package io.ixrizo.community.widget.indicator;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import io.ixrizo.community.R;

public class KlineIndicatorTitleNewsView extends KlineIndicatorTitleView {
	public KlineIndicatorTitleNewsView(Context context) {
		super(context);
	}

	public KlineIndicatorTitleNewsView(@NonNull Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void inflateView(Context context) {
		inflate(context, R.layout.view_indicator_ktime_title_news, this);
	}
}
