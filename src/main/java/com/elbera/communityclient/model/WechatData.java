/*
 * Wraps one public list of strings, which is null until assigned.
 */
package com.elbera.communityclient.model;

import java.util.List;

public class WechatData {

    public List<String> items;
}
