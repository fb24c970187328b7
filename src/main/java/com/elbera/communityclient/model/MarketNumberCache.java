package com.elbera.communityclient.model;

import com.orhanobut.hawk.Hawk;

/**
 * Lazy singleton that stores a market shop's cart (MarketShop) in Hawk under keys the caller
 * supplies.
 */
public class MarketNumberCache {

    private static MarketNumberCache instance = null;

    public static MarketNumberCache getInstance() {
        if (null == instance) {
            instance = new MarketNumberCache();
        }
        return instance;
    }

    //存储超市购物车缓存
    public void saveAccount(MarketShop infos, String key) {
        // Replaces anything stored under key, of any type.
        Hawk.put(key, infos);
    }

    //获取超市购物车缓存
    public MarketShop loadAccount(String key) {
        // Null when the key holds nothing; a value of another type under the key fails on the cast
        // to MarketShop.
        return Hawk.get(key);
    }

    //清除超市购物车缓存
    public void clearAccount(String key) {
        Hawk.remove(key);
    }

    /**
     * 是否存在超市购物车缓存
     */
    public boolean isExist(String key) {
        return loadAccount(key) != null;
    }
}
