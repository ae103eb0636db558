/*
 * Maps each KlineBean in the adapter's list onto a chart QuotationBean, filling the QuotationBean
 * passed in rather than creating one.
 */
package io.ixrizo.community.ui.kline;

import io.ixrizo.community.json.kline.KlineBean;
import io.ixrizo.community.widget.klineview.base.BaseKChartAdapter;
import io.ixrizo.community.widget.klineview.bean.QuotationBean;

public class KlineAdapter extends BaseKChartAdapter<KlineBean> {

	@Override
	public QuotationBean getData(QuotationBean data, KlineBean item, int position) {
		// With no bean to fill, it returns null and leaves item unread.
		if(data==null){
			return null;
		}
		// Turns item time into milliseconds by multiplying by 1000, for example 1500 becomes
		// 1500000.
		data.setTime(item.getTime()*1000l);
		// The first entry has no earlier bar, so its previous close is 0; later ones take the
		// close of the entry before it in datas.
		if (position == 0) {
			data.setLastClose(0);
		} else {
			data.setLastClose(datas.get(position - 1).getClose());
		}
		data.setOpen(item.getOpen());
		data.setClose(item.getClose());
		data.setHigh(item.getHigh());
		data.setLow(item.getLow());
		// The item's volumefrom becomes volume and volumeto becomes amount.
		data.setVolume(item.getVolumefrom());
		data.setAmount(item.getVolumeto());
		data.inflow=item.getInflow();
		data.outflow=item.getOutflow();
		data.boll_mb=item.getBoll_mb();
		data.boll_up=item.getBoll_up();
		data.boll_dn=item.getBoll_dn();
		data.ma5=item.getMa5();
		data.ma10=item.getMa10();
		data.ma30=item.getMa30();
		data.ma60=item.ma60;
		data.macd_diff=item.macd_diff;
		data.macd_bar=item.macd_bar;
		data.macd_dea=item.macd_dea;
		data.kdj_d=item.kdj_d;
		data.kdj_j=item.kdj_j;
		data.kdj_k=item.kdj_k;
		data.rsi=item.rsi;
		
		return data;
	}

}
