package io.ixrizo.community.ui.rich;

/**
 * The Class TaleDetail.
 */
public class TaleDetail {

    /** The content. */
    public String content;

    /** The author. */
    public String author;
}
