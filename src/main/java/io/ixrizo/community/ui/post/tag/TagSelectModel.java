/*
 * Loads tags through TagApi into a TagSelectAdapter. refreshHot appends hot tags under a title
 * row, and tagQuery replaces the list with search results. Only failures reach the optional
 * RefreshListener; successful loads update the adapter without notifying it. setAdapter must be
 * called before a response arrives, because onNext uses the adapter without a null check.
 */
package io.ixrizo.community.ui.post.tag;

import android.arch.lifecycle.ViewModel;

import io.ixrizo.community.api.tag.TagApi;
import io.ixrizo.community.common.RefreshListener;
import io.ixrizo.community.json.TagJson;
import io.ixrizo.community.json.tag.TagListJson;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class TagSelectModel extends ViewModel {

    private TagApi tagApi;
    private RefreshListener listener;
    private TagSelectAdapter adapter;

    private String cursor;

    public TagSelectModel() {
        this.tagApi = new TagApi();
    }

    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    public void setAdapter(TagSelectAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Uses addData, so the hot section is appended after whatever the adapter already holds.
     */
    public void refreshHot() {
        tagApi.tagHot()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TagListJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null)
                            listener.onRefreshed(false, "网络不给力哦~", 0, true);
                    }

                    @Override
                    public void onNext(TagListJson json) {
                        if (json != null && json.list != null) {
                            // 101: first hot tag, 102: "hot" title row
                            if(json.list.size()>0)
                            json.list.get(0).type = 101;
                            TagJson hotJsonModel = new TagJson();
                            hotJsonModel.type = 102;
                            // The title row is inserted even when the list is empty, so an empty
                            // result shows only the title. For example, three tags give
                            // [title(102), t1(101), t2, t3].
                            json.list.add(0,hotJsonModel);
                            adapter.addData(json.list);
                        }
                    }
                });
    }

    public void tagQuery(String tag){
        tagApi.tagQuery(tag)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TagListJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null)
                            listener.onRefreshed(false, "网络不给力哦~", 0, true);
                    }

                    @Override
                    public void onNext(TagListJson json) {
                        if (json != null && json.list != null) {
                            // Replaces all rows, hot section included. A null response or list
                            // leaves the current rows unchanged.
                            adapter.setData(json.list);
                        }
                    }
                });
    }
}
