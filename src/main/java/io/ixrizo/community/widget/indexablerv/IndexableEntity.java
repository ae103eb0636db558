package io.ixrizo.community.widget.indexablerv;

/**
 * Model associate with the Adapter must be implements this interface
 *
 * <br/>
 * 若与 RecyclerView 联用必须实现此接口</br>
 */

public interface IndexableEntity {

    /**
     * indexBy
     * <br/>
     * 获取字段 indexBy</br>
     */
    String getFieldIndexBy();

    /**
     * indexBy
     * <br/>
     * 需自行赋值，赋值的内容将作为索引内容
     */
    void setFieldIndexBy(String indexByString);

    /**
     * pinyin indexBy
     * <br/>
     * 需自行赋值
     */
    void setFieldPinyinIndexBy(String indexByPinyin);
}
