package com.zhihu.matisse.picture;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zhihu.matisse.ResultItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Matisse fork's PreviewPagerAdapter: one PreviewImageItemFragment page per item
 * for AlbumPreviewActivity's pager.
 */
public class PreviewPagerAdapter extends FragmentPagerAdapter {

    /** Told which page became the pager's current one. */
    public interface OnPrimaryItemSetListener {
        void onPrimaryItemSet(int position);
    }

    private final List<ResultItem> mItems = new ArrayList<>();
    private final OnPrimaryItemSetListener mListener;

    public PreviewPagerAdapter(FragmentManager manager, OnPrimaryItemSetListener listener) {
        super(manager);
        mListener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        return PreviewImageItemFragment.newInstance(mItems.get(position));
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (mListener != null) {
            mListener.onPrimaryItemSet(position);
        }
    }

    /** Appends the items (a null list adds nothing); call notifyDataSetChanged afterwards. */
    public void addAll(List<ResultItem> items) {
        if (items != null) {
            mItems.addAll(items);
        }
    }
}
