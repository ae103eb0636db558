/*
 * Public-field holder for a post list with a price and times. index starts at -1 rather than 0.
 */
package io.ixrizo.community.bean;

import io.ixrizo.community.json.post.PostJson;

import java.util.List;

/**
 * 摸你快报
 */

public class MarketFlashInfo {
    public int index = -1;
    public List<PostJson> list;
    public float price;
    public long time, startTime, endTime;
}
