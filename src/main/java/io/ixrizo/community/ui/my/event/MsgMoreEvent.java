/*
 * Empty marker class with no fields or behaviour; its type alone carries meaning.
 */
package io.ixrizo.community.ui.my.event;

public class MsgMoreEvent {
}
