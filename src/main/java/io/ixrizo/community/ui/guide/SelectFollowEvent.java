/*
 * Carries the tapped item, with isFollow already holding its new state, to the activity.
 */
package io.ixrizo.community.ui.guide;

import io.ixrizo.community.json.GuideFollowJson;

public class SelectFollowEvent {
    public GuideFollowJson followJson;

    public SelectFollowEvent(GuideFollowJson followJson){
        this.followJson = followJson;
    }
}
