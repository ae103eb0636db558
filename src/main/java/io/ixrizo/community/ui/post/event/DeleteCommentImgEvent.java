/*
 * Event type with no fields; only its class distinguishes it.
 */
package io.ixrizo.community.ui.post.event;

public class DeleteCommentImgEvent {
}
