/*
 * Shared base for the search tabs. It inflates one layout holding a refresh list and an empty
 * view, which subclasses reach through the two bound fields. It also declares search, the entry
 * point each tab implements to fetch and show results for a word.
 */
package io.ixrizo.community.ui.search.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.ui.base.BHRefreshLayout;
import io.ixrizo.community.ui.base.BaseFragment;
import io.ixrizo.community.widget.EmptyView;

public abstract class SearchBaseFragment extends BaseFragment {

    @BindView(R.id.refreshlayout)
    BHRefreshLayout refreshLayout;
    @BindView(R.id.empty_view)
    EmptyView empty_view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base, null);
        return view;
    }

    /**
     * In the tabs shown, key is the word to search, isRefresh true starts from the first page, and
     * false continues paging.
     */
    public abstract void search(String key, boolean isRefresh);
}
