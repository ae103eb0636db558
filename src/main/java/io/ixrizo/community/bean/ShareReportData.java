/*
 * Pairs a post id with a flash flag; the no-arg constructor leaves pid null and isFlash false.
 */
package io.ixrizo.community.bean;

public class ShareReportData {
    public String pid;
    public boolean isFlash;

    public ShareReportData() {}

    public ShareReportData(String pid, boolean isFlash) {
        this.pid = pid;
        this.isFlash = isFlash;
    }
}
