/*
 * Pairs a shared table of command names with one parsed field. The static block fills SUPPORT
 * once, when the class is initialized, with 24 names, and fastjson fills name from the JSON key
 * "name". The first 16 entries are Constants references; the last 8 are string literals equal to
 * the remaining HOST_ values there.
 */
package io.ixrizo.community.bean.data;

import com.alibaba.fastjson.annotation.JSONField;

import io.ixrizo.community.common.Constants;

import java.util.ArrayList;
import java.util.List;

public class JSCheck implements JSData{
    /**
     * There is one list for all instances. As a plain ArrayList it keeps insertion order and
     * allows duplicates.
     */
    public static List<String> SUPPORT = new ArrayList<>();
    static {
        SUPPORT.add(Constants.HOST_BROWSE);
        SUPPORT.add(Constants.HOST_OPEN_TAG);
        SUPPORT.add(Constants.HOST_OPEN_POST);
        SUPPORT.add(Constants.HOST_OPEN_USER);
        SUPPORT.add(Constants.HOST_OPEN_SHARE);
        SUPPORT.add(Constants.HOST_SHARE_INVITE_CODE);
        SUPPORT.add(Constants.HOST_COPY);
        SUPPORT.add(Constants.HOST_TOAST);
        SUPPORT.add(Constants.HOST_GET_DIVICEINFO);
        SUPPORT.add(Constants.HOST_OPEN_CREATE_POST);
        SUPPORT.add(Constants.HOST_OPEN_WINDOW);
        SUPPORT.add(Constants.HOST_CLOSE_WINDOW);
        SUPPORT.add(Constants.HOST_SEARCH);
        SUPPORT.add(Constants.HOST_GLOBAL);
        SUPPORT.add(Constants.HOST_CHECK);
        SUPPORT.add(Constants.HOST_UPDATE);
        // These literals hold the same strings as HOST_OPEN_QUOTE through
        // HOST_OPEN_BINDING_WALLET. Changing one of those constants does not change these entries.
        SUPPORT.add("openQuote");
        SUPPORT.add("openCertification");
        SUPPORT.add("openAirDrop");
        SUPPORT.add("openWallet");
        SUPPORT.add("openPVTWallet");
        SUPPORT.add("openAllProject");
        SUPPORT.add("openAllMedia");
        SUPPORT.add("openBindingWallet");
    }

    @JSONField(name = "name")
    public String name;
}
