/*
 * Empty marker event posted after a successful login from a non-guide origin.
 */
package io.ixrizo.community.ui.auth;

public class LoginStateChangeEvent {
}
