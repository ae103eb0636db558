package io.ixrizo.community.event;

/**
 * 空投为空
 *
 */
public class AirdropEmptyEvent {
}
