/*
 * Lazily created singleton that caches one boolean flag. It loads the flag from the common
 * preferences when first built and writes it back on every set.
 */
package io.ixrizo.community.utils;

public class SettingManager {

    private static SettingManager sInstance;
    private boolean upRed;
    private String keyUpRed = "upred";

    private SettingManager() {
        load();
    }

    public static SettingManager getInstance() {
        if (sInstance == null) {
            sInstance = new SettingManager();
        }
        return sInstance;
    }

    /**
     * 是否更新的小红点
     */
    public boolean getUpRed(){
        return upRed;
    }

    /**
     * Memory is updated before the asynchronous apply, so getUpRed returns the new value at once.
     */
    public void setUpRed(boolean upRed){
        this.upRed = upRed;
        AppInstances.getCommonPreference().edit().putBoolean(keyUpRed ,upRed).apply();
    }

    private void load() {
        upRed = AppInstances.getCommonPreference().getBoolean(keyUpRed ,false);
    }

}
