package io.ixrizo.community.ui.base;

/**
 * Callbacks for moving, finishing a drag of, and deleting a list item by position.
 */
public interface ItemTouchHelperAdapter {

    /**
     * 当一个Item被拖拽到新的位置
     * @param fromPosition
     * @param toPosition
     */
    void onItemMove(int fromPosition, int toPosition);

    /**
     * Item拖拽结束
     * @param finalPosition 拖拽完成后的位置
     */
    void onItemDragFinish(int finalPosition);


    void onItemDelete(final int position);
}
