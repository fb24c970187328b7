/*
 * Lazily created singleton that stores, reads and removes ShopCache objects in Hawk under
 * caller-supplied keys. Each key holds at most one cache, and saving again replaces it. isExist
 * reads the stored value, so it returns false before any save and after clearAccount for that key.
 */
package com.elbera.communityclient.model;

import com.orhanobut.hawk.Hawk;

public class StorageInfo {

    private static StorageInfo instance = null;
    private static ShopCache shop_cart = null;

    public static StorageInfo getInstance() {
        if (null == instance) {
            instance = new StorageInfo();
        }
        return instance;
    }

    //存储购物车缓存
    public void saveAccount(ShopCache infos, String key) {
        Hawk.put(key,infos);
    }

    //获取购物车缓存
    public ShopCache loadAccount(String key) {

        return Hawk.get(key);

    }

    //清除购物车缓存
    public void clearAccount(String key) {
        Hawk.remove(key);
    }

    /**
     * 是否存在购物车缓存
     */
    public boolean isExist(String key) {
        return loadAccount(key) != null;
    }
}
