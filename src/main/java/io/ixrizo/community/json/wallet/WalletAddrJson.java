/*
 * One wallet address entry as parsed by fastjson: its id and its address string.
 */
package io.ixrizo.community.json.wallet;

import com.alibaba.fastjson.annotation.JSONField;

public class WalletAddrJson {
    @JSONField(name = "id")
    public String id;

    @JSONField(name = "addr")
    public String addr;
}
