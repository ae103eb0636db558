/*
 * Binds one feed row that shows a repost: the reposter's comments in a text block above a nested
 * preview of the original post. bind first lets PostBaseHolder fill the shared views, then draws
 * the comments, then calls setOriPostData, which calls setMedal last. The preview is drawn in one
 * of three ways, chosen from the original post's type: a link card, a vote, or an image grid.
 * mType, postContent, operateView and showBottom come from the base class. Views are reused from
 * one row to the next, so each step resets the visibility and style it depends on.
 */
package io.ixrizo.community.ui.recommend;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import io.ixrizo.community.R;
import io.ixrizo.community.json.MedalJson;
import io.ixrizo.community.json.post.PostJson;
import io.ixrizo.community.ui.mediabrowse.MediaBrowseActivity;
import io.ixrizo.community.ui.post.detail.PostDetailActivity;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.RetweetTextView;
import io.ixrizo.community.widget.WebImageView;
import io.ixrizo.community.widget.post.PostMultiDraweeView;
import io.ixrizo.community.widget.post.VoteOptionView;

import java.util.ArrayList;

public class PostRetweetHolder extends PostBaseHolder {

    /**
     * Card block (title, description, cover) is shown only when the original post has type 1 or 3
     * and is hidden in every other case.
     */
    @BindView(R.id.ll_card)
    View ll_card;
    @BindView(R.id.ll_content)
    View ll_content;
    @BindView(R.id.postImages)
    PostMultiDraweeView postImages;
    @BindView(R.id.tv_retweet)
    RetweetTextView tv_retweet;
    @BindView(R.id.vote_view)
    VoteOptionView vote_view;

