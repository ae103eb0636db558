/*
 * Callbacks a chart surface fires to show or hide one quotation's details; the click and download
 * calls return booleans to the caller.
 */
package io.ixrizo.community.widget.klineview.imp;

import io.ixrizo.community.widget.klineview.bean.QuotationBean;

public interface OnClickSurfaceListener {
	void showIndicateQuotation(QuotationBean mOhlcData);
	void hideIndicateQuotation();
	boolean onKLClick();
	boolean onDownload();

}
