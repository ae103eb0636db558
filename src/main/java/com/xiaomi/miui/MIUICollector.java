/*
 * Packs favorite details into a Bundle and broadcasts them to the MIUI personal assistant app. The
 * nested Builder fills string keys one setter at a time, build wraps the result in a collector,
 * and sender delivers it as an explicit broadcast.
 */
package com.xiaomi.miui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 功能：MIUI 收藏工具
 */
public class MIUICollector {

    private Bundle bundle;

    public MIUICollector(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * sender
     *
     * @param context 上下文
     */
    public void sender(Context context) {
        // A null or empty bundle sends nothing, so a collector built without calling any setter
        // does nothing here.
        if (bundle != null && !bundle.isEmpty()) {
            String PERSONALASSISTANT_PACKAGE_NAME = "com.miui.personalassistant";
            String PERSONALASSISTANT_PACKAGE_PERMISSION_FAVORITE = "com.miui.personalassistant.permission.FAVORITE";
            String PERSONALASSISTANT_ACTION_FAVORITE = "com.miui.personalassistant.action.FAVORITE";

            Intent favosIntent = new Intent(PERSONALASSISTANT_ACTION_FAVORITE);
            favosIntent.putExtras(bundle);
            favosIntent.setPackage(PERSONALASSISTANT_PACKAGE_NAME);
            // The package restriction limits delivery to that one app, and the permission argument
            // means only receivers holding that permission get the broadcast.
            context.sendBroadcast(favosIntent, PERSONALASSISTANT_PACKAGE_PERMISSION_FAVORITE);
        }
    }

    public static class Builder {

        private Bundle bundle;

        public Builder() {
            bundle = new Bundle();
        }

        public Builder useComponentName(String componentName) {
            bundle.putString("matchComponent", componentName);
            return this;
        }

        public Builder useAction(String action) {
            bundle.putString("matchAction", action);
            return this;
        }

        public Builder targetUrl(String url) {
            bundle.putString("targetUrl", url);
            return this;
        }

        public Builder targetData(String data) {
            bundle.putString("targetData", data);
            return this;
        }

        public Builder targetTitle(String title) {
            bundle.putString("targetTitle", title);
            return this;
        }

        public Builder targetImage(String image) {
            bundle.putString("targetImage", image);
            return this;
        }

        public Builder targetExtra(String extra) {
            bundle.putString("targetExtra", extra);
            return this;
        }

        /**
         * Passes the Builder's own Bundle rather than a copy, so setter calls made on the same
         * Builder after build change what this collector sends; a repeated setter overwrites the
         * earlier value for its key.
         */
        public MIUICollector build() {
            return new MIUICollector(bundle);
        }

    }
}
