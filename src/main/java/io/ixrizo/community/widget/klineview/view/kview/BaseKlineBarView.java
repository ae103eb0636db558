/*
 * Adds the header text for the main chart on top of the scrolling gesture view it extends.
 * Depending on the header mode, it prints moving-average or BOLL values for the quotation at the
 * indicator line. Its data setup runs the parent's setup first and then builds only the volume
 * averages.
 */
package io.ixrizo.community.widget.klineview.view.kview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import io.ixrizo.community.widget.klineview.bean.QuotationBean;
import io.ixrizo.community.widget.klineview.utils.NumberUtils;

public abstract class BaseKlineBarView extends KLineGestureScollView {

	public BaseKlineBarView(Context context) {
		this(context, null);
	}

	public BaseKlineBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}


	public BaseKlineBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	@Override
	protected void drawTop(Canvas mCanvas,int indicateLineIndex) {
		// indicateLineIndex must be a valid position in mDatas, or get throws.
		QuotationBean mQuotationBean = mDatas.get(indicateLineIndex);
		// Mode 0 shows MA5, MA10 and MA30, mode 1 shows the BOLL bands, and any other mode draws
		// no header.
		if (TARGET_HEADER_INDEX == 0||TARGET_HEADER_INDEX==1) {
			String title,titleM5,titleM10,titleM30;
			if (TARGET_HEADER_INDEX == 0) {
				// The section title appears only for CNY, and the empty title is skipped when
				// drawing.
				if (isCny) {
					title = "均线";
				} else {
					title = "";
				}
				titleM5 = "MA5：";
				titleM10 = "MA10：";
				titleM30 = "MA30：";

				// A value of zero or below is shown as "- -" in place of a number.
				titleM5 = titleM5 + (mQuotationBean.ma5 > 0 ? NumberUtils.getMarketMoney(mQuotationBean.ma5) : "- -");
				titleM10 = titleM10 + (mQuotationBean.ma10 > 0 ? NumberUtils.getMarketMoney(mQuotationBean.ma10) : "- -");
				titleM30 = titleM30 + (mQuotationBean.ma30 > 0 ? NumberUtils.getMarketMoney(mQuotationBean.ma30) : "- -");
			} else {
				title = "BOLL";
				titleM5 = "UP：";
				titleM10 = "MID：";
				titleM30 = "LOW：";

				// Each BOLL value is shown only when it is positive.
				titleM5 = titleM5 + (mQuotationBean.boll_up > 0 ? NumberUtils.getMarketMoney(mQuotationBean.boll_up) : "- -");
				titleM10 = titleM10 + (mQuotationBean.boll_mb > 0 ? NumberUtils.getMarketMoney(mQuotationBean.boll_mb) : "- -");
				titleM30 = titleM30 + (mQuotationBean.boll_dn > 0 ? NumberUtils.getMarketMoney(mQuotationBean.boll_dn) : "- -");
			}
			// Text starts 4dp right of the left offset and sits 4dp above topRect.top.
			float x = topRect.left + offsetWidth + dip2px(4);
			float y = topRect.top - dip2px(4);
			if (!TextUtils.isEmpty(title)) {
				// Each setTextR result plus a 10dp gap becomes the next x, so the labels run left
				// to right. The last label uses setText because nothing follows it.
				x = setTextR(title, x, y, mCanvas, Paint.Align.LEFT, -1, textSize)+dip2px(10);
			}
			if (!TextUtils.isEmpty(titleM5)) {
				x = setTextR(titleM5, x, y, mCanvas, Paint.Align.LEFT, colorAvlData5, textSize)+dip2px(10);
			}
			if (!TextUtils.isEmpty(titleM10)) {
				x = setTextR(titleM10, x, y, mCanvas, Paint.Align.LEFT, colorAvlData10, textSize)+dip2px(10);
			}
			if (!TextUtils.isEmpty(titleM30)) {
				setText(titleM30, x, y, mCanvas, Paint.Align.LEFT, colorAvlData30, textSize);
			}
		}
	}


	@Override
	protected void initData() {
		// The parent's setup runs before the averages are built.
		super.initData();
		initAverage();
	}
	
	@Override
	protected void initAverage() {
		// Only the volume averages are built here.
		initVolueAverage();
	}

	
}
