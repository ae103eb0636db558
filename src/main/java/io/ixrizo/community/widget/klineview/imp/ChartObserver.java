/*
 * Declares the calls a chart takes to add data at either end, toggle its default display, set
 * decimal digits and refresh.
 */
package io.ixrizo.community.widget.klineview.imp;

import io.ixrizo.community.widget.klineview.bean.QuotationBean;

import java.util.ArrayList;
import java.util.List;

public interface ChartObserver {
	/**
	 * Interface fields are implicitly public, static and final, so every implementer shares this
	 * one list instance.
	 */
	List<QuotationBean> mDatas = new ArrayList<>();
	void addHeaderData(int position);
	void addFooterData(int position);
	void setShowDefault(boolean isShouldShow);
	void setDcimalDigits(int dcimalDigits);
	void onRefresh();

}
