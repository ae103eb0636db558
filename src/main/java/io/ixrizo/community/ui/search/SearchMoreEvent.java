/*
 * Carries a SearchAll type; SearchActivity.jump selects page 1 for TAG_MORE and page 2 for any
 * other type.
 */
package io.ixrizo.community.ui.search;

public class SearchMoreEvent {
    @SearchAll
    public int type;
    public SearchMoreEvent(@SearchAll int type) {
        this.type = type;
    }
}
