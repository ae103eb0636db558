/*
 * Holds the market state that the chart views share: the latest real-time price tick, the id of
 * the main chart, two lists of flash entries, and one optional time listener. Callers read and
 * write these through plain getters and setters. notifyTime passes a tick to whichever listener
 * was set last. clear resets part of the state.
 */
package io.ixrizo.community.widget.chart;

import io.ixrizo.community.bean.MarketFlashInfo;
import io.ixrizo.community.json.quote.PriceTickJson;

import java.util.List;

/**
 * 行情最全的数据，需要用来显示的数据，都从这里拿
 */

public class MarketDataManager {

    private PriceTickJson priceTickJson;//屏幕上实时更新的数据
    private int curId;//主界面的K线图的主键
    private List<MarketFlashInfo> list;
    private List<MarketFlashInfo> flashInfoList;

    public PriceTickJson getPriceTickJson() {
        return priceTickJson;
    }

    public void setPriceTickJson(PriceTickJson priceTickJson) {
        this.priceTickJson = priceTickJson;
    }

    public int getCurId() {
        return curId;
    }

    public void setCurId(int curId) {
        this.curId = curId;
    }

    public List<MarketFlashInfo> getList() {
        return list;
    }

    public void setList(List<MarketFlashInfo> list) {
        this.list = list;
    }

    public List<MarketFlashInfo> getFlashInfoList() {
        return flashInfoList;
    }

    public void setFlashInfoList(List<MarketFlashInfo> flashInfoList) {
        this.flashInfoList = flashInfoList;
    }

    public interface TimeCallback {
        void onTime();
    }

    /**
     * Only one listener is kept, so calling setTimeCallback again replaces the previous one.
     */
    private TimeCallback timeCallback;

    /**
     * When no listener is set, this does nothing, so it may be called before setTimeCallback.
     */
    public void notifyTime() {
        if (timeCallback != null) {
            timeCallback.onTime();
        }
    }

    public void setTimeCallback(TimeCallback timeCallback) {
        this.timeCallback = timeCallback;
    }

    public void clear() {
        priceTickJson = null;
        // curId resets to -1 rather than 0; list and timeCallback are left as they are and survive
        // the reset.
        curId = -1;
        flashInfoList = null;
    }
}
