/*
 * Empty marker event that RequestErrorHandler posts on the default EventBus when a request fails
 * with the auth-failure code.
 */
package io.ixrizo.community.network;

public class AuthRefreshEvent {
}
