package cn.galbelor.aop.permission;

/**
 * Result of {@link CheckPermission#check}: exactly one of the two methods is called, once, on the
 * main thread.
 */
public interface PermissionListener {

    /**
     * Every permission of the item is granted (or the item runs ignoring the permissions, see
     * {@link PermissionItem#runIgnorePermission(boolean)}).
     */
    void permissionGranted();

    /** The user refused at least one permission of the item. */
    void permissionDenied();
}
