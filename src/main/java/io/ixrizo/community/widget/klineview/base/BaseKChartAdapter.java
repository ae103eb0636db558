package io.ixrizo.community.widget.klineview.base;

import io.ixrizo.community.widget.klineview.bean.QuotationBean;
import io.ixrizo.community.widget.klineview.imp.ChartObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds a K-line chart: keeps the raw items in time order (oldest first), turns each into a
 * QuotationBean through getData, publishes them in ChartObserver.mDatas and tells the chart it is
 * attached to (the last one that called registerObserver).
 *
 * @param <T> the raw bar type the server sends
 */
public abstract class BaseKChartAdapter<T> {
    /** Raw items, oldest first, index for index with ChartObserver.mDatas (read to copy a chart). */
    public final List<T> datas = new ArrayList<>();
    private ChartObserver mObserver;

    /**
     * Fills a bean from the item at this position of datas; null skips the item.
     */
    public abstract QuotationBean getData(QuotationBean data, T item, int position);

    public void registerObserver(ChartObserver observer) {
        mObserver = observer;
    }

    /** Replaces all items; the chart shows the newest bars. */
    public void setData(List<T> list) {
        List<T> items = list == null ? new ArrayList<T>() : new ArrayList<>(list);
        datas.clear();
        datas.addAll(items);
        rebuild();
        if (mObserver != null) {
            mObserver.onRefresh();
        }
    }

    /** Puts older items in front of the current ones (load more); the chart keeps its place. */
    public void addHeaderData(List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        int before = ChartObserver.mDatas.size();
        datas.addAll(0, list);
        rebuild();
        if (mObserver != null) {
            mObserver.addHeaderData(ChartObserver.mDatas.size() - before);
        }
    }

    /** Drops all items and empties the chart. */
    public void clearData() {
        datas.clear();
        ChartObserver.mDatas.clear();
        if (mObserver != null) {
            mObserver.onRefresh();
        }
    }

    private void rebuild() {
        List<QuotationBean> beans = new ArrayList<>(datas.size());
        for (int i = 0; i < datas.size(); i++) {
            QuotationBean bean = getData(new QuotationBean(), datas.get(i), i);
            if (bean != null) {
                beans.add(bean);
            }
        }
        ChartObserver.mDatas.clear();
        ChartObserver.mDatas.addAll(beans);
    }
}
