/*
 * Plain data holder: a rectangle's left, top, width and height, a position, and an ImageJson list.
 */
package io.ixrizo.community.ui.mediabrowse;

import io.ixrizo.community.json.ImageJson;

import java.util.ArrayList;

public class MediaInfo {
    public int left;
    public int top;
    public int width;
    public int height;
    public int position;
    public ArrayList<ImageJson> list;
}
