/*
 * Holds the text content from a camera scan as a public string.
 */
package io.ixrizo.community.event;

/**
 * 相机扫码
 *
 */
public class QRCodeEvent {
    public String content;

    public QRCodeEvent(String content) {
        this.content = content;
    }
}
