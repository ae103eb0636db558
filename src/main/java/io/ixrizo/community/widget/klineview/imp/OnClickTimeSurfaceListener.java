/*
 * Callbacks a time chart surface fires to show or hide one quotation's details and report a click.
 */
package io.ixrizo.community.widget.klineview.imp;

import io.ixrizo.community.widget.klineview.bean.QuotationBean;

public interface OnClickTimeSurfaceListener {
	void showIndicateQuotation(QuotationBean mOhlcData);
	void hideIndicateQuotation();
	void onTimeClick();

}
