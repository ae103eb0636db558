/*
 * Posted by BartenderEditActivity after a save with the description text and local cover URI;
 * either may be null.
 */
package io.ixrizo.community.ui.tagdetail;

import android.net.Uri;

//更新描述和封面（通知）
public class RefreshTagDescEvent {
    public String desc;
    public Uri uri;

    public RefreshTagDescEvent(String desc, Uri uri) {
        this.desc = desc;
        this.uri = uri;
    }
}
