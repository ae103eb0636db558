/*
 * Connects a reposted-post list item to its views by looking up fourteen ids in the inflated item
 * layout and storing each view in a field of the PostRetweetHolder. The base binding fills the
 * fields it owns first, and this class adds the repost's own views: the original author row, the
 * link card, images, medals and the vote widget. unbind() reverses the process and nulls the same
 * fields once the item no longer needs its views.
 */
package io.ixrizo.community.ui.recommend;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.RetweetTextView;
import io.ixrizo.community.widget.WebImageView;
import io.ixrizo.community.widget.post.PostMultiDraweeView;
import io.ixrizo.community.widget.post.VoteOptionView;

public class PostRetweetHolder_ViewBinding<T extends PostRetweetHolder> extends PostBaseHolder_ViewBinding<T> {
  @UiThread
  public PostRetweetHolder_ViewBinding(T target, View source) {
    // The base binding runs first, so the shared PostBaseHolder fields are bound before the
    // repost-specific views below.
    super(target, source);

    // Each lookup is required, so a layout without the id fails at construction with a message
    // naming the quoted field. The AsType variants also check the view's class, while ll_ori_user,
    // ll_card, ll_ori_post and ll_content are kept as plain View.
    target.tv_retweet = Utils.findRequiredViewAsType(source, R.id.tv_retweet, "field 'tv_retweet'", RetweetTextView.class);
    target.ll_ori_user = Utils.findRequiredView(source, R.id.ll_ori_user, "field 'll_ori_user'");
    target.wiv_ori_avatar = Utils.findRequiredViewAsType(source, R.id.wiv_ori_avatar, "field 'wiv_ori_avatar'", WebImageView.class);
    target.iv_ori_v = Utils.findRequiredViewAsType(source, R.id.iv_ori_v, "field 'iv_ori_v'", ImageView.class);
    target.tv_ori_nick = Utils.findRequiredViewAsType(source, R.id.tv_ori_nick, "field 'tv_ori_nick'", TextView.class);
    target.ll_card = Utils.findRequiredView(source, R.id.ll_card, "field 'll_card'");
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_description = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tv_description'", TextView.class);
    target.wiv_ori_cover = Utils.findRequiredViewAsType(source, R.id.wiv_ori_cover, "field 'wiv_ori_cover'", WebImageView.class);
    target.postImages = Utils.findRequiredViewAsType(source, R.id.postImages, "field 'postImages'", PostMultiDraweeView.class);
    target.ll_ori_post = Utils.findRequiredView(source, R.id.ll_ori_post, "field 'll_ori_post'");
    target.ll_content = Utils.findRequiredView(source, R.id.ll_content, "field 'll_content'");
    target.ll_ori_medal = Utils.findRequiredViewAsType(source, R.id.ll_ori_medal, "field 'll_ori_medal'", LinearLayout.class);
    target.vote_view = Utils.findRequiredViewAsType(source, R.id.vote_view, "field 'vote_view'", VoteOptionView.class);
  }

  @Override
  public void unbind() {
    // The target is read into a local before super.unbind(), so the clearing below does not rely
    // on the field after the base class has run.
    T target = this.target;

    super.unbind();

    // Nulling every view reference lets the holder drop the inflated layout after unbinding.
    target.tv_retweet = null;
    target.ll_ori_user = null;
    target.wiv_ori_avatar = null;
    target.iv_ori_v = null;
    target.tv_ori_nick = null;
    target.ll_card = null;
    target.tv_title = null;
    target.tv_description = null;
    target.wiv_ori_cover = null;
    target.postImages = null;
    target.ll_ori_post = null;
    target.ll_content = null;
    target.ll_ori_medal = null;
    target.vote_view = null;
  }
}
