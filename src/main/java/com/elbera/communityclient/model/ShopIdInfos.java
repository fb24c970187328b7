/*
 * Lazily created singleton that saves, loads and removes one Shopinfo in Hawk storage under the
 * fixed key "shop_id", so all callers share that single stored value. Each save replaces the
 * previous one.
 */
package com.elbera.communityclient.model;

import com.orhanobut.hawk.Hawk;

public class ShopIdInfos {

    private static  ShopIdInfos instance = null;
    private static final String key = "shop_id";
    private static Shopinfo shop_id = null;

    public static ShopIdInfos getInstance() {
        if (null == instance) {
            instance = new ShopIdInfos();
        }
        return instance;
    }

    //存储店铺信息
    public void saveAccount(Shopinfo infos) {
        Hawk.put(key,infos);
    }

    //获取店铺信息
    public Shopinfo loadAccount() {

        return Hawk.get(key);

    }

    //清除店铺信息
    public void clearAccount() {
        Hawk.remove(key);
    }

    /**
     * 是否存在店铺信息
     */
    public boolean isExist() {
        // True only when Hawk yields a non-null value for the key, so false before any save and
        // after clearAccount.
        return loadAccount() != null;
    }
}
