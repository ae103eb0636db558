package io.ixrizo.community.ui.market;

import android.support.v7.widget.RecyclerView;

/**
 * Listener for manual initiation of a drag.
 */
public interface StartDragListener {
	/**
	 * Called when a view is requesting a start of a drag.
	 * @param viewHolder The holder of the view to drag.
	 */
	void startDragItem(RecyclerView.ViewHolder viewHolder);
}
