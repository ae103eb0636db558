package io.ixrizo.community.widget.indexablerv.database;

/**
 * Header Footer Data Observer
 */

public class HeaderFooterDataObserver<T> {

    /**
     * T is the header or footer data type; every callback is empty, so subclasses override only
     * what they use.
     */
    public HeaderFooterDataObserver() {
    }

    /**
     * <br/>
     * 改变数据时触发</br>
     */
    public void onChanged() {
    }

    /**
     * <br/>
     * 添加 Header 或者 Footer 时触发</br>
     *
     * @param header  true: Header; false: Footer
     * @param preData previous data
     * @param data    data added
     */
    public void onAdd(boolean header, T preData, T data) {
    }

    /**
     * <br/>
     * 移除 Header 或者 Footer 时触发</br>
     *
     * @param header true: Header; false: Footer
     * @param object data removed
     */
    public void onRemove(boolean header, T object) {
    }

}
