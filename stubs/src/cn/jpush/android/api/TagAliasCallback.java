package cn.jpush.android.api;

import java.util.Set;

/** Stand-in for JPush's TagAliasCallback (the JPush Android SDK is not served): told the alias and tags set. */
public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
