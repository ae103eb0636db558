package io.ixrizo.community.ui.picker;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import io.ixrizo.community.R;
import io.ixrizo.community.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Country / region code picker that login, register and reset password start for result (request
 * 704). It lists every region; typing in the search box lays SearchFragment's filtered list over
 * it. Picking a row finishes with RESULT_OK and the code that follows the first space of the name
 * (e.g. " +86") in the extra "kRegionCode".
 */
public class RegionPicker extends BaseActivity {
    public static final String KEY_REGION_CODE = "kRegionCode";

    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.et_search)
    EditText et_search;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.fl_search)
    View fl_search;

    private SearchFragment searchFragment;
    private List<Region> regions;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_region_picker;
    }

    @Override
    protected void initViews() {
        tv_title.setText(R.string.region_picker_title);
        regions = loadRegions();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RegionAdapter());

        // The fragment comes from the layout's <fragment> tag, so its views exist already.
        searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.fl_content);
        searchFragment.bindData(regions);
        fl_search.setVisibility(View.GONE);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString().trim();
                // An empty query shows the full list again; SearchFragment keeps its last result.
                if (TextUtils.isEmpty(query)) {
                    fl_search.setVisibility(View.GONE);
                } else {
                    searchFragment.bindQueryText(query);
                    fl_search.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @OnClick(R.id.back)
    public void onClick(View view) {
        finish();
    }

    /**
     * Reads R.array.region_list, whose items are "name +code|pinyin".
     */
    private List<Region> loadRegions() {
        List<Region> list = new ArrayList<>();
        for (String item : getResources().getStringArray(R.array.region_list)) {
            int bar = item.indexOf('|');
            if (bar > 0) {
                list.add(new Region(item.substring(0, bar), R.drawable.ic_region_flag, item.substring(bar + 1)));
            }
        }
        return list;
    }

    /**
     * Same rule as SearchFragment: the code is the part of the name from its first space on.
     */
    private void pick(Region region) {
        if (region == null || TextUtils.isEmpty(region.name)) {
            return;
        }
        int index = region.name.indexOf(" ");
        if (index > 0) {
            Intent intent = new Intent();
            intent.putExtra(KEY_REGION_CODE, region.name.substring(index));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private class RegionAdapter extends RecyclerView.Adapter<RegionHolder> {

        @Override
        public RegionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final RegionHolder holder = new RegionHolder(LayoutInflater.from(RegionPicker.this)
                    .inflate(R.layout.item_region, parent, false));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        pick(regions.get(position));
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RegionHolder holder, int position) {
            Region region = regions.get(position);
            holder.name.setText(region.name);
            holder.flag.setImageResource(region.flag);
            holder.divider.setVisibility(position == regions.size() - 1 ? View.INVISIBLE : View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return regions.size();
        }
    }
}
