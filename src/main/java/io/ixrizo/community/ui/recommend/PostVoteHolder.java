/*
 * Renders a post that carries a poll: it shows the title and body text, then builds a
 * VoteOptionView from the post's options and shows the total vote count once the user has voted. A
 * tap on an option calls the server through doVote. On success the chosen OptionJson is broadcast
 * on EventBus, and every attached PostVoteHolder whose post id matches updates its poll through
 * updateVoteShow. Holders subscribe in onViewAttachedToWindow and unsubscribe in
 * onViewDetachedFromWindow, so only on-screen items react to vote results. mType picks the display
 * mode: value 2 keeps the raw text in a larger font, and any other value gives a compact, tappable
 * preview.
 */
package io.ixrizo.community.ui.recommend;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnLongClick;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.R;
import io.ixrizo.community.api.post.PostService;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.post.OptionJson;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.ui.post.detail.PostDetailActivity;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.widget.post.PostContentTextView;
import io.ixrizo.community.widget.post.VoteOptionView;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class PostVoteHolder extends PostBaseHolder {
    /**
     * Rebuilt on every initOptions call. updateVoteShow uses it to apply a confirmed vote to the
     * currently shown poll.
     */
    private VoteOptionView voteOptionView;

    @BindView(R.id.vote_option_container)
    LinearLayout vote_option_container;
    @BindView(R.id.vote_count)
    TextView vote_count;
    @BindView(R.id.tv_news_content)
    PostContentTextView tv_news_content;

    public PostVoteHolder(View itemView) {
        super(itemView);
    }

    public PostVoteHolder(ViewGroup parent, int layoutId, int type) {
        super(parent, layoutId, type);
    }

    @Override
    public void bind(final PostJson item, int position) {
        super.bind(item, position);
        // Title and body formatting applies only to posts of type 20, but initOptions below still
        // runs for every post.
        if (item.type == 20) {
            // Mode 2 gets a 20sp title and keeps the text exactly as received.
            if (mType == 2)
                postContent.setTextSize(20f);
            String title = item.title;
            // Outside mode 2, line breaks are removed rather than replaced with spaces, so "
            // Hello\nworld " becomes "Helloworld".
            if (mType != 2)
                title = item.title.trim().replace("\n", "").replace("\r", "");
            if (!TextUtils.isEmpty(title)) {
                postContent.setPostText(BHUtils.cropString(title));
                postContent.setVisibility(View.VISIBLE);
            }


            String text = item.text;
            if (mType != 2)
                text = item.text.trim().replace("\n", "").replace("\r", "");
            if (!TextUtils.isEmpty(text)) {
                // The preview is capped at 10 lines with a trailing ellipsis, and a tap opens the
                // detail screen, passing mType == 1 as the last argument.
                if (mType != 2) {
                    tv_news_content.setMaxLines(10);
                    tv_news_content.setEllipsize(TextUtils.TruncateAt.END);
                    tv_news_content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PostDetailActivity.open(itemView.getContext(), item, false, mType == 1);
                        }
                    });
                }

                tv_news_content.setPostText(BHUtils.cropString(text));
                tv_news_content.setVisibility(View.VISIBLE);

            } else {
                tv_news_content.setVisibility(View.GONE);
            }
        }

        initOptions(item);
    }


    /**
     * A long press on the poll area or the body text calls showBottom(true). Returning true
     * consumes the gesture, so no click follows it.
     */
    @OnLongClick({R.id.vote_option_container, R.id.tv_news_content})
    public boolean onLongClick(View view) {
        showBottom(true);
        return true;
    }

    private void initOptions(final PostJson item) {
        List<OptionJson> options = item.options;
        // Old option views are removed first because recycled holders would otherwise stack one
        // poll on top of another.
        vote_option_container.removeAllViews();
        // With null or empty options the container is left empty and vote_count hidden.
        if (options == null || options.size() == 0) {
            vote_count.setText("");
            vote_count.setVisibility(View.GONE);
            return;
        }
        // Totals the likes over all options and marks the poll as voted if any option is liked.
        // For example, likes of 4 and 6 with one liked option give voted = true and voteCount =
        // 10.
        VoteOptionView.VoteSlice voteSlice = new VoteOptionView.VoteSlice();
        voteSlice.isVoted = false;
        for (OptionJson op : options) {
            if (op.liked) {
                voteSlice.isVoted = true;
            }
            voteSlice.voteCount += op.likes;
        }
        // A long press on an option calls showBottom(false), unlike the container's
        // showBottom(true). A plain tap opens the detail screen only outside mode 2.
        voteOptionView = new VoteOptionView.Builder(vote_option_container.getContext(), options, voteSlice)
                .setListener(new VoteOptionView.CheckedListener() {
                    @Override
                    public void onChecked(VoteOptionView v, OptionJson json) {
                        doVote(v, json, item);
                    }

                    @Override
                    public boolean onLongClick() {
                        showBottom(false);
                        return true;
                    }

                    @Override
                    public void onClick() {
                        if (mType != 2)
                            PostDetailActivity.open(itemView.getContext(), item, false, mType == 1);
                    }
                }).create();
        vote_option_container.addView(voteOptionView);
        // The count line appears only after the user has voted. In the example above it reads "10
        // 投票"; with no liked option it is cleared and hidden.
        if (voteSlice.isVoted) {
            vote_count.setText(String.format(Locale.getDefault(), "%d 投票", voteSlice.voteCount));
            vote_count.setVisibility(View.VISIBLE);
        } else {
            vote_count.setText("");
            vote_count.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewAttachedToWindow() {
        super.onViewAttachedToWindow();
        // This registration is paired with the unregister in onViewDetachedFromWindow, which
        // limits vote broadcasts to holders that are on screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVoteShow(OptionJson optionJson) {
        // Every attached holder receives every vote broadcast, so the post id is compared to
        // update only the matching poll. voteSuccess returns the new total, which is then shown.
        if (mPost.pid.equals(optionJson.pid)) {
            int vote = voteOptionView.voteSuccess(optionJson);
            vote_count.setText(String.format(Locale.getDefault(), "%d 投票", vote));
            vote_count.setVisibility(View.VISIBLE);
        }
    }

    private void doVote(final VoteOptionView layout, final OptionJson optionJson,
                        PostJson item) {
        // The post id is stamped on the option so that updateVoteShow can match the broadcast to
        // the right post.
        optionJson.pid = item.pid;
        JSONObject paramObject = new JSONObject();
        paramObject.put("pid", item.pid);
        paramObject.put("opid", optionJson.opid);
        paramObject.put("action", 1);
        // The request sends the post id, the option id and action 1. Results are delivered on the
        // main thread because both outcomes change views.
        HttpEngine.getInstance().create(PostService.class).optionUpdateLikes(paramObject)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EmptyJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure shows the error message and lets the option view undo the
                        // pending choice through voteFailed.
                        ToastUtil.showLENGTH_SHORT(e.getMessage());
                        layout.voteFailed(optionJson);
                    }

                    @Override
                    public void onNext(EmptyJson postJson) {
                        // The UI is not updated here directly. The broadcast reaches this holder
                        // and any other attached holder showing the same post.
                        EventBus.getDefault().post(optionJson);
                    }
                });
    }
}
