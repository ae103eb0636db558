/*
 * fastjson wrapper holding wallet address entries from the response's list key.
 */
package io.ixrizo.community.json.wallet;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class WalletAddrDataJson {
    @JSONField(name = "list")
    public List<WalletAddrJson> list;
}
