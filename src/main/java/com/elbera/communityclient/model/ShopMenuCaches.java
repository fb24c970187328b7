/*
 * Lazily created singleton that stores, reads and removes ShopMenu objects in Hawk under keys the
 * caller supplies. Saving again under the same key replaces the earlier menu. Keys share one Hawk
 * store with ShopIdInfos and StorageInfo, so reusing a key across them overwrites the other's
 * value.
 */
package com.elbera.communityclient.model;

import com.orhanobut.hawk.Hawk;

public class ShopMenuCaches {
    private static ShopMenuCaches instance = null;
   private static ShopMenu shop_menu = null;

    public static ShopMenuCaches getInstance() {
        if (null == instance) {
            instance = new ShopMenuCaches();
        }
        return instance;
    }

    //存储菜单缓存
    public void saveAccount(ShopMenu infos, String key) {
        Hawk.put(key,infos);
    }

    //获取菜单缓存
    public ShopMenu loadAccount(String key) {

        return Hawk.get(key);

    }

    //清除菜单缓存
    public void clearAccount(String key) {
        Hawk.remove(key);
    }

    /**
     * 是否存在菜单缓存
     */
    public boolean isExist(String key) {
        return loadAccount(key) != null;
    }
}
