/*
 * Runs one permission check on a transparent screen and reports it to the listener. `start` parks
 * the item and listener in the static `PENDING` map under a fresh key and passes only the key in
 * the Intent. `onCreate` looks the pair up, then shows the rationale dialog or asks the system
 * directly. The system's answer, the settings dialog and the return from the settings page each
 * re-check the item's permissions. Every path ends in `notifyListener`, which clears `pending` and
 * removes the map entry so the listener hears only once.
 */
package cn.galbelor.aop.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Transparent helper screen of {@link CheckPermission}: shows the item's rationale, asks the
 * system for the missing permissions, offers the app's settings page after a refusal, then tells
 * the listener and closes. Declared in the manifest with a translucent theme.
 */
public class PermissionActivity extends Activity {

    /**
     * Intent extra that carries the map key; a missing extra reads as key 0, which is never
     * issued.
     */
    private static final String EXTRA_KEY = "cn.galbelor.aop.permission.key";
    /**
     * Separate request codes tell the system permission answer apart from the return from the
     * settings page.
     */
    private static final int REQUEST_PERMISSIONS = 1;
    private static final int REQUEST_SETTINGS = 2;

    /** Pending checks by key: a listener can't travel in an Intent. */
    private static final SparseArray<Pending> PENDING = new SparseArray<>();
    /**
     * Counter of issued keys, guarded by the `PENDING` lock; the first key is 1.
     */
    private static int sNextKey;

    /** Light device-default dialogs, whatever the translucent theme of this screen. */
    @SuppressWarnings("deprecation")
    private static final int DIALOG_THEME = AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;

    /**
     * Key under which `onSaveInstanceState` stores `shownDialog`, so a re-created screen can show
     * the same dialog again.
     */
    private static final String STATE_DIALOG = "cn.galbelor.aop.permission.dialog";
    private static final int DIALOG_RATIONALE = 1;
    private static final int DIALOG_SETTING = 2;

    /**
     * Null once the listener has been told; every callback checks it so a late answer does
     * nothing.
     */
    private Pending pending;
    private int key;
    /** Which dialog is on screen, 0 for none. */
    private int shownDialog;

    /**
     * Pairs the item with its listener while the screen is open.
     */
    private static final class Pending {
        final PermissionItem item;
        final PermissionListener listener;

        Pending(PermissionItem item, PermissionListener listener) {
            this.item = item;
            this.listener = listener;
        }
    }

    static void start(Context context, PermissionItem item, PermissionListener listener) {
        int key;
        // The counter and map are shared with `onCreate` and `notifyListener`, so both the key and
        // the put happen under one lock.
        synchronized (PENDING) {
            key = ++sNextKey;
            PENDING.put(key, new Pending(item, listener));
        }
        Intent intent = new Intent(context, PermissionActivity.class).putExtra(EXTRA_KEY, key);
        // A context that is not an Activity must start an activity in a new task, or the platform
        // refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // No open animation on the calling screen, so the transparent screen appears without a
        // visible transition.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        key = getIntent().getIntExtra(EXTRA_KEY, 0);
        // The static map is empty in a new process, so `PENDING.get` returns null here for any key
        // issued before.
        synchronized (PENDING) {
            pending = PENDING.get(key);
        }
        if (pending == null) {
            // The process was re-created: nobody is waiting for this check any more.
            finish();
            return;
        }
        if (savedInstanceState != null) {
            // Re-created while asking: the answer still arrives to this instance; a dialog is shown again.
            int dialog = savedInstanceState.getInt(STATE_DIALOG);
            // With 0 saved, the system request was on screen, and nothing more is shown here.
            // Permissions may have changed meanwhile, so they are re-checked before a dialog is
            // shown again.
            if (dialog != 0) {
                List<String> missing = CheckPermission.missing(this, pending.item.permissions);
                if (missing.isEmpty()) {
                    deliver(true);
                } else if (dialog == DIALOG_RATIONALE) {
                    showRationale(missing);
                } else {
                    showGotoSetting(missing);
                }
            }
            return;
        }
        List<String> missing = CheckPermission.missing(this, pending.item.permissions);
        if (missing.isEmpty()) {
            deliver(true);
        } else if (!TextUtils.isEmpty(pending.item.rationalMessage) && shouldShowRationale(missing)) {
            showRationale(missing);
        } else {
            request(missing);
        }
    }

