/*
 * Builds a vertical list of poll options, one inflated row per OptionJson, with child i always
 * matching optionJsons index i. createRetweet makes read-only rows with hidden percentages, while
 * Builder.create makes clickable rows that reflect the shared VoteSlice. Tapping an unvoted row
 * selects its button, raises a guard flag and reports the option through
 * CheckedListener.onChecked. The caller must then call voteSuccess or voteFailed, which update the
 * shared counts and clear the guard so another tap is accepted.
 */
package io.ixrizo.community.widget.post;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.json.post.OptionJson;
import io.ixrizo.community.ui.auth.LoginActivity;
import io.ixrizo.community.ui.auth.LoginSuccessCallback;

import java.util.List;
import java.util.Locale;

public class VoteOptionView extends LinearLayout {

    /**
     * Kept in the same order as the child rows, since showVote and voteFailed map option positions
     * to child indices.
     */
    private List<OptionJson> optionJsons;
    private CheckedListener listener;
    /**
     * Held by reference and changed in place by voteSuccess and voteFailed, so the object the
     * caller passed in sees the new voted flag and total.
     */
    private VoteSlice voteSlice;
    
    /**
     * Set when a tap is reported and cleared only by voteSuccess or voteFailed, so later taps are
     * ignored while one vote is pending.
     */
    private boolean mProtectFromCheckedChange = false;

