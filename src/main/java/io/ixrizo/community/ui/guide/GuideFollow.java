/*
 * Collects six layout resource ids for follow-guide items as int constants; with SOURCE retention
 * the annotation itself is dropped at compile time, and only the constants remain in use.
 */
package io.ixrizo.community.ui.guide;

import io.ixrizo.community.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface GuideFollow {
    int FOLLOW_GUIDE_TITLE = R.layout.item_guide_title;
    int FOLLOW_GUIDE_USER = R.layout.item_guide_text_user;
    int FOLLOW_GUIDE_TAG = R.layout.item_guide_text_tag;
    int FOLLOW_GUIDE_ITEM = R.layout.item_guide_item;
    int FOLLOW_GUIDE_USER_ITEM = R.layout.item_guide_user_item;
    int FOLLOW_GUIDE_MARGIN = R.layout.item_guide_margin;
}