    /**
     * Container for the whole original-post preview. Its click opens that post, and its long click
     * opens the same bottom sheet as the comment text.
     */
    @BindView(R.id.ll_ori_post)
    View ll_ori_post;
    @BindView(R.id.wiv_ori_avatar)
    WebImageView wiv_ori_avatar;
    @BindView(R.id.wiv_ori_cover)
    WebImageView wiv_ori_cover;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_description)
    TextView tv_description;
    @BindView(R.id.tv_ori_nick)
    TextView tv_ori_nick;
    /**
     * Badge beside the original author's nick, chosen in bind from the author's vtype.
     */
    @BindView(R.id.iv_ori_v)
    ImageView iv_ori_v;
    /**
     * Row that setMedal rebuilds with one 15dp icon for each medal of the original author.
     */
    @BindView(R.id.ll_ori_medal)
    LinearLayout ll_ori_medal;
    @BindView(R.id.ll_ori_user)
    View ll_ori_user;


    public PostRetweetHolder(ViewGroup parent, int layoutId, int type) {
        super(parent, layoutId, type);
    }

    public PostRetweetHolder(View itemView) {
        super(itemView);
    }

    /**
     * This override sets nothing. postContent is filled from the original post in setOriPostData,
     * not from the repost item.
     */
    @Override
    public void setContentText(PostJson item) {
    }


    @Override
    public void bind(final PostJson item, int position) {
        // Runs first so the base views are bound before this class changes postContent and
        // operateView.
        super.bind(item, position);

        // type 2 is the detail page
        if (mType == 2) {
            tv_retweet.setMaxLines(Integer.MAX_VALUE);
        } else {
            tv_retweet.setMaxLines(5);
        }
        // Comments are capped at 5 lines in the feed and are unlimited on the detail page.
        tv_retweet.setComments(item.feed_comments);
        tv_retweet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the detail page a tap does nothing, because that page is already open.
                if (mType != 2) {
                    PostDetailActivity.open(itemView.getContext(), item.pid, false);
                }
            }
        });
        tv_retweet.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showBottom(false);
                // Returning true consumes the long press, so the click listener does not also fire
                // and open the detail page.
                return true;
            }
        });

        if (item.org_post != null) {
            setOriPostData(item.org_post);
            ll_ori_post.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A vote post is opened by its pid alone. Any other post passes the full
                    // object to the detail page.
                    if (item.org_post.type == 20 && item.org_post.options != null && item.org_post.options.size() > 0) {
                        PostDetailActivity.open(itemView.getContext(), item.org_post.pid, false);
                    } else {
                        PostDetailActivity.open(itemView.getContext(), item.org_post, false);
                    }
                }
            });
            ll_ori_post.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showBottom(false);
                    return true;
                }
            });
            if (item.org_post.user != null) {
                // vtype 2 to 5 each select a badge drawable. Any other value uses INVISIBLE rather
                // than GONE, so the badge's space stays and the nick does not shift.
                if (item.org_post.user.vtype == 2) {
                    iv_ori_v.setImageResource(R.drawable.ic_v);
                    iv_ori_v.setVisibility(View.VISIBLE);
                } else if (item.org_post.user.vtype == 3) {
                    iv_ori_v.setImageResource(R.drawable.ic_v_blue);
                    iv_ori_v.setVisibility(View.VISIBLE);
                } else if (item.org_post.user.vtype == 4) {
                    iv_ori_v.setImageResource(R.drawable.ic_v_talent);
                    iv_ori_v.setVisibility(View.VISIBLE);
                } else if (item.org_post.user.vtype == 5) {
                    iv_ori_v.setImageResource(R.drawable.ic_v_pivot);
                    iv_ori_v.setVisibility(View.VISIBLE);
                } else iv_ori_v.setVisibility(View.INVISIBLE);
            }
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mType != 2) {
                    PostDetailActivity.open(itemView.getContext(), item.pid, false);
                }
            }
        });
    }

    private void setOriPostData(final PostJson org_post) {
        // These resets undo the vote branch's styling left by an earlier bind of this recycled
        // holder. That branch is the only one that shows the vote view and makes the text dark and
        // bold.
        vote_view.setVisibility(View.GONE);
        postContent.setTextColor(0xff5e5e5e);
        postContent.setTypeface(Typeface.create(postContent.getTypeface(), Typeface.NORMAL));

        if (org_post.user != null) {
            wiv_ori_avatar.setImageURI(org_post.user.avatar);
            tv_ori_nick.setText(org_post.user.nick);
        }

        // text must not be null here, since trim is called on it directly. Line breaks are removed
        // with no space put in their place: " hi\nthere\r" trims to "hi\nthere" and becomes
        // "hithere".
        String text = org_post.text.trim().replace("\n", "").replace("\r", "");

        // If only whitespace and line breaks remain, the text view is hidden so it leaves no blank
        // line.
        if (TextUtils.isEmpty(text)) {
            postContent.setVisibility(View.GONE);
        } else {
            postContent.setVisibility(View.VISIBLE);
            postContent.setPostText(text);
        }
        postContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showBottom(false);
                return true;
            }
        });
        postContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text taps open the original post, not the repost, and they do this even on the
                // detail page.
                PostDetailActivity.open(itemView.getContext(), org_post, false);
            }
        });
        // On the detail page the action bar is hidden and 15dp of bottom padding takes its place.
        if (mType == 2) {
            operateView.setVisibility(View.GONE);
            ll_content.setPadding(0, 0, 0, UIUtils.dpToPx(15));
        }

        // types 1 and 3 show a card, type 20 with options is a vote
        if (org_post.type == 1 || org_post.type == 3) {
            ll_card.setVisibility(View.VISIBLE);
            postImages.setVisibility(View.GONE);
            if (org_post.card != null) {
                String title = "";
                if (!TextUtils.isEmpty(org_post.card.title)) {
                    // Tabs are stripped as well as line breaks, so card text stays on one line.
                    title = org_post.card.title.trim().replace("\t", "").replace("\n", "").replace("\r", "");
                }
                String dcp = "";
                if (!TextUtils.isEmpty(org_post.card.text)) {
                    dcp = org_post.card.text.trim().replace("\t", "").replace("\n", "").replace("\r", "");
                }
                tv_title.setText(title);
                tv_description.setText(dcp);
                if (org_post.card.img_infos != null && !org_post.card.img_infos.isEmpty()) {
                    wiv_ori_cover.setVisibility(View.VISIBLE);
                    // Only the first image's thumbnail is used as the cover.
                    wiv_ori_cover.setImageURI(org_post.card.img_infos.get(0).thumb_url);
                } else {
                    wiv_ori_cover.setVisibility(View.GONE);
                }
            }
        } else if (org_post.type == 20 && org_post.options != null && org_post.options.size() > 0) {
            ll_card.setVisibility(View.GONE);
            // title must not be null on this path. Its text replaces the post text whenever the
            // trimmed title is not empty.
            String title = org_post.title.trim().replace("\n", "").replace("\r", "");
            if (!TextUtils.isEmpty(title)) {
                postContent.setVisibility(View.VISIBLE);
                postContent.setPostText(BHUtils.cropString(title));
            }
            // Vote titles use 17sp, bold, dark grey, and grow to 20sp on the detail page.
            postContent.setTextSize(17);
            postContent.setTextColor(0xff333333);
            postContent.setTypeface(postContent.getTypeface(), Typeface.BOLD);
            if (mType == 2) {
                postContent.setTextSize(20);
            }
            vote_view.setVisibility(View.VISIBLE);
            VoteOptionView.VoteSlice option = new VoteOptionView.VoteSlice();
            // The preview is always built as not yet voted, whatever the user has done.
            option.isVoted = false;
            vote_view.createRetweet(org_post.options, option);
            postContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text, the vote view and the outer container all open the vote post by
                    // pid.
                    PostDetailActivity.open(itemView.getContext(), org_post.pid, false);
                }
            });
            vote_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PostDetailActivity.open(itemView.getContext(), org_post.pid, false);
                }
            });
            vote_view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showBottom(false);
                    return true;
                }
            });
        } else {
            ll_card.setVisibility(View.GONE);
            if (org_post.imgs == null || org_post.imgs.isEmpty()) {
                postImages.setVisibility(View.GONE);
            } else {
                postImages.setVisibility(View.VISIBLE);
                postImages.setImageUris(org_post.imgs);
                postImages.setOnItemClickListener(new PostMultiDraweeView.OnItemClickListener() {
                    @Override
                    public void onPicClick(int picIndex, Rect itemRect) {
                        // An index outside imgs falls back to opening the post. For example, with
                        // 3 images an index of 3 or -1 opens the detail page, and 0 to 2 opens the
                        // media browser at that image.
                        if (picIndex >= org_post.imgs.size() || picIndex < 0) {
                            PostDetailActivity.open(itemView.getContext(), org_post, false);
                        } else {
                            // The click is reported before the browser opens. The raw cast
                            // succeeds only if imgs is an ArrayList at runtime.
                            ReportManager.getInstance().clickPost("MediaBrowse", org_post.pid);
                            MediaBrowseActivity.open(itemView.getContext(), (ArrayList) org_post.imgs, picIndex);
                        }
                    }

                    @Override
                    public void onLongClick() {
                        // A long press on any image opens the same bottom sheet as the text views.
                        showBottom(false);
                    }
                });
            }
        }

        // Runs on every path, so the medal row always matches this original post.
        setMedal(org_post);

    }

    private void setMedal(PostJson org_post) {
        // The row is hidden when there is no user, the medal list is null, or the list is empty.
        if (org_post.user == null || org_post.user.medals == null || org_post.user.medals.isEmpty()) {
            ll_ori_medal.setVisibility(View.GONE);
        } else {
            ll_ori_medal.setVisibility(View.VISIBLE);
            // Clearing first keeps icons from piling up when a recycled holder is bound again.
            ll_ori_medal.removeAllViews();
            for (MedalJson medalJson : org_post.user.medals) {
                WebImageView imageView = new WebImageView(itemView.getContext());
                // Each icon takes 15dp plus a 2dp right margin, so three medals need 51dp.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtils.dpToPx(15), UIUtils.dpToPx(15));
                imageView.setImageURI(medalJson.url);
                params.setMargins(0, 0, UIUtils.dpToPx(2), 0);
                imageView.setLayoutParams(params);
                ll_ori_medal.addView(imageView);
            }
            ll_ori_medal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row opens one fixed post by id, whichever medals are shown.
                    PostDetailActivity.open(itemView.getContext(), "5b20df5f4bf25d7591f016f0", false);
                }
            });
        }
    }
}
