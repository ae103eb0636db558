package cn.galbelor.aop.permission;

/**
 * What {@link CheckPermission} asks for: the runtime permissions, the texts of its two dialogs
 * (the rationale shown before asking again, the "denied, go to settings" one) and what a refusal
 * leads to. The setters return this item so they chain.
 */
public class PermissionItem {

    final String[] permissions;
    String rationalMessage;
    String rationalButton;
    String deniedMessage;
    String settingText;
    boolean needGotoSetting;
    boolean runIgnorePermission;

    /** The permissions to hold, e.g. {@code Manifest.permission.CAMERA}. */
    public PermissionItem(String... permissions) {
        this.permissions = permissions == null ? new String[0] : permissions.clone();
    }

    /**
     * Text shown before asking again for permissions the user refused once. Without it the
     * system request is shown directly.
     */
    public PermissionItem rationalMessage(String rationalMessage) {
        this.rationalMessage = rationalMessage;
        return this;
    }

    /** Button of the rationale dialog that goes on to the system request. */
    public PermissionItem rationalButton(String rationalButton) {
        this.rationalButton = rationalButton;
        return this;
    }

    /** Text of the dialog shown after a refusal; the refused permissions are listed under it. */
    public PermissionItem deniedMessage(String deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    /** True: after a refusal, offer to open the app's system settings page. */
    public PermissionItem needGotoSetting(boolean needGotoSetting) {
        this.needGotoSetting = needGotoSetting;
        return this;
    }

    /** Button of the denied dialog that opens the app's system settings page. */
    public PermissionItem settingText(String settingText) {
        this.settingText = settingText;
        return this;
    }

    /**
     * True: the work runs even without the permissions, so a final refusal still calls
     * {@link PermissionListener#permissionGranted()}; false: it calls
     * {@link PermissionListener#permissionDenied()}.
     */
    public PermissionItem runIgnorePermission(boolean runIgnorePermission) {
        this.runIgnorePermission = runIgnorePermission;
        return this;
    }
}
