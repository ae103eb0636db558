/*
 * Holds one search key string as a public mutable field.
 */
package io.ixrizo.community.ui.search;

public class SearchEvent {
    public String key;
    public SearchEvent(String key) {
        this.key = key;
    }
}
