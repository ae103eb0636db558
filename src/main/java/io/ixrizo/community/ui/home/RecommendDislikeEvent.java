/*
 * Plain event holder with one public pid string, set at construction.
 */
package io.ixrizo.community.ui.home;

public class RecommendDislikeEvent {
    public String pid;

    public RecommendDislikeEvent(String pid) {
        this.pid = pid;
    }
}
