/*
 * An empty marker object; it holds no fields, so only its type carries meaning.
 */
package io.ixrizo.community.ui.recommend.event;

public class DeleteAllInterestEvent {

    public DeleteAllInterestEvent() {
    }
}
