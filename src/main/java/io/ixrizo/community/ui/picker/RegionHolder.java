/*
 * Holds one region row of the picker list. ButterKnife binds the flag image, the name text and the
 * divider from the inflated item layout.
 */
package io.ixrizo.community.ui.picker;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.ixrizo.community.R;

/**
 * Region list item holder
 *
 */
public class RegionHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.flag)
    AppCompatImageView flag;
    @BindView(R.id.name)
    AppCompatTextView name;
    @BindView(R.id.divider)
    View divider;

    RegionHolder(View itemView) {
        super(itemView);
        // Binding runs in the constructor so the fields are set before any onBindViewHolder call
        // reads them.
        ButterKnife.bind(this, itemView);
    }

}
