/*
 * Event type with no data, used as the parameter of BaseFragment's placeholder subscriber.
 */
package io.ixrizo.community.ui.base;

public class EmptyEvent {
}
