package cn.galbelor.aop.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission check: permissions already held call
 * {@link PermissionListener#permissionGranted()} at once; missing ones are asked for through the
 * transparent {@link PermissionActivity}, which reports back to the listener.
 */
public class CheckPermission {

    private final Context context;

    private CheckPermission(Context context) {
        this.context = context;
    }

    public static CheckPermission instance(Context context) {
        return new CheckPermission(context);
    }

    /** Checks the item's permissions and tells the listener the outcome. */
    public void check(PermissionItem item, PermissionListener listener) {
        List<String> missing = missing(context, item.permissions);
        if (missing.isEmpty()) {
            listener.permissionGranted();
        } else {
            PermissionActivity.start(context, item, listener);
        }
    }

    /** The permissions of the list that the app does not hold yet. */
    static List<String> missing(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
