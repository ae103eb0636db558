/*
 * fastjson target holding the list of upload tokens under the tokens key.
 */
package io.ixrizo.community.json.upload;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

//上传token

public class UploadTokenJson {
    @JSONField(name = "tokens")
    public List<String> tokens;
}
