/*
 * Receives the end of a multi-file upload: either the keys or a failure.
 */
package io.ixrizo.community.upload;

import com.alibaba.fastjson.JSONArray;

public interface UploadFinishCallback {
    void onUploadSuccess(JSONArray keyArrar);
    void onUploadFailed();
}
