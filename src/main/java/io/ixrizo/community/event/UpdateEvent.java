/*
 * Wraps an UpdateJson describing the version upgrade being announced.
 */
package io.ixrizo.community.event;

import io.ixrizo.community.json.config.UpdateJson;

/**
 * 版本升级通知
 *
 */
public class UpdateEvent {
    public UpdateJson updateJson;

    public UpdateEvent(UpdateJson updateJson) {
        this.updateJson = updateJson;
    }
}
