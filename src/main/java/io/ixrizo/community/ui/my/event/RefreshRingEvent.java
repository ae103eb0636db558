/*
 * Carries one BadgeJson, set by the constructor and kept in a public, mutable field.
 */
package io.ixrizo.community.ui.my.event;

import io.ixrizo.community.json.my.BadgeJson;

public class RefreshRingEvent {

    public BadgeJson badgeJson;

    public RefreshRingEvent(BadgeJson badgeJson) {
        this.badgeJson = badgeJson;
    }
}
