package com.elbera.communityclient.model;

import com.orhanobut.hawk.Hawk;

/**
 * Lazy singleton that keeps the last advert reply (a Data holding advert_items) in Hawk, so the
 * splash screen can show the adverts before the network answers.
 */
public class AdInfo {

    private static AdInfo instance = null;
    private static final String key = "ad_info";

    public static AdInfo getInstance() {
        if (null == instance) {
            // Holds no state of its own; everything lives in Hawk under "ad_info".
            instance = new AdInfo();
        }
        return instance;
    }

    //存储广告信息
    public void saveAccount(Data infos) {
        // Replaces the stored reply. Hawk has to be initialised before this call.
        Hawk.put(key, infos);
    }

    //获取广告信息
    public Data loadAccount() {
        return Hawk.get(key);
    }

    /**
     * 是否存在广告信息
     */
    public boolean isExist() {
        // Reads the whole stored reply just to test it for null.
        return loadAccount() != null;
    }
}
