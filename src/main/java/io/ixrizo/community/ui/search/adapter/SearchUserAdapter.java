package io.ixrizo.community.ui.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.ixrizo.community.R;
import io.ixrizo.community.json.MemberJson;
import io.ixrizo.community.ui.base.BaseViewHolder;
import io.ixrizo.community.ui.base.HeaderAdapter;
import io.ixrizo.community.ui.search.holder.SearchUserHolder;

/**
 * List of users, one SearchUserHolder row each (avatar, name, sign, fan count, medals and a
 * button): the user tab of the search screen, and the @-user picker, where the button says 选择
 * and picking posts a ChooseUserEvent stamped with chooseTime.
 */
public class SearchUserAdapter extends HeaderAdapter<MemberJson> {
    private final boolean isChoose;
    private final long chooseTime;
    private final boolean forContent;

    /** Rows follow / unfollow the user. */
    public SearchUserAdapter(Context context) {
        this(context, false, 0, false);
    }

    /**
     * With isChoose the rows pick a user instead; chooseTime and forContent are passed back in the
     * ChooseUserEvent so the screen that asked knows the answer is its own.
     */
    public SearchUserAdapter(Context context, boolean isChoose, long chooseTime, boolean forContent) {
        super(context);
        this.isChoose = isChoose;
        this.chooseTime = chooseTime;
        this.forContent = forContent;
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public BaseViewHolder onCreateAdapterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_user, parent, false);
        return new SearchUserHolder(view, isChoose, chooseTime, forContent);
    }

    @Override
    public void onBindAdapterViewHolder(BaseViewHolder holder, int position) {
        SearchUserHolder userHolder = (SearchUserHolder) holder;
        userHolder.bind(mDataList.get(position), position);
        // The last row has no divider under it.
        userHolder.line.setVisibility(position == mDataList.size() - 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Forwarded so each row follows UserFollowEvent only while it is on screen.
     */
    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.onViewAttachedToWindow();
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onViewDetachedFromWindow();
    }
}
