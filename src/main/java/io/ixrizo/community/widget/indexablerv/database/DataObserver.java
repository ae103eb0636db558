package io.ixrizo.community.widget.indexablerv.database;

/**
 * Data Observer
 */

public class DataObserver {

    /**
     * All callbacks are empty, so subclasses override only the events they need.
     */
    public DataObserver() {
    }

    /**
     * <br/>
     * 数据初始化时触发；改变数据时触发</br>
     */
    public void onChanged() {
    }

    /**
     * <br/>
     * 设置数据后首次绘制完成时触发</br>
     */
    public void onInited() {
    }

    /**
     * <br/>
     * 设置数据</br>
     *
     * @param state Adapter State
     */
    public void onSetListener(int state) {
    }

}
