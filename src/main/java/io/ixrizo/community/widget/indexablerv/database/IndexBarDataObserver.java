/*
 * Base observer whose onChanged hook does nothing until a subclass overrides it.
 */
package io.ixrizo.community.widget.indexablerv.database;

/**
 * IndexBar Data Observer
 */

public class IndexBarDataObserver {

    public IndexBarDataObserver() {
    }

    public void onChanged() {
    }

}
