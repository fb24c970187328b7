package com.elbera.communityclient.model;

import com.orhanobut.hawk.Hawk;

/**
 * Lazy singleton that stores the points-mall cart (FoundGoods) in Hawk under keys the caller
 * supplies.
 */
public class FoundNumberCache {

    private static FoundNumberCache instance = null;

    public static FoundNumberCache getInstance() {
        if (null == instance) {
            instance = new FoundNumberCache();
        }
        return instance;
    }

    //存储积分购物车缓存
    public void saveAccount(FoundGoods infos, String key) {
        // Replaces anything stored under key, of any type.
        Hawk.put(key, infos);
    }

    //获取积分购物车缓存
    public FoundGoods loadAccount(String key) {
        // Null when the key holds nothing; a value of another type under the key fails on the cast
        // to FoundGoods.
        return Hawk.get(key);
    }

    //清除积分购物车缓存
    public void clearAccount(String key) {
        Hawk.remove(key);
    }

    /**
     * 是否存在积分购物车缓存
     */
    public boolean isExist(String key) {
        return loadAccount(key) != null;
    }
}
