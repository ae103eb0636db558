package io.ixrizo.community.widget.indicator;

/**
 * Where one title sits in the navigator: its bounds and the bounds of its content (the text),
 * in the coordinates of the title container.
 */
public class PositionData {
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;
    public int mContentLeft;
    public int mContentTop;
    public int mContentRight;
    public int mContentBottom;

    public int width() {
        return mRight - mLeft;
    }

    public int horizontalCenter() {
        return mLeft + width() / 2;
    }
}
