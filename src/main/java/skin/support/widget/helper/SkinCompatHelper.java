/*
 * Base for skin helpers: subclasses implement applySkin, and checkResourceId screens ids before
 * lookup.
 */
package skin.support.widget.helper;

import skin.support.content.res.SkinCompatResources;

public abstract class SkinCompatHelper {

    public static final int INVALID_ID = 0;
    protected static final String SYSTEM_ID_PREFIX = "1";

    // System resources (package id 0x01) are not skinned
    public static final int checkResourceId(int resId) {
        if (resId == INVALID_ID || SkinCompatResources.getInstance() == null) {
            return INVALID_ID;
        }
        // toHexString drops leading zeros, so 0x0106000d becomes "106000d" and matches, while
        // 0x7f... ids pass.
        if (Integer.toHexString(resId).startsWith(SYSTEM_ID_PREFIX)) {
            return INVALID_ID;
        }
        return resId;
    }

    public abstract void applySkin();
}
