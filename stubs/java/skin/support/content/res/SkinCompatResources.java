package skin.support.content.res;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;

import skin.support.SkinCompatManager;

/**
 * Stand-in for skin-support 3.x (com.ximsfei:skin-support): resolves colours and drawables for
 * the current skin, which here are the app's own resources.
 */
public class SkinCompatResources {

    private static final SkinCompatResources sInstance = new SkinCompatResources();

    private SkinCompatResources() {
    }

    /** The resources, or null while no application context can be had. */
    public static SkinCompatResources getInstance() {
        return SkinCompatManager.getInstance().getContext() == null ? null : sInstance;
    }

    private static Context context() {
        return SkinCompatManager.getInstance().getContext();
    }

    public int getColor(int resId) {
        return ContextCompat.getColor(context(), resId);
    }

    public ColorStateList getColorStateList(int resId) {
        return AppCompatResources.getColorStateList(context(), resId);
    }

    public Drawable getDrawable(int resId) {
        return AppCompatResources.getDrawable(context(), resId);
    }
}
