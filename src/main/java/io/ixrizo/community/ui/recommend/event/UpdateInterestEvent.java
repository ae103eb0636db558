/*
 * An event object that carries one list position, set in its constructor and kept in a public
 * field.
 */
package io.ixrizo.community.ui.recommend.event;

public class UpdateInterestEvent {
    public int position;

    public UpdateInterestEvent(int position) {
        this.position = position;
    }
}
