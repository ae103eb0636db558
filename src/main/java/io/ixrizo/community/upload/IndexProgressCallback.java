/*
 * Receives upload progress as a percent plus the current file's index.
 */
package io.ixrizo.community.upload;

public interface IndexProgressCallback {
    void onUploadProgressUpdate(double percent, int currIndex);
}
