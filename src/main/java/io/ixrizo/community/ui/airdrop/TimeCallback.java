/*
 * Single-method callback whose onTime takes no arguments and returns nothing.
 */
package io.ixrizo.community.ui.airdrop;

public interface TimeCallback {
    void onTime();
}
