/*
 * Field-only holder of a tid, group ids and a group-only refresh flag.
 */
package io.ixrizo.community.ui.follow.event;

import java.util.List;

public class RefreshGroupTagEvent {
    public String tid;
    public String user_group_id;
    public List<String> user_group_ids;
    public boolean isOnlyRefreshGroup;
}
