/*
 * Shows the media chosen for a comment as a horizontal list. Rendering and item clicks are handed
 * to ImgAdapter. The view keeps its own reference to the selected list for getSelectedItems and
 * clear.
 */
package io.ixrizo.community.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.zhihu.matisse.ResultItem;

import io.ixrizo.community.ui.post.detail.ImgAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommentImgAddView extends RecyclerView {

    private ImgAdapter adapter;

    /**
     * Starts empty, so getSelectedItems returns an empty list rather than null before any
     * selection is set.
     */
    private List<ResultItem> list = new ArrayList<>();


    public CommentImgAddView(Context context) {
        super(context);
        init();
    }

    public CommentImgAddView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public CommentImgAddView(Context context, @Nullable AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        setLayoutManager( layoutManager );

        adapter = new ImgAdapter(getContext());
        this.setAdapter(adapter);
    }

    public void setSelectMedias(List<ResultItem> list){
        this.list = list;
        adapter.setSelectMedias(list);
    }

    public List<ResultItem> getSelectedItems(){
        return list;
    }

    /**
     * Empties the stored list in place, so the list handed to setSelectMedias is emptied too, then
     * asks the adapter to rebind. A null list passed earlier would make this throw.
     */
    public void clear(){
        list.clear();
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(ImgAdapter.OnItemClickListener l){
        adapter.setOnItemClickListener(l);
    }

}
