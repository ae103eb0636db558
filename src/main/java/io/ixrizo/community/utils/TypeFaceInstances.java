/*
 * Loads Barlow font faces from the app assets on first request and caches each one on the
 * instance.
 */
package io.ixrizo.community.utils;

import android.graphics.Typeface;

import cn.melsania.base.BaseApplication;

/*
 *字体获取
 */
public class TypeFaceInstances {

    private Typeface barlowBold;
    private Typeface barlowMedium;
    private Typeface barlowRegular;
    private Typeface barlowSemiBold;

    private TypeFaceInstances() {
    }

    /**
     * Returns a new object on each call, so the cache lasts only as long as the caller keeps the
     * instance. Calling getInstances().getTypeface(...) repeatedly reloads the font file each
     * time.
     */
    public static TypeFaceInstances getInstances() {
        return new TypeFaceInstances();
    }

    /**
     * @param type 字体类型
     */
    public Typeface getTypeface(int type) {
        // 1 gives medium, 2 regular and 3 semi-bold; any other value, including 0 or a negative,
        // gives bold.
        switch (type) {
            case 1:
                if (barlowMedium == null) {
                    // Each field is created from its asset path on first use, then reused by the
                    // same instance.
                    barlowMedium = Typeface.createFromAsset(BaseApplication.getAppContext().getAssets(), "fonts/Barlow-Medium.ttf");
                }
                return barlowMedium;
            case 2:
                if (barlowRegular == null) {
                    barlowRegular = Typeface.createFromAsset(BaseApplication.getAppContext().getAssets(), "fonts/Barlow-Regular.ttf");
                }
                return barlowRegular;
            case 3:
                if (barlowSemiBold == null) {
                    barlowSemiBold = Typeface.createFromAsset(BaseApplication.getAppContext().getAssets(), "fonts/Barlow-SemiBold.ttf");
                }
                return barlowSemiBold;
            default:
                if (barlowBold == null) {
                    barlowBold = Typeface.createFromAsset(BaseApplication.getAppContext().getAssets(), "fonts/Barlow-Bold.ttf");
                }
                return barlowBold;
        }
    }
}
