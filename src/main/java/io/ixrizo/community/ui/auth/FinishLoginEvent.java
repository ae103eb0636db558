/*
 * Empty marker event; LoginActivity's subscriber fires its callback and finishes on receipt.
 */
package io.ixrizo.community.ui.auth;

public class FinishLoginEvent {
}
