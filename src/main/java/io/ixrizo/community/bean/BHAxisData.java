/*
 * Public-field holder for top and bottom Y positions, their values and label strings.
 */
package io.ixrizo.community.bean;

import java.util.List;

/**
 * 坐标数据类
 */

public class BHAxisData {
    public float topY;
    public float bottomY;
    public float bottomValue;
    public float topValue;
    public List<String> list;
}
