/*
 * Source-only int-def that limits description row kinds to two layout resource ids. The layout id
 * itself is passed to the holder factory as the row kind.
 */
package io.ixrizo.community.ui.tagdetail;

import android.support.annotation.IntDef;

import io.ixrizo.community.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({TagDcp.TAG_DCP_COMMON, TagDcp.TAG_DCP_MORE_TEXT})
public @interface TagDcp {
    int TAG_DCP_COMMON = R.layout.item_tagdetail_dcp;

    int TAG_DCP_MORE_TEXT = R.layout.item_tagdetail_dcp_text;

}
