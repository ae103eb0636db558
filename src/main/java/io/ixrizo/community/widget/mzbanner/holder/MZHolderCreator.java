/*
 * Factory contract: each call to createViewHolder returns a holder of type VH.
 */
package io.ixrizo.community.widget.mzbanner.holder;

public interface MZHolderCreator<VH extends MZViewHolder> {
    /**
     * 创建ViewHolder
     */
    VH createViewHolder();
}