    private boolean shouldShowRationale(List<String> permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return true;
            }
        }
        return false;
    }

    private void showRationale(final List<String> missing) {
        // An empty button text falls back to the platform's OK string.
        String button = TextUtils.isEmpty(pending.item.rationalButton)
                ? getString(android.R.string.ok) : pending.item.rationalButton;
        // Recorded before showing, so a re-creation while the dialog is up shows it again.
        shownDialog = DIALOG_RATIONALE;
        // Not cancelable, so the dialog's button is the only way on, and it always leads to the
        // system request.
        new AlertDialog.Builder(this, DIALOG_THEME)
                .setMessage(pending.item.rationalMessage)
                .setCancelable(false)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shownDialog = 0;
                        request(missing);
                    }
                })
                .show();
    }

    private void request(List<String> missing) {
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers to other request codes, or ones arriving after the listener was told, are
        // ignored.
        if (requestCode != REQUEST_PERMISSIONS || pending == null) {
            return;
        }
        // The whole item is re-checked instead of reading `grantResults`. Example: for CAMERA and
        // RECORD_AUDIO with only CAMERA granted, `missing` is [RECORD_AUDIO], so the settings
        // dialog follows if the item asks for it; otherwise the check ends as a refusal.
        List<String> missing = CheckPermission.missing(this, pending.item.permissions);
        if (missing.isEmpty()) {
            deliver(true);
        } else if (pending.item.needGotoSetting) {
            showGotoSetting(missing);
        } else {
            deliver(false);
        }
    }

    private void showGotoSetting(List<String> missing) {
        StringBuilder message = new StringBuilder();
        if (!TextUtils.isEmpty(pending.item.deniedMessage)) {
            message.append(pending.item.deniedMessage).append('\n');
        }
        // Several permissions can share a name, so the set keeps each name once, in the order of
        // `missing`. Example: READ_ and WRITE_EXTERNAL_STORAGE both missing show one storage name.
        Set<String> names = new LinkedHashSet<>();
        for (String permission : missing) {
            names.add(readableName(permission));
        }
        message.append(TextUtils.join("、", names));
        String settingText = TextUtils.isEmpty(pending.item.settingText)
                ? getString(android.R.string.ok) : pending.item.settingText;
        shownDialog = DIALOG_SETTING;
        new AlertDialog.Builder(this, DIALOG_THEME)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(settingText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shownDialog = 0;
                        Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        // `ActivityNotFoundException` is a `RuntimeException`, so a device without
                        // this settings page ends the check as a refusal instead of crashing.
                        try {
                            startActivityForResult(settings, REQUEST_SETTINGS);
                        } catch (RuntimeException e) {
                            deliver(false);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deliver(false);
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // `resultCode` is not used, because the settings page sets no result; the current
        // permission state decides.
        if (requestCode == REQUEST_SETTINGS && pending != null) {
            // Back from the settings page: whatever the user switched on there counts.
            deliver(CheckPermission.missing(this, pending.item.permissions).isEmpty());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves 0 when no dialog is up, which `onCreate` treats as nothing to show again.
        outState.putInt(STATE_DIALOG, shownDialog);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After `deliver`, `pending` is already null, so this branch runs only when the screen
        // closed without an answer.
        if (isFinishing() && pending != null) {
            // Closed some other way (back key): the check ends as a refusal.
            notifyListener(false);
        }
    }

    /** Closes this screen and tells the listener. */
    private void deliver(boolean granted) {
        // The screen is finished before the listener runs, and `overridePendingTransition(0, 0)`
        // suppresses the close animation.
        finish();
        overridePendingTransition(0, 0);
        notifyListener(granted);
    }

    /** Tells the listener once; a refusal of a runIgnorePermission item still runs the work. */
    private void notifyListener(boolean granted) {
        // Taking and clearing `pending` first makes a second call, e.g. from `onDestroy` after
        // `deliver`, find null and return, so the listener is told once.
        Pending done = pending;
        pending = null;
        synchronized (PENDING) {
            // Removing the entry drops the map's hold on the listener.
            PENDING.remove(key);
        }
        if (done == null) {
            return;
        }
        if (granted || done.item.runIgnorePermission) {
            done.listener.permissionGranted();
        } else {
            done.listener.permissionDenied();
        }
    }

    /** A short Chinese name of the permission's group, for the denied dialog. */
    private static String readableName(String permission) {
        switch (permission) {
            case "android.permission.READ_EXTERNAL_STORAGE":
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                return "存储";
            case "android.permission.CAMERA":
                return "相机";
            case "android.permission.READ_PHONE_STATE":
            case "android.permission.CALL_PHONE":
                return "电话";
            case "android.permission.RECORD_AUDIO":
                return "麦克风";
            case "android.permission.ACCESS_FINE_LOCATION":
            case "android.permission.ACCESS_COARSE_LOCATION":
                return "位置";
            case "android.permission.READ_CONTACTS":
            case "android.permission.WRITE_CONTACTS":
                return "通讯录";
            default:
                // Unknown permissions show the part after the last dot, e.g.
                // "android.permission.BODY_SENSORS" gives "BODY_SENSORS".
                return permission.substring(permission.lastIndexOf('.') + 1);
        }
    }
}
