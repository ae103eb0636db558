package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.R;
import com.zhihu.matisse.ResultItem;

/**
 * Stand-in for the Matisse fork's VideoSizeFilter: refuses videos larger than a byte size or
 * longer than a duration in milliseconds. Images always pass.
 */
public class VideoSizeFilter extends Filter {

    private final long mMaxSizeBytes;
    private final long mMaxDurationMs;

    public VideoSizeFilter(int maxSizeBytes, int maxDurationMs) {
        mMaxSizeBytes = maxSizeBytes;
        mMaxDurationMs = maxDurationMs;
    }

    @Override
    public String filter(Context context, ResultItem item) {
        if (item == null || !item.isVideo()) {
            return null;
        }
        if (mMaxSizeBytes > 0 && item.size > mMaxSizeBytes) {
            return context.getString(R.string.matisse_video_too_big, mMaxSizeBytes / (1024 * 1024));
        }
        if (mMaxDurationMs > 0 && item.duration > mMaxDurationMs) {
            return context.getString(R.string.matisse_video_too_long, mMaxDurationMs / 60000);
        }
        return null;
    }
}
