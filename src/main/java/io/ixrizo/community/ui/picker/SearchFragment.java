/*
 * Shows a filterable list of regions and returns the picked region's code to the calling activity
 * as its result. Callers must hand it the full list through bindData after the view exists,
 * because that call sets up the bound RecyclerView. A query that arrives before the data is kept
 * lowercased and applied once the data is bound. Each later non-empty query runs the adapter's
 * filter, which matches against the full list, replaces the shown items and toggles the no-result
 * text.
 */
package io.ixrizo.community.ui.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.ixrizo.community.R;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment {

    @BindView(R.id.recycler)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_no_result)
    TextView mTvNoResult;

    /**
     * Lowercased query saved while no data is bound; bindData applies it.
     */
    private String mQueryText;
    private List<Region> mData;
    private SearchAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_prefecture, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Must run after onCreateView, since it uses mRecyclerView. The adapter copies data into its
     * own list, so filtering searches mData while the list shows the copy.
     */
    public void bindData(List<Region> data) {
        mData = data;
        mAdapter = new SearchAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);

        if (mQueryText != null) {
            mAdapter.getFilter().filter(mQueryText);
        }
    }

    public void bindQueryText(String newText) {
        if (mData == null) {
            mQueryText = newText.toLowerCase();
        } else {
            // An empty query is ignored, so the list keeps its last filtered contents rather than
            // going back to all regions.
            if (!TextUtils.isEmpty(newText)) {
                mAdapter.getFilter().filter(newText.toLowerCase());
            }
        }
    }

    private class SearchAdapter extends RecyclerView.Adapter<RegionHolder> implements Filterable {

        private List<Region> items = new ArrayList<>();

        /**
         * Starts with every region shown; mData must already be set or addAll throws.
         */
        SearchAdapter() {
            items.clear();
            items.addAll(mData);
        }

        @Override
        public RegionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final RegionHolder holder = new RegionHolder(LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_region, parent, false));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because holders are reused across rows.
                    // NO_POSITION means the row no longer maps to an item, so the click is
                    // dropped.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Region region = items.get(position);
                    if (region != null && !TextUtils.isEmpty(region.name)) {
                        // The region code follows the first space in the name
                        int index = region.name.indexOf(" ");
                        // For the name "Osaka 27", index is 5 and the extra is substring(5), "
                        // 27". A name with no space, or one starting with a space, sets no result
                        // and leaves the activity open.
                        if (index > 0) {
                            Intent intent = new Intent();
                            intent.putExtra("kRegionCode", region.name.substring(index));
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }
                    }
                }
            });
            return holder;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RegionHolder holder, int position) {
            Region region = items.get(position);

            holder.name.setText(region.name);
            holder.flag.setImageResource(region.flag);
        }

        @Override
        public Filter getFilter() {
            // A new Filter is built on each call. performFiltering runs on a worker thread and
            // publishResults on the main thread.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    ArrayList<Region> regions = new ArrayList<>();

                    for (Region region : mData) {
                        // A region matches when its pinyin starts with the query or its name
                        // contains it. For example, query "bei" matches pinyin "beijing".
                        if (region.pinyin.startsWith(constraint.toString()) || region.name.contains(constraint)) {
                            regions.add(region);
                        }
                    }

                    FilterResults results = new FilterResults();
                    results.count = regions.size();
                    results.values = regions;

                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                    @SuppressWarnings("unchecked")
                    ArrayList<Region> regions = (ArrayList<Region>) results.values;

                    // The list is refilled in place, so the click handler and onBindViewHolder
                    // keep reading the same list object.
                    items.clear();
                    items.addAll(regions);

                    // Zero matches show the no-result text; INVISIBLE keeps its layout space when
                    // it is hidden.
                    if (results.count == 0) {
                        mTvNoResult.setVisibility(View.VISIBLE);
                    } else{
                        mTvNoResult.setVisibility(View.INVISIBLE);
                    }

                    // A full refresh is needed because the whole item set is replaced.
                    notifyDataSetChanged();
                }
            };
        }
    }

}