    public VoteOptionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The shorter constructors delegate here, so every instance stacks its rows vertically.
        setOrientation(LinearLayout.VERTICAL);
    }

    public VoteOptionView(Context context) {
        this(context, null);
    }

    public VoteOptionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * Clears any existing rows first, so calling this again on a reused view replaces the list
     * instead of appending to it.
     */
    public void createRetweet(List<OptionJson> optionJsons, VoteSlice voteSlice){
        this.voteSlice = voteSlice;
        this.optionJsons = optionJsons;
        removeAllViews();
        for(OptionJson json : optionJsons){
            View item = createOptionViewForRetweet(json);
            addView(item);
        }
    }

    /**
     * Appends without clearing and reads voteSlice for each row, so the Builder must set
     * optionJsons and voteSlice before calling this.
     */
    private void create(){
        for(OptionJson json : optionJsons){
            View item = createOptionView(json);
            addView(item);
        }
    }

    private View createOptionViewForRetweet(OptionJson optionJson) {
        // With no parent, the XML root's layout params are dropped and addView gives the row
        // LinearLayout's default params instead.
        View optionView = LayoutInflater.from(getContext()).inflate(R.layout.item_vote_option, null);
        TextView vote_option_title = (TextView) optionView.findViewById(R.id.vote_option_title);
        VoteBar vote_bar = (VoteBar) optionView.findViewById(R.id.vote_bar);
        TextView bg_vote_bar = (TextView) optionView.findViewById(R.id.bg_vote_bar);
        bg_vote_bar.setSelected(true);
        // The bar stays empty and the percentage is hidden, so only the title and the liked state
        // are shown.
        vote_bar.setWidth(0);
        TextView vote_percent = (TextView) optionView.findViewById(R.id.vote_percent);
        vote_percent.setVisibility(View.GONE);
        vote_bar.setEnabled(false);
        vote_bar.setChecked(optionJson.liked);
        vote_option_title.setText(optionJson.text);
        return optionView;
    }

    private View createOptionView(final OptionJson optionJson) {
        View optionView = LayoutInflater.from(getContext()).inflate(R.layout.item_vote_option, null);
        View root_view = optionView.findViewById(R.id.root_view);
        final ImageView flag_btn_vote = (ImageView) optionView.findViewById(R.id.btn_vote);
        TextView vote_option_title = (TextView) optionView.findViewById(R.id.vote_option_title);
        final VoteBar vote_bar = (VoteBar) optionView.findViewById(R.id.vote_bar);
        final TextView vote_percent = (TextView) optionView.findViewById(R.id.vote_percent);

        vote_bar.setEnabled(false);
        vote_bar.setChecked(optionJson.liked);
        vote_option_title.setText(optionJson.text);

        // After a vote the button is disabled, and the row shows its final share immediately with
        // no animation.
        flag_btn_vote.setEnabled(!voteSlice.isVoted);
        flag_btn_vote.setSelected(optionJson.liked);
        if(voteSlice.isVoted){
            showData(vote_bar, vote_percent, optionJson);
        } else {
            vote_bar.setWidth(0);
        }

        root_view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(listener != null){
                    return listener.onLongClick();
                }
                return false;
            }
        });
        root_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(voteSlice.isVoted){
                    if(listener != null){
                        listener.onClick();
                    }
                } else {
                    // A second tap while a vote is pending undoes its own selection and stops
                    // there.
                    if(mProtectFromCheckedChange){
                        flag_btn_vote.setSelected(false);
                        return;
                    }
                    if(AccountManager.getInstance().getAccount().isGuest()){
                        // Guests are sent to log in first, and the vote is only reported after the
                        // login callback runs.
                        LoginActivity.open(getContext(), 2,
                                new LoginSuccessCallback() {
                                    @Override
                                    public void loginSuccess() {
                                        mProtectFromCheckedChange = true;
                                        flag_btn_vote.setSelected(true);
                                        if(listener != null){
                                            listener.onChecked(VoteOptionView.this, optionJson);
                                        }
                                    }
                                });
                    } else {
                        mProtectFromCheckedChange = true;
                        flag_btn_vote.setSelected(true);
                        if(listener != null){
                            listener.onChecked(VoteOptionView.this, optionJson);
                        }
                    }
                }
            }
        });
        // The option id is stored on the row so it can be looked up from the view later.
        optionView.setTag(optionJson.opid);
        return optionView;
    }

    public void setListener(CheckedListener listener){
        this.listener = listener;
    }

    public void showData(VoteBar vote_bar, TextView vote_percent, OptionJson optionJson){
        float percent = 0f;
        try {
            // The share is likes over the total vote count, for example 3 of 12 gives 0.25, shown
            // as "25%"; the int cast truncates, so 2 of 3 shows "66%".
            percent = (float) optionJson.likes / (float) voteSlice.voteCount;
        }catch (Exception e) {
        }
        vote_percent.setText(String.format(Locale.getDefault(), "%d%%", (int)(percent * 100)));
        vote_percent.setTextColor(ContextCompat.getColor(getContext(), optionJson.liked ? R.color.FBPT_3 : R.color.CT_1));
        vote_bar.setWidthPercent(percent);
    }

    private void showBarWithAnimator(final VoteBar vote_bar, float percent){
        // Grows the bar from empty to its final share over 300 milliseconds.
        ValueAnimator anim = ValueAnimator.ofFloat(0f, percent);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float val = (Float) valueAnimator.getAnimatedValue();
                vote_bar.setWidthPercent(val);
            }
        });
        anim.setDuration(300);
        anim.start();
    }

    public static class Builder{

        private VoteOptionView voteOptionView;

        /**
         * Writes the fields directly instead of going through createRetweet, so rows are only
         * built when create is called.
         */
        public Builder(Context context, List<OptionJson> data, VoteSlice voteSlice){
            voteOptionView = new VoteOptionView(context);
            voteOptionView.optionJsons = data;
            voteOptionView.voteSlice = voteSlice;
        }

        public Builder setListener(CheckedListener checkedListener){
            voteOptionView.listener = checkedListener;
            return this;
        }

        public VoteOptionView create(){
            voteOptionView.create();
            return voteOptionView;
        }

    }

    /**
     * Raises the total and the first option with a matching opid by one, redraws every row, and
     * returns the new total; for example, 12 votes become 13.
     */
    public int voteSuccess(OptionJson optionJson){
        voteSlice.isVoted = true;
        voteSlice.voteCount ++;
        for (OptionJson o : optionJsons) {
            if(o.opid.equals(optionJson.opid)){
                o.likes ++;
                o.liked = true;
                break;
            }
        }
        showVote();
        mProtectFromCheckedChange = false;
        return voteSlice.voteCount;
    }

    public void voteFailed(OptionJson optionJson){
        voteSlice.isVoted = false;
        // indexOf relies on OptionJson.equals; if nothing matches, the index is -1, getChildAt
        // returns null, and only the flags are reset.
        int index = optionJsons.indexOf(optionJson);
        View optionView = getChildAt(index);
        if(optionView != null){
            ImageView button = (ImageView) optionView.findViewById(R.id.btn_vote);
            button.setSelected(false);
        }
        mProtectFromCheckedChange = false;
    }

    private void showVote(){
        // Assumes the child count equals optionJsons.size(), as create builds one row per option
        // in order.
        int size = getChildCount();
        for(int i = 0; i < size; i++){
            View optionView = getChildAt(i);
            OptionJson json = optionJsons.get(i);
            View root_view = optionView.findViewById(R.id.root_view);
            ImageView flag_btn_vote = (ImageView) optionView.findViewById(R.id.btn_vote);
            final VoteBar vote_bar = (VoteBar) optionView.findViewById(R.id.vote_bar);
            TextView vote_percent = (TextView) optionView.findViewById(R.id.vote_percent);

            flag_btn_vote.setSelected(json.liked);
            // isVoted is true when this runs from voteSuccess, so every button is disabled.
            flag_btn_vote.setEnabled(!voteSlice.isVoted);
            vote_bar.setChecked(json.liked);

            float percent = 0f;
            try {
                percent = (float) json.likes / (float) voteSlice.voteCount;
            }catch (Exception e) {
            }

            int vPercent = (int)(percent * 100);
            vote_percent.setText(String.format(Locale.getDefault(), "%d%%", vPercent));
            vote_percent.setTextColor(ContextCompat.getColor(getContext(), json.liked ? R.color.FBPT_3 : R.color.CT_1));
            showBarWithAnimator(vote_bar, percent);

        }
    }

    public interface CheckedListener {
        void onChecked(VoteOptionView view, OptionJson optionJson);
        void onClick();
        boolean onLongClick();
    }

    /**
     * Shared poll state: whether the user has voted, and the total used as the denominator for
     * every percentage.
     */
    public static class VoteSlice{
        public boolean isVoted;
        public int voteCount;
    }

}
