/*
 * Callback for a single option action on a post member.
 */
package io.ixrizo.community.widget.post;

public interface OnPostMemberClickListener {
   void onOptionClick();
}
