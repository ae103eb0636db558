package io.ixrizo.community.json;

/**
 * 空JSON
 */
public class EmptyJson {
}
